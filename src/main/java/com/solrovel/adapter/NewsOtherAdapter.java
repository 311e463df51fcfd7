/*
 * Adds nothing to NewsChannelAdapter, so the other-channel list shares its blanking, add and
 * remove behaviour.
 */
package com.solrovel.adapter;

import android.content.Context;

import com.solrovel.entity.NewsModel;

import java.util.ArrayList;

/**
 * 频道管理中其它频道的adapter, 移动方式同用户频道
 */
public class NewsOtherAdapter extends NewsChannelAdapter {

	public NewsOtherAdapter(Context context, ArrayList<NewsModel> channelList) {
		super(context, channelList);
	}
}
