/*
 * Builds a grid of tappable tiles from a list of ZWModelEntity items, three per row. init inflates
 * the container and cuts the list into rows. createTagItem fills one FilterItem row, showing each
 * entity's name and picture and stashing the entity in the tile's tag. A tap reads the entity back
 * from the tag and hands it to the onListener given to the constructor. The constructor stores its
 * arguments before calling init, because init reads the list and the click handlers read the
 * listener.
 */
package com.solrovel.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.entity.ZWModelEntity;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends LinearLayout {

    private Context context;
    private List<ZWModelEntity> list = new ArrayList<ZWModelEntity>();
    private ZWModelEntity bean;
    private LinearLayout ll_parent;
    private onListener listener;
    boolean isFirst;
    int lines;
    public String getStringFilterText;
    private TextView tvTitle;
    String tagCode ="";
    String tagName="";

    public FilterView(Context context, List<ZWModelEntity> list, ZWModelEntity bean, onListener listener) {

        super(context);
        this.context = context;
        this.list = list;
        this.bean = bean;
        this.listener = listener;
        init();
    }

    private void init() {

        // Inflates filter_view into this view itself, so ll_parent can be looked up directly on
        // this.
        inflate(context, R.layout.filter_view, this);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        ll_parent.removeAllViews();
        // three items per row
        lines = list.size() % 3 == 0 ? list.size() / 3 : list.size() / 3 + 1;
        // lines is the ceiling of size/3: with 7 entities, 7 % 3 = 1, so lines = 2 + 1 = 3, and
        // row 2 gets list.get(6), null, null; an empty list gives zero rows.
        for (int i = 0; i < lines; i++) {
            View view = createTagItem(list.size() > i * 3 ? list.get(i * 3) : null,
                    list.size() > i * 3 + 1 ? list.get(i * 3 + 1) : null,
                    list.size() > i * 3 + 2 ? list.get(i * 3 + 2) : null, i);
            if (view != null) {
                ll_parent.addView(view);
            }
        }

    }

    /**
     * Each null slot stays INVISIBLE rather than GONE, so a short last row keeps its tiles aligned
     * in the same columns as the full rows above it.
     */
    private View createTagItem(ZWModelEntity item1, ZWModelEntity item2, ZWModelEntity item3, int i) {

        FilterItem view = new FilterItem(context);

        FilterItemItem i1 = (FilterItemItem) view.findViewById(R.id.item1);
        FilterItemItem i2 = (FilterItemItem) view.findViewById(R.id.item2);
        FilterItemItem i3 = (FilterItemItem) view.findViewById(R.id.item3);

        if (item1 != null) {
            // The tag carries the entity, so the shared click code reads it from the clicked view
            // instead of capturing the loop item.
            i1.setTag(item1);
            i1.setVisibility(View.VISIBLE);
            i1.setTvText(item1.ModelName);
            i1.setImage(item1.ModelPicPath);
            i1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    ZWModelEntity bean = (ZWModelEntity) view.getTag();

                    // The listener is called without a null check, so one must be supplied to the
                    // constructor whenever tiles can be tapped.
                    listener.setOnclickText(bean);

                }
            });
        } else {
            i1.setVisibility(View.INVISIBLE);
        }

        if (item2 != null) {
            i2.setTag(item2);
            i2.setVisibility(View.VISIBLE);
            i2.setTvText(item2.ModelName);
            i2.setImage(item2.ModelPicPath);
            i2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ZWModelEntity bean = (ZWModelEntity) view.getTag();

                    listener.setOnclickText(bean);

                }
            });
        } else {
            i2.setVisibility(View.INVISIBLE);
        }
        if (item3 != null) {

            i3.setTag(item3);
            i3.setVisibility(View.VISIBLE);
            i3.setTvText(item3.ModelName);
            i3.setImage(item3.ModelPicPath);
            i3.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ZWModelEntity bean = (ZWModelEntity) view.getTag();

                    listener.setOnclickText(bean);

                }
            });
        } else {
            i3.setVisibility(View.INVISIBLE);
        }
        return view;

    }

    /**
     * Callback that receives the entity of the tile the user tapped.
     */
    public interface onListener {
        public void setOnclickText(ZWModelEntity model);
    }

}
