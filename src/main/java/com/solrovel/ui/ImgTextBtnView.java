/*
 * Compound button that inflates an image-over-text layout and fills it from XML. It reads the
 * "text" and "img" attributes with no namespace, and it can show a numeric badge through setCount.
 */
package com.solrovel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.R;

public class ImgTextBtnView extends LinearLayout{
	private LinearLayout parentLy;
	private TextView tv;
	private ImageView img;
	private TextView tvMsgCount;
	
	Context context;

	/**
	 * Only the XML-inflation constructor exists, and attrs is read directly, so it must be
	 * non-null.
	 */
	public ImgTextBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_img_textbtn, this);

		parentLy = (LinearLayout)this.findViewById(R.id.parentLy);
		tv = (TextView) this.findViewById(R.id.text);
		img = (ImageView) this.findViewById(R.id.img);
		tvMsgCount = (TextView)this.findViewById(R.id.tv_msgcount);
		
		String text = attrs.getAttributeValue(null, "text");
		// Falls back to ic_launcher when no "img" resource attribute is given.
		int imgid = attrs.getAttributeResourceValue(null, "img", R.drawable.ic_launcher);
		tv.setText(text);
		img.setImageResource(imgid);
	}
	
	/**
	 * A count of 0 or less hides the badge entirely; a count of 5 shows the text "5".
	 */
	public void setCount(int count){
		if(count <= 0){
			tvMsgCount.setVisibility(View.GONE);
		}else{
			tvMsgCount.setVisibility(View.VISIBLE);
			tvMsgCount.setText(""+count);			
		}
	}
}
