/*
 * A single callback with no arguments, so implementers get only the signal that the action is done
 * and no result data.
 */
package com.drametro.android.kone.Listener;

/**
 * 包房管理操作完成回调
 */
public interface RoomManageListener {

	void ActionOK();
}
