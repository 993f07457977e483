/*
 * Base fragment that requires its hosting activity to implement BackHandledInterface and registers
 * itself there on every onStart. The activity can then offer back presses first to the fragment
 * that started most recently.
 */
package com.drametro.android.kone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 手机返回键监控,接口回调优化
 */

public abstract class BackHandledFragment extends Fragment {
	protected BackHandledInterface mBackHandledInterface;

	/**
	 * 抽象方法，内部处理返回键
	 *
	 * @return 返回false的时候，继续传递
	 */
	protected abstract boolean onBackPressed();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * Fragment依赖Activity实现BackHandledInterface
		 */
		if (!(getActivity() instanceof BackHandledInterface)) {
			// This check fails in onCreate, before onStart uses mBackHandledInterface, so a host
			// without the interface is caught early.
			throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
		} else {
			// 在宿主Activity中实例化接口
			this.mBackHandledInterface = (BackHandledInterface) getActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 将Activity选择性地接管为onBackPressed方法。
		this.mBackHandledInterface.setSelectedFragment(this);
	}
}
