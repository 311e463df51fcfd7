/*
 * Builds alert dialogs without showing them: a two-button prompt and a tappable list. Both are
 * made through AlertDialog.Builder on the given context, and the created dialog is returned.
 */
package com.solrovel.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具。返回的对话框由调用者 show()。
 */
public class DialogTool {

	/**
	 * 两个按钮的提示框：first 配 firstText，second 配 secondText。
	 */
	public static AlertDialog CreateAlterDialog(Context context, String message, String title,
			DialogInterface.OnClickListener first, DialogInterface.OnClickListener second,
			String firstText, String secondText) {
		// Either listener may be null. In that case the button only dismisses the dialog.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(firstText, first).setNegativeButton(secondText, second).create();
	}

	/**
	 * 列表框：点中第 which 项时调用 listener。iconId 为0时不显示图标。
	 */
	public static AlertDialog createListDialog2(Context context, int iconId, String title, String[] items,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setItems(items, listener);
		// 0 is never a valid resource id, so it serves as the "no icon" value.
		if (iconId != 0) {
			builder.setIcon(iconId);
		}
		return builder.create();
	}
}
