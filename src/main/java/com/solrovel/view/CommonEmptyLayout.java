/*
 * Linear layout that inflates its icon, tip text and button from common_empty_layout into itself
 * and keeps references to them. Callers fill it with bind, which can run again to switch content,
 * and attach the button's action with setBtnListener. The listener survives later binds because
 * bind only changes text, image and visibility.
 */
package com.solrovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.R;

/**
 * 空数据/出错界面: 图标, 提示和可选的按钮(如重试)
 */
public class CommonEmptyLayout extends LinearLayout {

	private ImageView mIconView;
	private TextView mTipView;
	private Button mButton;

	public CommonEmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_empty_layout, this);
		mIconView = (ImageView) findViewById(R.id.iv_common_empty_icon);
		mTipView = (TextView) findViewById(R.id.tv_common_empty_tip);
		mButton = (Button) findViewById(R.id.btn_common_empty);
	}

	public void setBtnListener(View.OnClickListener listener) {
		mButton.setOnClickListener(listener);
	}

	/**
	 * @param btnText 为null时不显示按钮
	 */
	public void bind(int iconResId, String info, String btnText) {
		mIconView.setImageResource(iconResId);
		mTipView.setText(info);
		// A null label hides the button, and any non-null text, even an empty one, shows it again.
		// So a layout reused for an error after an empty state gets its button back.
		if (btnText == null) {
			mButton.setVisibility(View.GONE);
		} else {
			mButton.setVisibility(View.VISIBLE);
			mButton.setText(btnText);
		}
	}
}
