package com.drametro.android.kone.Listener;

import com.drametro.android.kone.model.box.RoomEntity;

/**
 * 包房设置对话框回调
 */
public interface RoomDialogListener {

	/**
	 * 输入了开通/续费时长
	 * @param s 时长（分钟）
	 * @param roomAction 301续费 302开通
	 */
	void getTime(String s, int roomAction);

	/** 包房密码验证通过 */
	void PassWordOK(RoomEntity mRoomEntity);
}
