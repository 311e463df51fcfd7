/*
 * Shows channel names in channel_item cells and lets a cell be blanked while a move between two
 * such adapters is animated. Two pieces of state drive the blanking: mIsVisible hides the last
 * cell and mRemovePosition hides one chosen cell. mIsListChanged tells the caller whether any add
 * or remove took effect.
 */
package com.solrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.entity.NewsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理中用户频道的adapter。
 * 移动频道时: 目标adapter先setVisible(false)再addItem(末项留空), 源adapter setRemove(位置)留空该项,
 * 动画结束后目标setVisible(true), 源remove()真正移除。
 */
public class NewsChannelAdapter extends CommonAdapter<NewsModel> {

	private Context mContext;
	private boolean mIsVisible = true;// 末项是否显示
	/**
	 * -1 means nothing is pending; any other value blanks that cell until remove() runs.
	 */
	private int mRemovePosition = -1;// 待移除的位置
	/**
	 * Set by addItem and by a remove that deletes, and never cleared, so once true it stays true
	 * for this adapter's life.
	 */
	private boolean mIsListChanged = false;

	public NewsChannelAdapter(Context context, ArrayList<NewsModel> channelList) {
		mContext = context;
		if (channelList != null) {
			mDatas = channelList;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.channel_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.text_item);
		// Example: with 5 channels and mIsVisible false, position 4 shows empty text; after
		// setRemove(2), position 2 is empty too. The cell keeps its slot, only its text is
		// cleared.
		boolean hidden = (!mIsVisible && position == mDatas.size() - 1) || position == mRemovePosition;
		textView.setText(hidden ? "" : mDatas.get(position).ModelName);
		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged, so the change shows on the next redraw or on the next
	 * call that does notify.
	 */
	public void setVisible(boolean visible) {
		mIsVisible = visible;
	}

	public void addItem(NewsModel channel) {
		mDatas.add(channel);
		mIsListChanged = true;
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		mRemovePosition = position;
		notifyDataSetChanged();
	}

	public void remove() {
		// An index of -1 or one past the list removes nothing, but the pending index is still
		// reset and the views refreshed.
		if (mRemovePosition >= 0 && mRemovePosition < mDatas.size()) {
			mDatas.remove(mRemovePosition);
			mIsListChanged = true;
		}
		mRemovePosition = -1;
		notifyDataSetChanged();
	}

	public List<NewsModel> getChannnelLst() {
		return mDatas;
	}

	public boolean isListChanged() {
		return mIsListChanged;
	}
}
