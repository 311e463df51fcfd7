/*
 * Shows two linked lists: levels loaded through BizZW on the left, and the units of the selected
 * level on the right. Tapping a level reloads the unit list through updateGovernmentUnitView.
 * Tapping a unit replaces the fragment container with a MainFragment_xzIndex that carries the
 * unit's name, GUID, picture path and an H5 page URL, and adds that change to the back stack. Both
 * lists use the inner adapter, whose selected position sets row colours. A RESULT_OK from the
 * channel activity reloads the levels and resets the selection to the first level and the first
 * unit.
 */
package com.solrovel.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.PersonalActivity;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.biz.BizZW;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.ui.ZWChannelActivity;
import com.solrovel.utils.Tools;

import java.util.ArrayList;

public class GovernmentChannelFragment extends BasePresenterFragment {
    /**
     * onActivityResult uses this code to tell the channel activity's result apart from other
     * results.
     */
    private static final int REQUEST_CODE_CHANNEL = 10001;

    private View mActionbarView = null;
    private ImageView mFilterView = null;
    private TextView mTitleView = null;
    private ImageView mPersonalView = null;
    /**
     * Both adapters are shared by the click listeners and updateGovernmentUnitView, which reads
     * the level adapter and refills the unit adapter.
     */
    private GovernmentSeperateAdapter mLevelAdapter = null;
    private GovernmentSeperateAdapter mUnitAdapter = null;

    public GovernmentChannelFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_government_seperate_layout, container, false);

        initActionbar(rootView);

        ListView levelLv = (ListView) rootView.findViewById(R.id.lv_news_government_seperate_level);
        mLevelAdapter = new GovernmentSeperateAdapter("level");
        levelLv.setAdapter(mLevelAdapter);
        // Level data must be set before the updateGovernmentUnitView(0, 0) call below, because
        // that call reads level item 0 from this adapter.
        mLevelAdapter.setDatas(getGovernmentLevel());
        levelLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked here because updateGovernmentUnitView moves the selection only
                // when the level has units, so a level with no units still shows as selected.
                mLevelAdapter.setSelectPosition(position);

                // A new level always starts with its first unit selected.
                updateGovernmentUnitView(position, 0);
            }
        });

        ListView unitLv = (ListView) rootView.findViewById(R.id.lv_news_government_seperate_uint);
        mUnitAdapter = new GovernmentSeperateAdapter("uint");
        unitLv.setAdapter(mUnitAdapter);
        unitLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mUnitAdapter.setSelectPosition(position);
                // The unit's picture path is passed on as stored, not turned into a URL.
                ZWModelEntity unit = mUnitAdapter.getItem(position);
                String oid = unit.ModelGuid;
                String modelName = unit.ModelName;
                String guidPath = unit.ModelPicPath;
                goToNextFragment2(modelName, oid,guidPath);
            }
        });

        // Initial state: first level, with its units loaded and the first unit marked.
        updateGovernmentUnitView(0, 0);

        return rootView;
    }

    private void goToNextFragment(String modelName, String oid,String guidPath) {
        MainFragment fragmentProv = new MainFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle= MainFragment.getBundle(MainFragment.CATEGORY_GOVERNMENT, modelName,oid,guidPath,MainFragment.FROM_PAGE_OTHERS);
        bundle.putString("url",ConnectHelper.NORMAL_NEW_SERVICE + "H5/XZ01.aspx?Id=" + oid);
        fragmentProv.setArguments(bundle);
        ft.replace(R.id.fl_fragment_container, fragmentProv);
        ft.addToBackStack(null);
        ft.commit();
    }
    /**
     * Builds the government bundle, then adds a "url" key for the H5 page. For example, oid "abc"
     * gives NORMAL_NEW_SERVICE + "H5/XZ01.aspx?Id=abc". The fragment replaces this one in
     * fl_fragment_container, and addToBackStack lets Back return here.
     */
    private void goToNextFragment2(String modelName, String oid,String guidPath) {
        MainFragment_xzIndex fragmentProv = new MainFragment_xzIndex();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle= MainFragment.getBundle(MainFragment.CATEGORY_GOVERNMENT, modelName,oid,guidPath,MainFragment.FROM_PAGE_OTHERS);
        bundle.putString("url",ConnectHelper.NORMAL_NEW_SERVICE + "H5/XZ01.aspx?Id=" + oid);
        fragmentProv.setArguments(bundle);
        ft.replace(R.id.fl_fragment_container, fragmentProv);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Looks up the action bar views, hides the filter icon, sets a fixed title and wires the icon
     * clicks.
     */
    private void initActionbar(View rootView) {
        mActionbarView = rootView.findViewById(R.id.actionbar_news);
        mFilterView = (ImageView) rootView.findViewById(R.id.iv_actionbar_news_filter);
        mFilterView.setVisibility(View.GONE);
        mTitleView = (TextView) rootView.findViewById(R.id.tv_actionbar_news_title);
        mPersonalView = (ImageView) rootView.findViewById(R.id.iv_actionbar_news_personal);

        mTitleView.setText("乡镇");
        mFilterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(mFragment, ZWChannelActivity.class, null, REQUEST_CODE_CHANNEL);
            }
        });

        mPersonalView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The personal icon opens PersonalActivity with no extras.
                startActivity(mFragment, PersonalActivity.class, null);
            }
        });
    }

    /**
     * Only REQUEST_CODE_CHANNEL with RESULT_OK does anything; a cancelled result or any other code
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_CHANNEL:
            if (resultCode == android.app.Activity.RESULT_OK) {
                // Levels are reloaded first, because updateGovernmentUnitView then reads level 0
                // from the refreshed adapter.
                mLevelAdapter.setDatas(getGovernmentLevel());
                updateGovernmentUnitView(0, 0);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Finds the level at levelPosit and loads its units by ModelGuid. The unit data is always
     * replaced, so an empty result clears the right list. Both selection marks move only when at
     * least one unit exists.
     */
    private void updateGovernmentUnitView(int levelPosit, int unitPosit) {
        ZWModelEntity level = mLevelAdapter.getItem(levelPosit);
        String levelOid = level.ModelGuid;
        ArrayList<ZWModelEntity> unitData = getGovernmentUnit(levelOid);
        mUnitAdapter.setDatas(unitData);
        if (!Tools.isEmpty(unitData)) {
            mLevelAdapter.setSelectPosition(levelPosit);
            mUnitAdapter.setSelectPosition(unitPosit);
        }
    }

    /**
     * The level list is whatever BizZW.GetZWModel2 returns for this fixed root id and sequence
     * value. GovernmentChannelFragment2 makes the same call with a different sequence value.
     */
    private ArrayList<ZWModelEntity> getGovernmentLevel() {
        String rootOID = "00000000-0000-0000-0000-000000000000";
        String provinceSquential = "2";

        return BizZW.GetZWModel2(getActivity(), rootOID, provinceSquential);
    }

    /**
     * Units of one level, looked up by that level's ModelGuid.
     */
    private ArrayList<ZWModelEntity> getGovernmentUnit(String levelOid) {
        return BizZW.GetUsedZWModel(getActivity(), levelOid);
    }

    /**
     * One adapter class serves both lists. The type "level" adds a grey background with a white
     * selected row. Any other type, such as "uint", changes only the text colour. mSelectPosition
     * starts at 0, so the first row is highlighted before any tap.
     */
    private class GovernmentSeperateAdapter extends CommonAdapter<ZWModelEntity> {
        private int mSelectPosition = 0;
        private String mType;

        public GovernmentSeperateAdapter(String type) {
            super();
            mType = type;
        }

        /**
         * notifyDataSetChanged makes every visible row redraw, so the old selection loses its
         * highlight and the new one gains it.
         */
        public void setSelectPosition(int position) {
            mSelectPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView = null;
            // A TextView is built only when there is no recycled view. Padding and text size are
            // set once here, since a recycled view keeps them.
            if (convertView == null) {
                itemView = new TextView(getActivity());
                int endPadding = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
                int padding = getResources().getDimensionPixelOffset(R.dimen.padding_10);
                itemView.setPadding(padding, padding, endPadding, padding);

                // getDimensionPixelOffset gives pixels, so the size is applied with
                // COMPLEX_UNIT_PX to keep it from being scaled a second time.
                float titleTextSize = getResources().getDimensionPixelOffset(R.dimen.text_size_title);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            } else {
                itemView = (TextView) convertView;
            }

            // The colour is set on every call because a recycled view may still carry the
            // highlight of another position.
            int selectTextColor = position == mSelectPosition ? getResources().getColor(R.color.text_fg_blue)
                    : getResources().getColor(R.color.text_fg_primary);
            itemView.setTextColor(selectTextColor);
            itemView.setText(mDatas.get(position).ModelName);
            if ("level".equals(mType)) {
                // The grey background is set before the white one so a recycled level row never
                // keeps white when it is not selected.
                int normalBg = 0xffebebeb;
                itemView.setBackgroundColor(normalBg);
                if (mSelectPosition == position) {
                    itemView.setBackgroundColor(0xffffffff);
                }
            }

            return itemView;
        }
    }

}
