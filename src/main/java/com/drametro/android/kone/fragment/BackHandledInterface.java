/*
 * Lets a BackHandledFragment register itself with its host activity.
 */
package com.drametro.android.kone.fragment;

public interface BackHandledInterface {

	/**
	 * 
	 * @param selectedFragment
	 *            : 事件拦截
	 */
	public void setSelectedFragment(BackHandledFragment selectedFragment);
}
