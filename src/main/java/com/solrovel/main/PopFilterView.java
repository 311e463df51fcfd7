/*
 * Popup list a third of the screen wide that shows the values of one filter group, chosen by index
 * from the survey JSON stored under "key_survery_date". When the popup is built it selects the
 * first value if none is selected. A tap marks the chosen value as the only selected one, writes
 * the whole SurveyObj back to the same key, and, when SurveyFragment2.instance exists, resets it
 * and reloads page 1. showPopupWindow toggles the popup, shifting it right by index times a third
 * of the screen.
 */
package com.solrovel.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solrovel.R;
import com.solrovel.data.SimpleSharedPreferences;
import com.solrovel.entity.FilterRootObj;
import com.solrovel.entity.FilterValueObj;
import com.solrovel.entity.SurveyObj;
import com.solrovel.helper.JsonHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class PopFilterView extends PopupWindow{
	private FilterPopAdapter adapter;
	private ArrayList<FilterRootObj> listfilterObj = new ArrayList<FilterRootObj>();
	private ArrayList<FilterValueObj> list = new ArrayList<FilterValueObj>();
	Context context;
	private ListView lv;
	int screenWidth;
	private int filterIndex;
	private SimpleSharedPreferences mSharePre;
	/**
	 * Parsed survey kept so that a selection can be written back into it and saved whole.
	 */
	private SurveyObj mResponse;
	public  PopFilterView(Context context,int index) {
		this.context = context;
		mSharePre = SimpleSharedPreferences.getInstance(context.getApplicationContext(), "shared_config");
		
		// Must be set before getFilter, which reads it.
		filterIndex = index;
		list = getFilter();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_address_pop_vie, null);
		 adapter = new FilterPopAdapter(context, list);
		setContentView(view);
		
		lv = (ListView) view.findViewById(R.id.lvAddressPop);
		lv.setAdapter(adapter);
	    //窗口高度  
	     @SuppressWarnings("deprecation")
		int h =((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
	     // 窗口宽度  
	     screenWidth =((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	     setWidth(screenWidth/3);
		
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
		update();
         ColorDrawable dw = new ColorDrawable(0);//透明背景
         setBackgroundDrawable(dw);
         // 没有选中项时默认选中第一项
         for (int i = 0; i < list.size(); i++) {
        	 if (list.get(i).isSelect == true) {
        		 break;
			}
        	 if (i == list.size()-1) {
        		 list.get(0).isSelect = true;
       		 adapter.setData(list);
			}
		}
         lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Exactly one value ends up selected: the tapped position.
				for (int i = 0; i < list.size(); i++) {
					if (i != position) {
						list.get(i).isSelect = false;
					}else {
						list.get(i).isSelect = true;
					}
				}
				// Puts the edited list back into its group before the whole survey is serialised
				// and committed.
				mResponse.lsFilter.get(filterIndex).lsFilterValue = list;
				Gson mGson = new Gson();
				mSharePre.putString("key_survery_date",mGson.toJson(mResponse));
				mSharePre.commit();
				// The fragment reloads only while its static instance is set.
				if (SurveyFragment2.instance != null)
				{
					SurveyFragment2.instance.reInitCurrentPage();
					SurveyFragment2.instance.getNewsDeital(1);
				}
				
				hidePop();
				
				
			}
		});
	}
    
    
    private ArrayList<FilterValueObj> getFilter(){
    	// When parsing gives null or no lsFilter, listfilterObj stays empty and the index check
    	// below returns an empty list.
    	mResponse = JsonHelper.parseObject(mSharePre.getString("key_survery_date",""),SurveyObj.class);
    	if (mResponse != null && mResponse.lsFilter != null) {
			listfilterObj = mResponse.lsFilter;
		}
    	// 还没有（或读不出）筛选规则时列表为空
    	if (filterIndex >= listfilterObj.size()) {
    		return new ArrayList<FilterValueObj>();
    	}
		ArrayList<FilterValueObj> lisitem = listfilterObj.get(filterIndex).lsFilterValue;
		return lisitem;
    }
    
    public void showPopupWindow(View parent) { 
    	
	    // A second call while showing closes the popup.
	    if (!this.isShowing()) {
	    	
	    	//以下拉方式显示popupwindow  ,左上角显示
	        if (filterIndex != 0) {
	    	// The offset is the index times a third of the screen: index 2 on a 1080 px screen
	    	// gives 720 px; index 0 gives 0 in both branches.
	    	this.showAsDropDown(parent, filterIndex * (screenWidth/3), 0); 
			}else {
				this.showAsDropDown(parent, filterIndex * this.getWidth(), 0); 
			}
	          	
	    } else { 
	
	        this.dismiss(); 
	
	
	    } 
	
	}
    
    public void hidePop(){
    	this.dismiss();
    }
    
    private void startActivityForCla(Class cla) {  
      Intent i = new Intent();  
      i.setClass(context, cla);  
      context.startActivity(i);  
	}  
}
