/*
 * Inserts and deletes chat emoticons in an EditText, where each emoticon is a "#[name]#" span of
 * text. Both methods work at the cursor position, so the typed text around the emoticon is left
 * alone.
 */
package com.drametro.android.kone.util;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

/**
 * 聊天输入框中表情（"#[文件名]#"）的插入与删除
 */
public class FaceUtil {

	/** 在光标处插入表情 */
	public static void insertface(SpannableStringBuilder face, EditText editText) {
		// When the field has no selection, getSelectionStart can return -1, so it is clamped to 0
		// and the emoticon goes at the start.
		int start = Math.max(editText.getSelectionStart(), 0);
		Editable text = editText.getText();
		text.insert(start, face);
		// Moves the cursor to just after the inserted emoticon so that typing continues after it.
		editText.setSelection(start + face.length());
	}

	/** 删除光标前的一个表情，光标前不是表情时删除一个字符 */
	public static void deleteface(EditText editText) {
		int end = editText.getSelectionStart();
		if (end <= 0) {
			return;
		}
		Editable text = editText.getText();
		// Only the text before the cursor is examined. For example, "hi#[a.png]#" with the cursor
		// at 11 ends with "]#", and the last "#[" is at 2, so positions 2 to 11 are removed and
		// "hi" is left.
		String before = text.toString().substring(0, end);
		int start = end - 1;
		if (before.endsWith("]#")) {
			int faceStart = before.lastIndexOf("#[");
			if (faceStart >= 0) {
				start = faceStart;
			}
		}
		text.delete(start, end);
	}
}
