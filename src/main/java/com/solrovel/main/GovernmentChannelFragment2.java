/*
 * Builds the government tab as a vertical stack of FilterView blocks, one for each level.
 * onCreateView loads every level and each level's units into GovBean pairs held in myList.
 * initTableView then turns each pair into a FilterView inside ll_parent. A tap in a block reports
 * the chosen entity through the listener. goToNextFragment(ZWModelEntity) then replaces the
 * fragment container with MainFragment_gov and adds that change to the back stack. All data is
 * loaded by direct BizZW calls inside onCreateView.
 */
package com.solrovel.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.PersonalActivity;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.ui.FilterView;
import com.solrovel.ui.ZWChannelActivity;

import java.util.ArrayList;
import java.util.List;

public class GovernmentChannelFragment2 extends BasePresenterFragment {
    private LinearLayout ll_parent;
    private static final int REQUEST_CODE_CHANNEL = 10001;

    private View mActionbarView = null;
    private ImageView mFilterView = null;
    private TextView mTitleView = null;
    private ImageView mPersonalView = null;
    /**
     * Starts as an empty list so it is never null; getMyList replaces it.
     */
    private List<GovBean> myList = new ArrayList<GovBean>();

    public GovernmentChannelFragment2() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_government_seperate_layout2, container, false);

        initActionbar(rootView);

        ll_parent = (LinearLayout) rootView.findViewById(R.id.ll_parent);

        // getMyList must run before initTableView, which builds its views from myList.
        getMyList();

        initTableView();

        return rootView;
    }

    /**
     * Makes one level query, then one unit query for each level. For example, 3 levels mean 4
     * BizZW calls and 3 GovBean entries, in level order.
     */
    private void getMyList() {
        // A new list replaces the old one so repeated calls do not add the same levels twice.
        myList = new ArrayList<GovBean>();

        ArrayList<ZWModelEntity> levelDatas = getGovernmentLevel();
        for (int i = 0; i < levelDatas.size(); i++) {
            GovBean bean = new GovBean();
            bean.zWModelEntity = levelDatas.get(i);
            bean.list = getGovernmentUnit(levelDatas.get(i).ModelGuid);
            myList.add(bean);
        }

    }

    private void initTableView() {
        // Old blocks are removed first so a rebuild does not stack a second set of views.
        ll_parent.removeAllViews();
        for (int i = 0; i < myList.size(); i++) {
            // Each block gets its level's unit list and the level entity itself; a tap inside it
            // reports a single entity.
            FilterView filterView = new FilterView(getActivity(), myList.get(i).list, myList.get(i).zWModelEntity, new FilterView.onListener() {

                @Override
                public void setOnclickText(ZWModelEntity dto) {
                    goToNextFragment(dto);
                }
            });

            ll_parent.addView(filterView);
        }
    }

    private void goToNextFragment(String modelName, String oid, String guidPath) {
        MainFragment fragmentProv = new MainFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fragmentProv.setArguments(MainFragment.getBundle(MainFragment.CATEGORY_GOVERNMENT,modelName,oid,guidPath,MainFragment.FROM_PAGE_OTHERS));
        ft.replace(R.id.fl_fragment_container, fragmentProv);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Hides the filter icon and the search field, shows the title from a string resource and wires
     * the icon clicks.
     */
    private void initActionbar(View rootView) {
        mActionbarView = rootView.findViewById(R.id.actionbar_news);
        mFilterView = (ImageView) rootView.findViewById(R.id.iv_actionbar_news_filter);
        mFilterView.setVisibility(View.GONE);
        mTitleView = (TextView) rootView.findViewById(R.id.tv_actionbar_news_title);
        mPersonalView = (ImageView) rootView.findViewById(R.id.iv_actionbar_news_personal);
        EditText et = (EditText) rootView.findViewById(R.id.editText2);
        et.setVisibility(View.GONE);

        mTitleView.setText(getString(R.string.government));
        mTitleView.setVisibility(View.VISIBLE);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_CHANNEL:
            if (resultCode == android.app.Activity.RESULT_OK) {
                updateGovernmentUnitView(0, 0);
            }
            break;
        default:
            break;
        }
    }

    private void updateGovernmentUnitView(int levelPosit, int unitPosit) {
    }

    /**
     * The same level lookup as GovernmentChannelFragment, but with the sequence value "0".
     */
    private ArrayList<ZWModelEntity> getGovernmentLevel() {
        String rootOID = "00000000-0000-0000-0000-000000000000";
        String provinceSquential = "0";

        return BizZW.GetZWModel2(getActivity(), rootOID, provinceSquential);
    }

    private ArrayList<ZWModelEntity> getGovernmentUnit(String levelOid) {
        return BizZW.GetUsedZWModel(getActivity(), levelOid);
    }

    /**
     * Turns ModelPicPath into a URL through BizZW.GetZWPicUrl before building the bundle. The
     * "url" key uses the server IP from mBizGlobal; for example, oid "abc" gives serverIP +
     * "H5/ZW01.aspx?Id=abc". addToBackStack lets Back return to this tab.
     */
    private void goToNextFragment(ZWModelEntity dto) {
        MainFragment_gov fragmentProv = new MainFragment_gov();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String modelName = dto.ModelName;
        String oid = dto.ModelGuid;
        String guidPath = BizZW.GetZWPicUrl(getActivity(), dto.ModelPicPath);
        Bundle bundle = MainFragment.getBundle(MainFragment.CATEGORY_GOVERNMENT,modelName,oid,guidPath,MainFragment.FROM_PAGE_OTHERS);
        bundle.putString("url",mBizGlobal.getServerIP() + "H5/ZW01.aspx?Id=" + oid);
        fragmentProv.setArguments(bundle);
        ft.replace(R.id.fl_fragment_container, fragmentProv);
        ft.addToBackStack(null);
        ft.commit();
    }

}
