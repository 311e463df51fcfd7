/*
 * Builds a multiple-choice list of every unit under each level, checks the units already marked as
 * used, and on back saves only the units whose check state changed. The result starts as
 * RESULT_CANCELED and becomes RESULT_OK only when something was saved. mUnits and the list rows
 * share the same indexes, and both bindView and handleBackPressed depend on that.
 */
package com.solrovel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrovel.R;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.presenter.BasePresenterActivity;

import java.util.ArrayList;

/**
 * 管理政务频道：勾选各级下显示的单位，返回时保存并以RESULT_OK通知刷新。
 */
public class ZWChannelActivity extends BasePresenterActivity {
	private static final String ROOT_GUID = "00000000-0000-0000-0000-000000000000";

	private ListView mListView = null;
	private ArrayList<ZWModelEntity> mUnits = new ArrayList<ZWModelEntity>();
	private ArrayList<String> mUsedGuids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zw_channel);
		initView();
		bindView();
		// Default result; handleBackPressed switches it to RESULT_OK only when at least one unit
		// changed.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		mPersonalView.setVisibility(View.GONE);
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	protected void bindView() {
		ArrayList<String> names = new ArrayList<String>();
		for (ZWModelEntity level : BizZW.GetZWModel(mActivity, ROOT_GUID)) {
			for (ZWModelEntity unit : BizZW.GetZWModel(mActivity, level.ModelGuid)) {
				mUnits.add(unit);
				// Row text is "level · unit", added in the same order as mUnits, so row i is unit
				// i.
				names.add(level.ModelName + " · " + unit.ModelName);
			}
			for (ZWModelEntity used : BizZW.GetUsedZWModel(mActivity, level.ModelGuid)) {
				mUsedGuids.add(used.ModelGuid);
			}
		}
		mListView.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < mUnits.size(); i++) {
			// A unit starts checked when its guid is among the used guids collected across all
			// levels.
			mListView.setItemChecked(i, mUsedGuids.contains(mUnits.get(i).ModelGuid));
		}
	}

	@Override
	protected boolean handleBackPressed() {
		// 只保存有变化的单位
		boolean changed = false;
		for (int i = 0; i < mUnits.size(); i++) {
			boolean checked = mListView.isItemChecked(i);
			if (checked != mUsedGuids.contains(mUnits.get(i).ModelGuid)) {
				BizZW.SaveZWIsShow(mActivity, mUnits.get(i).ModelGuid, checked);
				changed = true;
			}
		}
		if (changed) {
			setResult(RESULT_OK);
		}
		// Returns false in every case, so saving never stops the back key from being handled as
		// usual.
		return false;
	}
}
