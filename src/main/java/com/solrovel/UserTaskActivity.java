/*
 * Shows a pull-to-refresh list of the user's tasks that switches between pending and processed
 * tasks, with a date-range dialog offered only in processed mode. Every load goes through
 * initArrays, which builds the task command from the static pageIndex, blnNowTask and the static
 * date strings inside a Callable given to doAsync, then posts the result list to a Handler.
 * BindGrid's handler replaces the list from page 1, and onLoadMore's handler appends the next
 * page. MyTaskAdapter reads the arrays field on each call, so both replacing and appending show
 * after notifyDataSetChanged. Tapping a row opens ShowTaskActivity with request code 8001.
 */
package com.solrovel;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.base.BaseActivity;
import com.solrovel.biz.BizPush;
import com.solrovel.controls.PullDownView;
import com.solrovel.controls.ScrollOverListView;
import com.solrovel.entity.MyTaskEntity;
import com.solrovel.entity.ViewHolder;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.helper.SysTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class UserTaskActivity extends BaseActivity {

    // 定义对象
    private List<MyTaskEntity> arrays = new ArrayList<MyTaskEntity>();// 任务集合数组
    /**
     * The adapter keeps no copy of the rows; it reads the arrays field on every call, so BindGrid
     * can swap in a new list reference and the next notifyDataSetChanged shows it.
     */
    private MyTaskAdapter adapter;// 数组适配器
    private LayoutInflater inflater;// 动态布局映射
    private PullDownView pullDownView;// 上拉加载更多
    private ScrollOverListView listView;// 支持向下滚动的ListView
    /**
     * Shared by every instance because it is static. BindGrid, which replaces the list, resets it
     * to 1 and only onLoadMore raises it.
     */
    private static int pageIndex = 1;// 页号
    private Button btnBack; // 定义界面上的返回按钮
    private TextView txtTitle; // 文本控件
    private Button btnHis;//button
    private Button btnSearch;//search

    /**
     * True lists pending tasks and hides btnSearch; false lists processed tasks. The flag goes
     * straight into the task command on every load.
     */
    private boolean blnNowTask = true;// 是否查看当前

    /**
     * Static range in yyyy-MM-dd form, shared by every instance; it is overwritten by the search
     * dialog and sent with every load, pending or processed.
     */
    private static String BeginDate;
    private static String EndDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytasklayout);

        btnBack = (Button) this.findViewById(R.id.button1);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Both bounds are recomputed whenever the screen is created, resetting any range picked
        // earlier to one month ago through today.
        EndDate = SysTools.formatString(SysTools.GetNowDate(), "yyyy-MM-dd");
        BeginDate = SysTools.formatString(
                SysTools.AddMonth(SysTools.GetNowDate(), -1), "yyyy-MM-dd");
        // search //
        btnSearch = (Button) this.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final Dialog dlg = new Dialog(UserTaskActivity.this);
                dlg.setTitle("选择查询时间段");
                final Window window = dlg.getWindow();
                window.setContentView(R.layout.taskpopsearch);
                try {
                    // Parsing with yyyy-MM-dd also accepts the unpadded month and day the dialog
                    // writes back, such as 3 and 5, because SimpleDateFormat ignores the letter
                    // count for numeric fields when parsing.
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd")
                            .parse(BeginDate);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd")
                            .parse(EndDate);
                    Calendar ca1 = Calendar.getInstance();
                    ca1.setTime(d1);
                    Calendar ca2 = Calendar.getInstance();
                    ca2.setTime(d2);

                    final DatePicker dtBeginDate = (DatePicker) window
                            .findViewById(R.id.datePicker1);
                    // Calendar.MONTH and DatePicker both count months from 0, so the month passes
                    // through unchanged; the null listener means the pickers are read only when
                    // the confirm button is pressed.
                    dtBeginDate.init(ca1.get(Calendar.YEAR),
                            ca1.get(Calendar.MONTH),
                            ca1.get(Calendar.DAY_OF_MONTH), null);
                    final DatePicker dtDateDate = (DatePicker) window
                            .findViewById(R.id.datePicker2);
                    dtDateDate.init(ca2.get(Calendar.YEAR),
                            ca2.get(Calendar.MONTH),
                            ca2.get(Calendar.DAY_OF_MONTH), null);

                    Button btnS = (Button) window.findViewById(R.id.button1);
                    btnS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getMonth() is 0-based, hence the +1; month and day are not
                            // zero-padded, so the 5th of March is stored as year-3-5, which the
                            // parse above still reads.
                            BeginDate = String.valueOf(dtBeginDate.getYear())
                                    + "-"
                                    + String.valueOf(dtBeginDate.getMonth() + 1)
                                    + "-"
                                    + String.valueOf(dtBeginDate
                                            .getDayOfMonth());
                            EndDate = String.valueOf(dtDateDate.getYear())
                                    + "-"
                                    + String.valueOf(dtDateDate.getMonth() + 1)
                                    + "-"
                                    + String.valueOf(dtDateDate
                                            .getDayOfMonth());
                            // BindGrid resets pageIndex to 1, so a new range starts from the first
                            // page.
                            dlg.dismiss();
                            BindGrid();
                        }
                    });

                } catch (Exception err) {
                    // On a parse failure the message is shown and the dialog still opens, but the
                    // pickers are not initialised and the confirm listener is never attached,
                    // since both happen inside the try.
                    Toast.makeText(UserTaskActivity.this, err.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                dlg.show();
            }
        });

        // title
        txtTitle = (TextView) this.findViewById(R.id.txt_SearchText);

        btnHis = (Button) this.findViewById(R.id.btnHis);
        btnHis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the mode, swaps the title and button labels, and shows the date search
                // only for processed tasks; BindGrid below then reloads from page 1.
                if (blnNowTask) {
                    blnNowTask = false;
                    btnSearch.setVisibility(View.VISIBLE);
                    txtTitle.setText("已处理任务");
                    btnHis.setText("查看待处理任务");
                } else {
                    blnNowTask = true;
                    btnSearch.setVisibility(View.INVISIBLE);
                    txtTitle.setText("待处理任务");
                    btnHis.setText("查看处理过的任务");
                }
                BindGrid();
            }
        });

        // 初始化
        inflater = getLayoutInflater();// 动态布局映射
        pullDownView = (PullDownView) findViewById(R.id.pulldownview);
        pullDownView.enableAutoFetchMore(false, 0);
        adapter = new MyTaskAdapter();
        listView = pullDownView.getListView();

        listView.setDivider(null);
        // Alpha 00 makes the cache color hint fully transparent.
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setAdapter(adapter);

        // 向上拉加载更多
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                BindGrid();
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request because initArrays reads pageIndex when
                // the command is built; from page 1, the first load-more asks for page 2.
                pageIndex++;
                initArrays(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A null result leaves the current rows untouched, unlike BindGrid's
                        // handler, which clears them.
                        if (msg.obj != null) {
                            List<MyTaskEntity> entitys = (List<MyTaskEntity>) msg.obj;
                            for (MyTaskEntity obj : entitys) {
                                arrays.add(obj);
                            }
                        }

                        adapter.notifyDataSetChanged();// 加载数据
                        // Passes whether the whole list is empty, not whether this page returned
                        // any rows.
                        pullDownView.notifyDidLoadMore(arrays.isEmpty());
                    }
                });
            }
        });

        // 项目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row's id and coordinates come from the ViewHolder that getView stores as the
                // view's tag, not from arrays.
                Intent newsIntent = new Intent(
                        UserTaskActivity.this,
                        ShowTaskActivity.class);
                newsIntent.putExtra("DeptModelNewsOid",
                        ((ViewHolder) view.getTag()).NewsOid);
                newsIntent.putExtra("JD", ((ViewHolder) view.getTag()).JD);
                newsIntent.putExtra("WD", ((ViewHolder) view.getTag()).WD);
                // 8001 is the request code that onActivityResult checks before reloading.
                startActivityForResult(newsIntent, 8001);
            }
        });
        // The first load uses pending mode and the default one-month range.
        BindGrid();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; any return from the detail screen reloads from the first page.
        if (requestCode == 8001) {
            BindGrid();
        }
    }

    // 绑定数据
    private void BindGrid() {
        // Because the reset happens here, refresh, mode toggle, date search and return from the
        // detail screen all restart paging.
        pageIndex = 1;
        // The Handler is built without a Looper, so it belongs to the calling thread; for the
        // onCreate, click and onActivityResult callers that is the UI thread, and handleMessage
        // runs there.
        initArrays(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A non-null result replaces the list reference; null empties the existing list,
                // so no rows are shown.
                if (msg.obj != null)
                    arrays = (List<MyTaskEntity>) msg.obj;
                else if (arrays != null)
                    arrays.clear();
                adapter.notifyDataSetChanged();// 加载数据
                pullDownView.notifyDidDataLoad(false);
            }
        });
    }

    /**
     * The command reads pageIndex, blnNowTask, BeginDate and EndDate when call() runs, not when
     * initArrays is entered. The callback forwards resultList, which may be null, as a message
     * with what 0 to the handler given by the caller.
     */
    private void initArrays(final Handler handler) {
        doAsync(new Callable<RealResultEntity>() {
          @Override
          public RealResultEntity call() throws Exception {
              // 获取返回结果
              RealResultEntity objEntity = CmdHelper.GetResult(BizPush
                      .GetMyTaskCmd(UserTaskActivity.this,
                              String.valueOf(pageIndex), blnNowTask, BeginDate,
                              EndDate), UserTaskActivity.this);
              return objEntity;
          }
        }, new com.solrovel.base.Callback<RealResultEntity>() {
          @Override
          public void onCallback(RealResultEntity resu) {
              // 组装数据源
              handler.obtainMessage(0, resu.resultList).sendToTarget();
          }
        });
    }

    private class MyTaskAdapter extends BaseAdapter {

        public MyTaskAdapter() {
        }

        @Override
        public int getCount() {
            // Null-safe count; an empty list reports 0 rows to the ListView.
            return arrays == null ? 0 : arrays.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or id is exposed; the click listener gets row data from the
            // ViewHolder tag instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (arrays.size() <= 0) {
                return view;
            }

            final MyTaskEntity model = arrays.get(position);
            // A row is inflated only when no recycled view is supplied; its ViewHolder caches the
            // two text views, so later binds skip findViewById.
            if (convertView == null) {
                // 动态映射布局
                ViewHolder holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.taskitem, null);
                holder.sItemTitle = (TextView) convertView
                        .findViewById(R.id.sItemTitle);
                holder.sItemInfo = (TextView) convertView
                        .findViewById(R.id.sItemInfo);
                convertView.setTag(holder);
                view = convertView;
            }
            // Every holder field, including NewsOid, JD and WD, is rebound on both new and
            // recycled rows, so a reused view does not carry the previous row's ids to the click
            // listener.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.NewsOid = model.oid;
            holder.sItemTitle.setText(model.title);
            holder.sItemInfo.setText(model.descinfo);
            holder.JD = model.jd;
            holder.WD = model.wd;
            return view;
        }
    }

}
