/*
 * Shows one news column as a pull-to-refresh list with a header: a swipeable strip of top picture
 * stories, or sort and filter buttons in survey mode. onCreate reads the column, news type, screen
 * width and survey mode from the arguments. onActivityCreated and the pull listener then call the
 * loaders, which run commands through the host activity's doAsync and pass each result to a
 * Handler that updates mNewsEntityList or mNewsTopicList and notifies NewsAdapter. NewsAdapter
 * refreshes the header through getHeaderView after loads and whenever row 0 is drawn, and picks
 * one of four row layouts per item. Row images come from mImageCache when present and otherwise
 * from SyncImageLoader, whose listeners fill that cache. Tapping a row opens a topic, vote or
 * detail screen; survey details send updated text back through onActivityResult, and onDestroyView
 * recycles every cached bitmap.
 */
package com.solrovel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.NewsActivity;
import com.solrovel.NewsViewActivity;
import com.solrovel.R;
import com.solrovel.SyncImageLoader;
import com.solrovel.SyncImageLoader.OnImageLoadListener;
import com.solrovel.ZTNewsActivity;
import com.solrovel.base.BaseActivity;
import com.solrovel.base.Callback;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.controls.PullDownView;
import com.solrovel.controls.ScrollOverListView;
import com.solrovel.entity.HeadViewHolder;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.SurveyEntity;
import com.solrovel.entity.TopPicNews;
import com.solrovel.entity.ViewHolder;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.connection.SymmetricMethod;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 *
 * 类： NewsFragment <br>
 * 功能： 新闻Fragment <br>
 *
 */
public class NewsFragment extends Fragment {

    /** TAG */
    private final static String TAG = "NewsFragment";

    /**
     * Host activity, set in onAttach. The cast there means the fragment only works inside a
     * BaseActivity, whose doAsync runs every network load below.
     */
    private BaseActivity mActivity;

    /** 上下翻页view */
    private PullDownView mPullDownView = null;

    /** 显示内容的listview */
    private ScrollOverListView mListView = null;

    /** listview的头显示view */
    private View mHeaderView = null;

    /** 内容adapter */
    private NewsAdapter mAdapter = null;

    /** 显示集合 */
    private ArrayList<NewsEntity> mNewsEntityList = null;

    /** 顶部图片新闻集合 */
    private ArrayList<TopPicNews> mNewsTopicList = null;

    /** 显示页数 */
    private int mScreenCount = 1;

    /** 新闻 类型 */
    private int mNewActivityType = 0;

    /** 是否显示时间 */
    private boolean mIsShowTime = true;

    /** 栏目oid */
    private String mModelOid = null;

    /** 屏幕宽度 */
    private int mScreenWidth = 0;

    /** 是否是民意调查 */
    private boolean mIsSurvey = false;

    /** 数据是否变更 true;变更 false 没变更 **/
    private boolean mIsDataChanged = false;

    /**
     * Application object cast to BizGlobal in onAttach; getContentView reads its system config to
     * decide whether ordinary rows show a picture.
     */
    private BizGlobal mBizglobal;

    /** 排序方式内容 */
    private ArrayList<SurveyEntity> mSortArray = null;
    /** 筛选方式内容 */
    private ArrayList<SurveyEntity> mFilterArray = null;
    /** 排序方式 */
    private String mSortType = "1";
    /** 筛选方式 */
    private String mFilterType = "0";

    /** 跳转选择的item position */
    private int mSelectPosition = 0;

    /** 跳转携带的data */
    public static final String EXTRA_DATA = "data";
    /** NewsActivityType */
    public static final String NEWS_ACTIVITY_TYPE = "news_activity_type";
    /** News_ModelOid */
    public static final String NEWS_MODEL_OID = "news_model_oid";
    /** 屏幕宽度 */
    public static final String SCREEN_WIDTH = "screen_width";

    /**
     * Argument key for survey mode. onCreate reads it with a default of false; when true, the
     * loader, the header, the row layout and the click target all switch to survey handling.
     */
    public static final String IS_SURVEY = "is_survey";

    /** 投票信息数据请求type */
    private static final int REQUEST_TYPE_VOTE = 1000;

    /**
     * 图片缓存
     */
    private HashMap<Integer, HashMap<String, SoftReference<Drawable>>> mImageCache = new HashMap<Integer, HashMap<String, SoftReference<Drawable>>>();

    /**
     * Reads the arguments before calling super. Type 2 takes the show-time flag from BizNews and
     * every other type takes it from BizZW. With no arguments, the field defaults stay in place:
     * type 0, no column oid, times shown and no survey.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            mNewActivityType = args.getInt(NEWS_ACTIVITY_TYPE);
            mModelOid = args.getString(NEWS_MODEL_OID);
            mScreenWidth = args.getInt(SCREEN_WIDTH);
            if (mNewActivityType == 2) {
                mIsShowTime = BizNews.isShowTime(getActivity().getBaseContext(), mModelOid);
            } else {
                mIsShowTime = BizZW.isShowTime(getActivity().getBaseContext(), mModelOid);
            }
            mIsSurvey = args.getBoolean(IS_SURVEY, false);
        }
        super.onCreate(savedInstanceState);
        // Only survey mode needs the option lists. The two loads start here so the header's
        // dialogs have data once they finish; until then mSortArray and mFilterArray keep their
        // earlier value, null at first.
        if (mIsSurvey) {
            getSortData();
            getFilterData();
        }
    }

    /**
     * The host must be a BaseActivity whose application is a BizGlobal, or these casts throw
     * ClassCastException. Both fields are stored for every later load and row.
     */
    @Override
    public void onAttach(Activity activity) {
        mActivity = (BaseActivity) activity;
        mBizglobal = (BizGlobal) mActivity.getApplicationContext();
        super.onAttach(activity);
    }

    /**
     * Builds the whole view in code: a PullDownView whose inner list gets the divider, a
     * transparent cache hint and a new NewsAdapter. The pull container, not the list, is returned
     * as the fragment's view. No data is requested here; the first load starts in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        mPullDownView = new PullDownView(mActivity);
        mPullDownView.enableAutoFetchMore(true, 1);
        mAdapter = new NewsAdapter();
        mListView = mPullDownView.getListView();
        mListView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        //设置缓存颜色透明
        mListView.setCacheColorHint(Color.parseColor("#00000000"));
        mListView.setAdapter(mAdapter);
        // Pull to refresh restarts at page 1, which for ordinary columns also reloads the top
        // pictures. Reaching the end asks for the next page. Survey mode uses the current sort and
        // filter values for both.
        mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

            @Override
            public void onRefresh() {
                mScreenCount = 1;
                if (mIsSurvey) {
                    getSurveyDataWithCondition(mScreenCount, mSortType, mFilterType);
                } else {
                    initArrays();
                }
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the request. initArraysMore reads mScreenCount
                // when its command is built, and the survey loader receives it as an argument, so
                // either fetch asks for the new page.
                mScreenCount++;
                if (mIsSurvey) {
                    getSurveyDataWithCondition(mScreenCount, mSortType, mFilterType);
                } else {
                    initArraysMore();
                }
            }

        });

        // Maps a tapped row to its entity. List positions include the header, so with one header a
        // tap at position 3 reads mNewsEntityList index 2. The row's ViewHolder tag, set in
        // getContentView, supplies the news type and id.
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                //减去headerView
                int offset = mListView.getHeaderViewsCount();
                final ViewHolder vh = (ViewHolder) view.getTag();
                // 是否是专题
                if ("2".equals(vh.NewsType)) {
                    // Type "2" opens ZTNewsActivity with the whole entity as JSON plus the
                    // column's news type, instead of only an id.
                    final Intent newsIntent = new Intent(mActivity,
                                    ZTNewsActivity.class);
                    newsIntent.putExtra("ListNews", JsonHelper
                                    .toJSON(mNewsEntityList
                                                    .get(position - offset)));
                    newsIntent.putExtra("NewsModelType", mNewActivityType);
                    startActivity(newsIntent);
                } else if ("8".equals(vh.NewsType)) {
                    // 投票信息
                    VoteActivity.startActivity(mActivity, vh.NewsOid);
                } else {
                    // 是否是民意调查
                    if (mIsSurvey) {
                        // Survey details are started for a result under REQUEST_TYPE_VOTE. The
                        // data index is kept in mSelectPosition so onActivityResult can update
                        // that same entity in place.
                        final Intent newsIntent = new Intent(mActivity, NewsViewActivity.class);
                        newsIntent.putExtra("NewsOid", vh.NewsOid);
                        newsIntent.putExtra("NewsType", "2");
                        newsIntent.putExtra("NewsModelType", mNewActivityType);
                        newsIntent.putExtra("is_survey", mIsSurvey);
                        newsIntent.putExtra("ListNews", JsonHelper.toJSON(mNewsEntityList.get(position - offset)));
                        startActivityForResult(newsIntent, REQUEST_TYPE_VOTE);
                        mSelectPosition = position - offset;
                    } else {
                        // Every other row type opens NewsViewActivity with NewsType "2", the row
                        // id and the entity as JSON, and no result is awaited.
                        final Intent newsIntent = new Intent(mActivity, NewsViewActivity.class);
                        newsIntent.putExtra("NewsOid", vh.NewsOid);
                        newsIntent.putExtra("NewsType", "2");
                        newsIntent.putExtra("NewsModelType", mNewActivityType);
                        newsIntent.putExtra("ListNews", JsonHelper.toJSON(mNewsEntityList.get(position - offset)));
                        startActivity(newsIntent);
                    }
                }
            }

        });
        return mPullDownView;
    }

    /**
     * First load, run after the view exists. Survey mode resets sort to "1" and filter to "0", the
     * values the fields start with, so a rebuilt view starts in the default order. Other modes
     * load the top pictures and news page 1 together.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mScreenCount = 1;
        if (mIsSurvey) {
            mSortType = "1";
            mFilterType = "0";
            getSurveyDataWithCondition(mScreenCount, mSortType, mFilterType);
        } else {
            initArrays();
        }
    }

    /**
     * 向上滑动的时候，数据集合
     */
    private void initArraysMore() {
        // The Handler binds to the Looper of the thread that calls this method. The async callback
        // only posts the result to it, so the list and adapter change on that thread rather than
        // on the callback's thread.
        Handler handler = new Handler() {

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                List<NewsEntity> list = (List<NewsEntity>) msg.obj;
                NewsEntity obj;
                Iterator<NewsEntity> iterator = list.iterator();
                // Appends to the existing list. Entries whose NewsType is null are dropped because
                // getContentView calls equals on it; if all are dropped, the list does not grow.
                while (iterator.hasNext()) {
                    obj = iterator.next();
                    if (obj.NewsType != null) {
                        mNewsEntityList.add(obj);
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // Reports that a load-more finished, passing whether the whole list, not just this
                // page, is empty.
                mPullDownView.notifyDidLoadMore(mNewsEntityList.isEmpty());
            }
        };

        // Runs in the background through doAsync. Type 1 columns build the command through BizZW
        // with a fixed "3"; all other types use BizNews. Only resultList of the reply is forwarded
        // to the handler.
        mActivity.doAsync(new Callable<RealResultEntity>() {

            @Override
            public RealResultEntity call() throws Exception {
                CmdEntity cmd;
                if (mNewActivityType == 1) {
                    cmd = BizZW.GetNewsCmd(
                                    "3", mModelOid,
                                    String.valueOf(mScreenCount), mActivity);
                } else {
                    cmd = BizNews.GetNewsCmd(mModelOid,
                                    String.valueOf(mScreenCount),
                                    mActivity);
                }

                return CmdHelper.GetResult(cmd, mActivity);
            }
        }, new Callback<RealResultEntity>() {
            @Override
            public void onCallback(RealResultEntity resu) {
                handler.obtainMessage(0, resu.resultList).sendToTarget();

            }
        });
    }

    /**
     * 初始化数据集合
     */
    private void initArrays() {
        // Receives the pair built by the callable below: index 0 holds the top picture result and
        // index 1 the first news page. The topic list is replaced outright. The news list is
        // cleared and refilled once it exists, so the adapter keeps reading the same list object.
        Handler handler = new Handler() {

            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                RealResultEntity[] obj = (RealResultEntity[]) msg.obj;
                mNewsTopicList = (ArrayList<TopPicNews>) (ArrayList) obj[0].resultList;
                if (mNewsEntityList == null) {
                    mNewsEntityList = new ArrayList<NewsEntity>();
                } else {
                    mNewsEntityList.clear();
                }

                NewsEntity entity;
                // A null news result leaves the list empty instead of failing. Entries with a null
                // NewsType are skipped, as in initArraysMore.
                if (obj[1].resultList != null) {
                    Iterator<NewsEntity> iterator =
                                    ((ArrayList<NewsEntity>) (ArrayList) obj[1].resultList)
                                                    .iterator();
                    while (iterator.hasNext()) {
                        entity = iterator.next();
                        if (entity.NewsType != null) {
                            mNewsEntityList.add(entity);
                        }
                    }
                }
                // getHeaderView runs before notifyDataSetChanged, so the header is rebuilt from
                // the new topics, or taken off when there are none, before the rows redraw.
                if (mAdapter != null) {
                    // 刷新头视图
                    mAdapter.getHeaderView();
                    mAdapter.notifyDataSetChanged();
                }
                // A full reload ends with notifyDidDataLoad, while paging ends with
                // notifyDidLoadMore.
                mPullDownView.notifyDidDataLoad(false);
            }
        };

        // Two commands run one after the other on the background thread: first the top pictures,
        // then page mScreenCount of the news. Each is built by BizZW for type 1 columns and by
        // BizNews otherwise, and both results return together in one two-slot array.
        mActivity.doAsync(new Callable<RealResultEntity[]>() {

            @Override
            public RealResultEntity[] call() throws Exception {
                CmdEntity cmd;
                if (mNewActivityType == 1) {

                    cmd = BizZW.GetPicNewsCmd(mActivity,
                                    "3", mModelOid);
                } else {

                    cmd = BizNews.GetPicNewsCmd(mActivity,
                                    mModelOid);
                }
                RealResultEntity objEntity = CmdHelper.GetResult(cmd, mActivity);

                RealResultEntity[] rrList = new RealResultEntity[2];
                rrList[0] = objEntity;

                if (mNewActivityType == 1) {
                    cmd = BizZW.GetNewsCmd(
                                    "3", mModelOid,
                                    String.valueOf(mScreenCount), mActivity);
                } else {
                    cmd = BizNews.GetNewsCmd(mModelOid,
                                    String.valueOf(mScreenCount),
                                    mActivity);
                }

                rrList[1] = CmdHelper.GetResult(cmd, mActivity);

                return rrList;
            }
        }, new Callback<RealResultEntity[]>() {
            // The flag is set before the message is sent, so handleMessage's call to getHeaderView
            // builds a new header instead of reusing the old one.
            @Override
            public void onCallback(RealResultEntity[] resu) {
                //更新header标志(用于headview更新)
                mIsDataChanged = true;
                handler.obtainMessage(0, resu).sendToTarget();

            }
        });
    }

    /** 获取民意调查数据
     * @param PageIndex int 页
     * @param SortType String 排序方式
     * @param FilterType String 筛选方式
     */
    private void getSurveyDataWithCondition(final int PageIndex, final String SortType,
                    final String FilterType) {
        // PageIndex, SortType and FilterType are captured at call time, so a reply is applied to
        // the page it asked for even if mScreenCount moves on meanwhile. Page 1 clears the list
        // and is reported as a fresh load; later pages append and are reported as a load-more.
        // Survey entries are added as they arrive, without the NewsType filter used for news
        // lists.
        Handler handler = new Handler() {

            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                RealResultEntity obj = (RealResultEntity) msg.obj;
                if (mNewsEntityList == null) {
                    mNewsEntityList = new ArrayList<NewsEntity>();
                } else if (PageIndex == 1) {
                    mNewsEntityList.clear();
                }

                mNewsEntityList.addAll((ArrayList<NewsEntity>) (ArrayList) obj.resultList);
                if (mAdapter != null) {
                    // 刷新头视图
                    mAdapter.getHeaderView();
                    mAdapter.notifyDataSetChanged();
                }
                if (PageIndex == 1) {
                    mPullDownView.notifyDidDataLoad(false);
                } else {
                    mPullDownView.notifyDidLoadMore(mNewsEntityList.isEmpty());
                }

            }
        };

        // Survey pages always go through BizNews, whatever the column's news type.
        mActivity.doAsync(new Callable<RealResultEntity>() {

            @Override
            public RealResultEntity call() throws Exception {
                CmdEntity cmd;
                cmd = BizNews.getSurveyDataWithConditionCmd(mActivity, mModelOid,
                                String.valueOf(PageIndex), SortType, FilterType);

                return CmdHelper.GetResult(cmd, mActivity);
            }
        }, new Callback<RealResultEntity>() {
            @Override
            public void onCallback(RealResultEntity resu) {
                //更新header标志(用于headview更新)
                mIsDataChanged = true;
                handler.obtainMessage(0, resu).sendToTarget();

            }
        });
    }

    /** 获取排序数据 */
    private void getSortData() {
        // The option list arrives encrypted in resultEntity.ResultList. It is decrypted with
        // SymmetricMethod, parsed from JSON into SurveyEntity objects and stored in mSortArray for
        // the sort dialog. A crypto or encoding failure only prints the stack trace and leaves
        // mSortArray unchanged.
        Handler handler = new Handler() {

            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                RealResultEntity obj = (RealResultEntity) msg.obj;
                try {
                    String json = SymmetricMethod.decryptString(obj.resultEntity.ResultList);
                    // This empty list only supplies the collection class that parseCollection
                    // should build.
                    Collection<SurveyEntity> objListNews = new ArrayList<SurveyEntity>();

                    mSortArray = (ArrayList<SurveyEntity>) JsonHelper.parseCollection(json, objListNews.getClass(), SurveyEntity.class);

                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };

        mActivity.doAsync(new Callable<RealResultEntity>() {

            @Override
            public RealResultEntity call() throws Exception {
                CmdEntity cmd;
                cmd = BizNews.getSortDataCmd(mActivity);

                return CmdHelper.GetResult(cmd, mActivity);
            }
        }, new Callback<RealResultEntity>() {
            @Override
            public void onCallback(RealResultEntity resu) {
                handler.obtainMessage(0, resu).sendToTarget();

            }
        });
    }

    /** 获取筛选数据 */
    private void getFilterData() {
        // Same flow as getSortData, but the decrypted options go to mFilterArray for the filter
        // dialog.
        Handler handler = new Handler() {

            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                RealResultEntity obj = (RealResultEntity) msg.obj;
                try {
                    String json = SymmetricMethod.decryptString(obj.resultEntity.ResultList);
                    Collection<SurveyEntity> objListNews = new ArrayList<SurveyEntity>();

                    mFilterArray = (ArrayList<SurveyEntity>) JsonHelper.parseCollection(json, objListNews.getClass(), SurveyEntity.class);

                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };

        mActivity.doAsync(new Callable<RealResultEntity>() {

            @Override
            public RealResultEntity call() throws Exception {
                CmdEntity cmd;
                cmd = BizNews.getFilterDataCmd(mActivity);

                return CmdHelper.GetResult(cmd, mActivity);
            }
        }, new Callback<RealResultEntity>() {
            @Override
            public void onCallback(RealResultEntity resu) {
                handler.obtainMessage(0, resu).sendToTarget();

            }
        });
    }

    /**
     * mAdapter is cleared before the images are freed. Load handlers check it for null before
     * notifying, so replies that arrive after the view is gone still change the lists but not an
     * adapter. Then every cached bitmap is recycled.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        mAdapter = null;
        disposeAll();
    }

    /**
     * 回收图片库所有内容
     */
    private void disposeAll() {
        // Holds the cache lock for the whole walk, so no loadImage call can read a drawable while
        // its bitmap is being recycled. Each live soft reference is unwrapped and cast to
        // BitmapDrawable, and its bitmap is recycled; references the garbage collector has already
        // cleared are skipped. The maps are emptied afterwards, so later lookups miss and load
        // again.
        synchronized (mImageCache) {
            Iterator<Integer> iterator = mImageCache.keySet().iterator();
            Integer key;
            Iterator<String> iteratorPath;
            HashMap<String, SoftReference<Drawable>> imageMap;
            String keyPath;
            Bitmap bitmap;
            while (iterator.hasNext()) {
                key = iterator.next();
                imageMap = mImageCache.get(key);
                iteratorPath = imageMap.keySet().iterator();
                while (iteratorPath.hasNext()) {
                    keyPath = iteratorPath.next();
                    if (imageMap.get(keyPath) != null && imageMap.get(keyPath).get() != null) {
                        // 回收各个drawable的bitmap对象
                        bitmap = ((BitmapDrawable) imageMap.get(keyPath).get()).getBitmap();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            mImageCache.clear();
        }

    }

    /**
     * 回收图片库内容
     * @param position int
     */
    private void dispose(int position) {
        // Recycles the bitmaps cached under one position and skips cleared references. Unlike
        // disposeAll, it takes no lock and leaves the entries in the map.
        if (mImageCache.containsKey(position)) {
            HashMap<String, SoftReference<Drawable>> imageMap = mImageCache.get(position);
            Iterator<String> iteratorPath = imageMap.keySet().iterator();
            String keyPath;
            Bitmap bitmap;
            while (iteratorPath.hasNext()) {
                keyPath = iteratorPath.next();
                if (imageMap.get(keyPath) != null && imageMap.get(keyPath).get() != null) {
                    // 回收各个drawable的bitmap对象
                    bitmap = ((BitmapDrawable) imageMap.get(keyPath).get()).getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    /**
     * 从缓存中加载Drawable
     * @param imageView View
     * @param path String
     * @param position int
     * @return boolean 返回是否取到
     */
    private boolean loadImage(View imageView, String path, int position) {
        // Runs under the cache lock. When position has an entry, the drawable stored for path
        // becomes the view's background and true is returned; when it has none, false tells the
        // caller to start an async load.
        boolean ret = false;
        synchronized (mImageCache) {
            if (mImageCache.containsKey(position)) {
                Drawable drawable = mImageCache.get(position).get(path).get();
                imageView.setBackgroundDrawable(drawable);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 添加到图片缓存
     * @param position int
     * @param key String
     * @param drawable Drawable
     */
    private void addCache(int position, String key, Drawable drawable) {
        // Keys the cache first by position and then by image path, so one row can hold several
        // images; a picture set fills up to three. Example: addCache(3, "a.jpg", d) with no entry
        // for 3 creates the map {a.jpg -> soft ref to d} under 3, and a second call for 3 adds to
        // that same map. The soft reference lets the garbage collector drop a drawable under
        // memory pressure.
        HashMap<String, SoftReference<Drawable>> imageMap;
        if (mImageCache.containsKey(position)) {
            imageMap = mImageCache.get(position);
        } else {
            imageMap = new HashMap<String, SoftReference<Drawable>>();
        }
        //添加到图片缓存
        imageMap.put(key, new SoftReference<Drawable>(drawable));
        // Putting the map back stores a newly created map and has no effect for an existing one.
        mImageCache.put(position, imageMap);
    }

    /**
     * 顶部图片adapter
     */
    public class ViewPagerAdapter extends PagerAdapter {

        /**
         * Pages fully built by getHeaderView, one ImageView per top topic. The adapter only
         * attaches and detaches them and never creates views.
         */
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Detaches the page at position from the pager. The view stays in views, so
         * instantiateItem can attach it again later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            // A null page list gives an empty pager.
            return (views != null) ? views.size() : 0;
        }

        /**
         * Attaches the prebuilt page and returns the view itself as the page key, which is why
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * adapter
     */
    class NewsAdapter extends BaseAdapter {

        /** 标题图片异步读取 */
        private OnImageLoadListener<HeadViewHolder> topicImageLoadListener =
                new OnImageLoadListener<HeadViewHolder>() {

                    // t is the page index given to the header loader. The drawable is cached under
                    // that index with the holder's current picKey and set on that page. A reply is
                    // skipped when the holder, its page list or that page is null.
                    @Override
                    public void onImageLoad(Integer t, Drawable drawable, HeadViewHolder vh) {
                        if (vh != null && vh.views != null && vh.views.get(t) != null) {
                            // 添加到图片缓存
                            addCache(t, vh.picKey, drawable);
                            vh.views.get(t).setBackgroundDrawable(drawable);
                        }

                    }

                    // A failed load shows the default news icon on that page.
                    @Override
                    public void onError(Integer t, HeadViewHolder vh) {
                        if (vh != null && vh.views != null && vh.views.get(t) != null) {
                            vh.views.get(t).setBackgroundResource(R.drawable.newsdefaulticon);
                        }

                    }
                };

        /** 图片异步读取 */
        private OnImageLoadListener<ViewHolder> imageLoadListener =
                new OnImageLoadListener<ViewHolder>() {

                    // Serves ordinary and survey row pictures. It caches the result under the row
                    // position with the row's single key and sets it on vh.iv.
                    @Override
                    public void onImageLoad(Integer t, Drawable drawable, ViewHolder vh) {
                        if (vh != null && vh.iv != null) {
                            addCache(t, vh.picKeys[0], drawable);
                            vh.iv.setBackgroundDrawable(drawable);
                        }

                    }

                    @Override
                    public void onError(Integer t, ViewHolder vh) {
                        if (vh != null && vh.iv != null) {
                            vh.iv.setBackgroundResource(R.drawable.newsdefaulticon);
                        }

                    }
                };

        /** 图集 图片1 ListView 渲染时图片异步读取 */
        private OnImageLoadListener<ViewHolder> image01LoadListener =
                new OnImageLoadListener<ViewHolder>() {

                    // Fills slot 1 of a picture-set row. The two listeners below do the same for
                    // slots 2 and 3, and each pairs its image view with the same index in picKeys.
                    @Override
                    public void onImageLoad(Integer t, Drawable drawable, ViewHolder vh) {
                        if (vh != null && vh.Image01 != null) {
                            addCache(t, vh.picKeys[0], drawable);
                            vh.Image01.setBackgroundDrawable(drawable);
                        }

                    }

                    @Override
                    public void onError(Integer t, ViewHolder vh) {
                        if (vh != null && vh.Image01 != null) {
                            vh.Image01.setBackgroundResource(R.drawable.newsdefaulticon);
                        }

                    }
                };

        /** 图集 图片2 ListView 渲染时图片异步读取 */
        private OnImageLoadListener<ViewHolder> image02LoadListener =
                new OnImageLoadListener<ViewHolder>() {

                    @Override
                    public void onImageLoad(Integer t, Drawable drawable, ViewHolder vh) {
                        if (vh != null && vh.Image02 != null) {
                            addCache(t, vh.picKeys[1], drawable);
                            vh.Image02.setBackgroundDrawable(drawable);
                        }

                    }

                    @Override
                    public void onError(Integer t, ViewHolder vh) {
                        if (vh != null && vh.Image02 != null) {
                            vh.Image02.setBackgroundResource(R.drawable.newsdefaulticon);
                        }

                    }
                };

        /** 图集 图片3 ListView 渲染时图片异步读取 */
        private OnImageLoadListener<ViewHolder> image03LoadListener =
                new OnImageLoadListener<ViewHolder>() {

                    @Override
                    public void onImageLoad(Integer t, Drawable drawable, ViewHolder vh) {
                        if (vh != null && vh.Image03 != null) {
                            addCache(t, vh.picKeys[2], drawable);
                            vh.Image03.setBackgroundDrawable(drawable);
                        }

                    }

                    @Override
                    public void onError(Integer t, ViewHolder vh) {
                        if (vh != null && vh.Image03 != null) {
                            vh.Image03.setBackgroundResource(R.drawable.newsdefaulticon);
                        }

                    }
                };

        /**
         * Indexed by image slot: 0 fills Image01, 1 fills Image02 and 2 fills Image03.
         * getContentView relies on this order matching getPicImageView and picKeys.
         */
        private OnImageLoadListener[] picNewsListener = {image01LoadListener, image02LoadListener, image03LoadListener};

        /** 图片异步读取封装类 */
        private SyncImageLoader<ViewHolder> mSyncImageLoader =
                new SyncImageLoader<ViewHolder>();


        /** 头图片异步读取封装类 */
        private SyncImageLoader<HeadViewHolder> mSyncHeaderImageLoader =
                new SyncImageLoader<HeadViewHolder>();

        public NewsAdapter() {}

        @Override
        public int getCount() {
            // Counts only data rows. The list view adds the header itself, which is why click
            // positions are shifted by the header count.
            return mNewsEntityList == null ? 0 : mNewsEntityList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read directly from mNewsEntityList by index, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each draw of row 0 refreshes the header through getHeaderView. In survey mode its
            // click handlers are set again; for news columns it is rebuilt only when
            // mIsDataChanged is set, and otherwise its dots and title go back to the first topic.
            if (position == 0) {
                // 刷新头视图
                mAdapter.getHeaderView();
            }
            return getContentView(position, convertView);
        }

        /**
         * Sets every dot to the plain indicator, then sets the dot at index to the focused one.
         * index must be below the number of dots, which equals the topic count when the header was
         * built.
         */
        private void draw_Point(ArrayList<ImageView> imageViews, int index) { // 描绘点
            final int size = imageViews.size();
            for (int i = 0; i < size; i++) {
                imageViews.get(i).setImageResource(R.drawable.indicator); // 非焦点图
            }
            imageViews.get(index).setImageResource(R.drawable.indicator_focused); // 焦点图
        }

        /**
         * Shows the title of the topic at index. An index past the end of the current topic list
         * leaves the old title in place.
         */
        private void draw_Text(TextView titleView, int index) {
            if (mNewsTopicList != null && mNewsTopicList.size() > index) {
                titleView.setText(mNewsTopicList.get(index).NewsTitle);
            }
        }

        /** 显示选择列表dialog */
        private void showListDialog(final int titleId, final ArrayList<SurveyEntity> list) {
            // Lists each option's KeyName. Choosing one stores its KeyValue as the sort value when
            // titleId is the sort title, and as the filter value for any other title, then reloads
            // from page 1 with both current values. Example: picking the second sort option sets
            // mSortType to list.get(1).KeyValue and requests page 1.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String[] textList = new String[list.size()];
            int index = 0;
            for (SurveyEntity entity : list) {
                textList[index++] = entity.KeyName;
            }
            builder.setTitle(getString(titleId)).setItems(textList, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (titleId == R.string.news_survey_sort) {
                        mSortType = list.get(which).KeyValue;
                    } else {
                        mFilterType = list.get(which).KeyValue;
                    }
                    //设置默认页
                    mScreenCount = 1;
                    getSurveyDataWithCondition(mScreenCount, mSortType, mFilterType);
                }
            }).show();
        }

        /** 获取头显示 */
        private View getHeaderView() {
            // Returns the list header for the current mode, creating it or reusing it, and
            // attaches it to mListView itself; callers here ignore the return value. Survey mode
            // always has a header with sort and filter buttons. News mode returns null before the
            // topic list has loaded, takes the header off when the list is empty, and otherwise
            // builds a pager of top pictures.
            HeadViewHolder vHolder;
            if (mIsSurvey) {
                // A new header is inflated on first use or after a load has set mIsDataChanged;
                // otherwise the holder stored in the view's tag is reused.
                if (mHeaderView == null
                                || mIsDataChanged) {
                    vHolder = new HeadViewHolder();
                    mHeaderView = LayoutInflater.from(mActivity).inflate(
                                    R.layout.opinion_survey_tab, null);
                    vHolder.sortView =
                                    (TextView) mHeaderView
                                                    .findViewById(R.id.tv_opinion_survey_tab_sort);
                    vHolder.filterView =
                                    (TextView) mHeaderView
                                                    .findViewById(R.id.tv_opinion_survey_tab_filter);
                    mHeaderView.setTag(vHolder);
                    //如果没有头视图就加头视图
                    if (mListView.getHeaderViewsCount() == 0) {
                        // Added only when the list has no header yet, so the list never holds two
                        // headers. It is not selectable, so the list never hands a tap or key
                        // press on it to the row click handler.
                        mListView.addHeaderView(mHeaderView, null, false);
                    }
                } else {
                    vHolder = (HeadViewHolder) mHeaderView.getTag();
                }
                // The click handlers are set again on every call, whether or not the header is
                // new. Each opens the choice dialog with the option list fetched in onCreate.
                vHolder.sortView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showListDialog(R.string.news_survey_sort, mSortArray);
                    }
                });
                vHolder.filterView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showListDialog(R.string.news_survey_filter, mFilterArray);
                    }
                });
                return mHeaderView;

            } else {
                if (mNewsTopicList != null) {
                    // 头图片集合
                    final int topicSize = mNewsTopicList.size();
                    // No topics means no header is built, and the current one is taken off the
                    // list, since its pages read the topic list.
                    if (topicSize == 0) {
                        mListView.removeHeaderView(mHeaderView);
                        return null;
                    }
                    // 是否需要重新构造
                    if (mHeaderView == null
                                    || mIsDataChanged) {
                        // 构造结构
                        // 加载头布局文件
                        vHolder = new HeadViewHolder();
                        // 换下旧的头视图，下面加上新的
                        mListView.removeHeaderView(mHeaderView);
                        // The old header has just been removed, so the header count drops to zero
                        // and the check below attaches this new layout.
                        mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.head_image, null);
                        vHolder.imageViews = new ArrayList<ImageView>();
                        vHolder.ivPagerView = (ViewPager) mHeaderView.findViewById(R.id.viewpager);
                        vHolder.ll_point = (LinearLayout) mHeaderView.findViewById(R.id.ll_point);
                        vHolder.titleView = (TextView) mHeaderView.findViewById(R.id.txt_SearchText);
                        vHolder.views = new ArrayList<View>();
                        mHeaderView.setTag(vHolder);
                        // 如果没有头视图就加头视图
                        if (mListView.getHeaderViewsCount() == 0) {
                            mListView.addHeaderView(mHeaderView, null, false);
                        }
                        // A page change moves the focused dot and the title to the new page and
                        // shows its picture, from the cache or from the header loader. The loader
                        // reports back to topicImageLoadListener with the page index.
                        vHolder.ivPagerView.setOnPageChangeListener(new OnPageChangeListener() {

                            @Override
                            public void onPageSelected(int position) {
                                draw_Point(vHolder.imageViews, position);
                                draw_Text(vHolder.titleView, position);
                                vHolder.picKey = mNewsTopicList.get(position).NewsImgPath;
                                // 先从缓存中取图片
                                boolean isLoad = loadImage(vHolder.views.get(position), vHolder.picKey, -1);
                                // 没有取到图片，异步处理图片
                                if (!isLoad) {
                                    mSyncHeaderImageLoader.loadImage(mActivity, position,
                                                    vHolder, vHolder.picKey, topicImageLoadListener);
                                }
                            }

                            @Override
                            public void onPageScrolled(int arg0, float arg1, int arg2) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int arg0) {

                            }
                        });
                        // Each topic gets one page and one indicator dot, so views, imageViews and
                        // the topic list share indices. Example: three topics give pages 0 to 2
                        // and dots 0 to 2, and tapping page 1 opens topic 1.
                        for (int i = 0; i < topicSize; i++) {
                            // indexId copies i for the click handler, which opens the detail
                            // screen with NewsType "1", the topic's id and the whole topic as
                            // JSON.
                            final int indexId = i;
                            // 实例化Imagview
                            ImageView imageView = new ImageView(mActivity);
                            imageView.setScaleType(ScaleType.FIT_XY);
                            imageView.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // 打开新闻内容页面
                                    Intent newsIntent =
                                                    new Intent(mActivity, NewsViewActivity.class);
                                    newsIntent.putExtra("NewsType",
                                                    "1");
                                    newsIntent.putExtra("NewsModelType", mNewActivityType);
                                    newsIntent.putExtra("NewsOid",
                                                    mNewsTopicList.get(indexId).NewsId); // 此处为顶部滚动图对应的Oid
                                    // 将新闻实体转为json传递到新闻内容界面
                                    newsIntent.putExtra("TopicNews", JsonHelper.toJSON(mNewsTopicList.get(indexId)));
                                    startActivity(newsIntent);
                                }
                            });
                            vHolder.views.add(imageView);
                            // 指示点
                            ImageView imageView1 = new ImageView(mActivity);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                            new ViewGroup.LayoutParams(
                                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                            // Adds a 10-pixel margin on each side of a dot; LayoutParams margins
                            // are in pixels, not dp.
                            layoutParams.leftMargin = 10;
                            layoutParams.rightMargin = 10;
                            // Dots go into the ll_point of the newly inflated header, so a rebuild
                            // starts with no old dots.
                            vHolder.ll_point.addView(imageView1, layoutParams);
                            // 图片集合索引
                            vHolder.imageViews.add(imageView1);
                        }
                        // The pager gets its adapter only after every page exists, because
                        // ViewPagerAdapter reports the list size as its page count.
                        vHolder.ivPagerView.setAdapter(new ViewPagerAdapter(vHolder.views));

                    } else {
                        vHolder = (HeadViewHolder) mHeaderView.getTag();
                    }

                    // 设置默认选择项
                    draw_Point(vHolder.imageViews, 0);
                    draw_Text(vHolder.titleView, 0);
                    // picKey must be set before the loader starts, because topicImageLoadListener
                    // caches the result under vh.picKey.
                    vHolder.picKey = mNewsTopicList.get(0).NewsImgPath;
                    // 防止回收图片
                    synchronized (mImageCache) {
                        // 先从缓存中取图片
                        boolean isLoad = loadImage(vHolder.views.get(0), vHolder.picKey, -1);
                        // 没有取到图片，异步处理图片
                        if (!isLoad) {
                            mSyncHeaderImageLoader.loadImage(mActivity, 0, vHolder, vHolder.picKey, topicImageLoadListener);
                        }
                    }
                    // Clearing the flag makes later calls, such as each redraw of row 0, reuse
                    // this header until the next load sets the flag again.
                    mIsDataChanged = false;
                    return mHeaderView;
                } else {
                    return null;
                }
            }
        }

        /** 获取内容页 */
        private View getContentView(int position, View convertView) {
            // 创建展示子View
            ViewHolder holder = null;
            // Reuses a recycled row only when its holder was built for the same NewsType, since
            // each type shows a different sub-layout and fills different holder fields; otherwise
            // a new row is inflated. Any exception inside is printed, and the view passed in is
            // returned unchanged.
            try {
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                }

                NewsEntity model = mNewsEntityList.get(position);
                // Example: a recycled row built for type "4" that is offered for a type "1" item
                // fails this check, so a new row with the common layout is inflated.
                if (convertView == null || !holder.NewsType.equals(model.NewsType)) {
                    holder = new ViewHolder();

                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.newsitemadapter, null);
                    RelativeLayout commonNewsLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
                    LinearLayout picNewsLayout = (LinearLayout) convertView.findViewById(R.id.picNewsView);
                    RelativeLayout popularizeNewsLayout = (RelativeLayout) convertView.findViewById(R.id.popularizeNewsItem);
                    RelativeLayout surveyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_opinion_survey_item);
                    // One inflated layout holds all four row forms; exactly one is made visible,
                    // and only its views go into the holder. Survey mode takes priority over
                    // NewsType, and the common layout covers every type other than "4", "6" and
                    // "8".
                    if (mIsSurvey) {
                        holder.iv = (ImageView) surveyLayout.findViewById(R.id.iv_opinion_survey_pic);
                        holder.picTitle = (TextView) surveyLayout.findViewById(R.id.tv_opinion_survey_pic_title);

                        holder.surveyImageLayout = (RelativeLayout) surveyLayout.findViewById(R.id.rl_opinion_survey_image);
                        holder.surveyTextLayout = (RelativeLayout) surveyLayout.findViewById(R.id.rl_opinion_survey_text);

                        holder.sItemTitle = (TextView) surveyLayout.findViewById(R.id.tv_opinion_survey_title);
                        holder.dissatisfiedView = (TextView) surveyLayout.findViewById(R.id.tv_opinion_survey_dissatisfied);
                        holder.genericView = (TextView) surveyLayout.findViewById(R.id.tv_opinion_survey_generic);
                        holder.satisfiedView = (TextView) surveyLayout.findViewById(R.id.tv_opinion_survey_satisfied);
                        commonNewsLayout.setVisibility(View.GONE);
                        picNewsLayout.setVisibility(View.GONE);
                        popularizeNewsLayout.setVisibility(View.GONE);
                        surveyLayout.setVisibility(View.VISIBLE);
                    } else if (model.NewsType.equals("4")) {
                        holder.Image01 = (ImageView) picNewsLayout.findViewById(R.id.img01);
                        holder.Image02 = (ImageView) picNewsLayout.findViewById(R.id.img02);
                        holder.Image03 = (ImageView) picNewsLayout.findViewById(R.id.img03);
                        holder.sItemTitle = (TextView) picNewsLayout.findViewById(R.id.sItemTitle);
                        holder.textTime = (TextView) picNewsLayout.findViewById(R.id.textTime);
                        commonNewsLayout.setVisibility(View.GONE);
                        picNewsLayout.setVisibility(View.VISIBLE);
                        popularizeNewsLayout.setVisibility(View.GONE);
                        surveyLayout.setVisibility(View.GONE);

                    } else if (model.NewsType.equals("6")
                                    || model.NewsType.equals("8")) {
                        holder.iv = (ImageView) popularizeNewsLayout.findViewById(R.id.sItemIcon);
                        holder.sItemTitle = (TextView) popularizeNewsLayout.findViewById(R.id.sItemTitle);
                        holder.textTime = (TextView) popularizeNewsLayout.findViewById(R.id.textTime);
                        holder.textNewsType = (TextView) popularizeNewsLayout.findViewById(R.id.textNewsType);
                        commonNewsLayout.setVisibility(View.GONE);
                        picNewsLayout.setVisibility(View.GONE);
                        popularizeNewsLayout.setVisibility(View.VISIBLE);
                        surveyLayout.setVisibility(View.GONE);
                    } else {
                        holder.iv = (ImageView) convertView.findViewById(R.id.sItemIcon);
                        holder.sItemInfo = (TextView) convertView.findViewById(R.id.sItemInfo);
                        holder.sItemTitle = (TextView) convertView.findViewById(R.id.sItemTitle);
                        holder.textTime = (TextView) convertView.findViewById(R.id.textTime);
                        // 新闻类型表示
                        holder.textNewsType = (TextView) convertView.findViewById(R.id.textNewsType);
                        commonNewsLayout.setVisibility(View.VISIBLE);
                        popularizeNewsLayout.setVisibility(View.GONE);
                        picNewsLayout.setVisibility(View.GONE);
                        surveyLayout.setVisibility(View.GONE);
                    }
                    // These three fields are refreshed on both paths, so the click listener reads
                    // this row's id and type even from a reused view.
                    holder.NewsType = model.NewsType;
                    holder.NewsOid = model.NewsId;
                    holder.IsCanSay = model.IsCanSay;
                    convertView.setTag(holder);
                } else {
                    holder.NewsType = model.NewsType;
                    holder.NewsOid = model.NewsId;
                    holder.IsCanSay = model.IsCanSay;
                }

                holder.sItemTitle.setText(model.NewsTitle);

                if (mIsSurvey) {
                    // Survey items with IncludeVideo 2 and an image path show the picture layout.
                    // The rest show three text fields filled from NewsFrom, NewsImages and
                    // NewsTopContent, the same fields that onActivityResult overwrites.
                    if (model.IncludeVideo == 2 && model.NewsImgPath != null) {
                        holder.surveyImageLayout.setVisibility(View.VISIBLE);
                        holder.surveyTextLayout.setVisibility(View.GONE);
                        holder.picTitle.setText(model.NewsTitle);
                        // picKeys is set before the load so imageLoadListener caches the result
                        // under this path.
                        holder.picKeys = new String[]{model.NewsImgPath};
                        // 先从缓存中取图片
                        boolean isLoad = loadImage(holder.iv, model.NewsImgPath, -1);
                        // 没有取到图片，异步处理图片
                        if (!isLoad) {
                            mSyncImageLoader.loadImage(mActivity, position, holder, model.NewsImgPath, imageLoadListener);
                        }

                    } else {
                        holder.surveyImageLayout.setVisibility(View.GONE);
                        holder.surveyTextLayout.setVisibility(View.VISIBLE);
                        holder.dissatisfiedView.setText(model.NewsFrom);
                        holder.genericView.setText(model.NewsImages);
                        holder.satisfiedView.setText(model.NewsTopContent);
                    }
                } else {
                    // 带时间显示
                    holder.textTime.setText(NewsActivity.getTimeText(mActivity, model.NewsPubTime));
                    // 是否显示时间
                    if (mIsShowTime) {
                        holder.textTime.setVisibility(View.VISIBLE);
                    } else {
                        holder.textTime.setVisibility(View.GONE);
                    }

                    // 图集类型新闻
                    if ("4".equals(model.NewsType)) {
                        int length;
                        // NewsImages holds comma-separated paths; "a.jpg,b.jpg,c.jpg" gives three
                        // keys. At most three are expected, one per image slot; none without NewsImages.
                        holder.picKeys = model.NewsImages == null ? new String[0] : model.NewsImages.split(",");
                        length = holder.picKeys.length;
                        // imageViews[i] and picNewsListener[i] pair the i-th key with the i-th
                        // image slot, and the loop runs once per key.
                        ImageView[] imageViews = getPicImageView(holder);
                        for (int i = 0; i < length; i++) {
                            // 防止回收图片
                            synchronized (mImageCache) {
                                // 先从缓存中取图片
                                boolean isLoad = loadImage(imageViews[i], holder.picKeys[i], -1);
                                // 没有取到图片，异步处理图片
                                if (!isLoad) {
                                    mSyncImageLoader.loadImage(mActivity, position, holder, holder.picKeys[i],
                                                    picNewsListener[i]);
                                }
                            }
                        }
                    } else {
                        // 非图集新闻，处理图片
                        if (mBizglobal.getSystemConfig() != null
                                        && mBizglobal.getSystemConfig().IsShowPic.equals("1")) {
                            // A picture shows only when the system config exists with IsShowPic
                            // "1" and the path is longer than 55 characters. Otherwise the icon is
                            // hidden, so a reused row keeps no picture from its previous item.
                            if (model.NewsImgPath != null && model.NewsImgPath.length() > 55) {
                                holder.iv.setVisibility(View.VISIBLE);
                                holder.picKeys = new String[]{model.NewsImgPath};
                                int length = holder.picKeys.length;
                                for (int i = 0; i < length; i++) {
                                    // 先从缓存中取图片
                                    boolean isLoad = loadImage(holder.iv, holder.picKeys[i], -1);

                                    // 没有取到图片，异步处理图片
                                    if (!isLoad) {
                                        mSyncImageLoader.loadImage(mActivity, position, holder, holder.picKeys[i], imageLoadListener);
                                    }
                                }
                            } else {
                                holder.iv.setVisibility(View.GONE);
                            }
                        } else {
                            holder.iv.setVisibility(View.GONE);
                        }

                        // 新闻简介
                        if (!model.NewsType.equals("6")
                                        && !model.NewsType.equals("8")) {
                            // Popularize and vote rows use a holder without sItemInfo, so the
                            // summary is set only for other types.
                            holder.sItemInfo.setText(model.NewsTopContent);
                        }

                        // 显示新闻类型标签
                        if (model.NewsType.equals("1")
                                        && model.IncludeVideo == 1) {
                            holder.textNewsType.setVisibility(View.VISIBLE);
                            holder.textNewsType.setText(R.string.news_type_vedio);
                            holder.textNewsType.setTextColor(getResources().getColor(R.color.frame_green));
                            holder.textNewsType.setBackgroundResource(R.drawable.corner_frame_green);
                        } else if (model.NewsType.equals("2")) {
                            holder.textNewsType.setVisibility(View.VISIBLE);
                            holder.textNewsType.setText(R.string.news_type_special);
                            holder.textNewsType.setTextColor(getResources().getColor(R.color.frame_blue));
                            holder.textNewsType.setBackgroundResource(R.drawable.corner_frame_blue);
                        } else if (model.NewsType.equals("6")) {
                            holder.textNewsType.setVisibility(View.VISIBLE);
                            holder.textNewsType.setText(R.string.news_type_popularize);
                            holder.textNewsType.setTextColor(getResources().getColor(R.color.frame_red));
                            holder.textNewsType.setBackgroundResource(R.drawable.corner_frame_red);
                        } else if (model.NewsType.equals("8")) {
                            holder.textNewsType.setVisibility(View.VISIBLE);
                            holder.textNewsType.setText(R.string.news_type_vote);
                            holder.textNewsType.setTextColor(getResources().getColor(R.color.frame_red));
                            holder.textNewsType.setBackgroundResource(R.drawable.corner_frame_red);
                        } else {
                            // Any other case, including type "1" without video, hides the label,
                            // so a reused row loses a label it showed before.
                            holder.textNewsType.setVisibility(View.GONE);
                        }
                    }
                }
                // item view 类型
                holder.vType = 2;
                // 屏幕宽度大于1000时，设置字体大小
                if (mScreenWidth > 1000) {
                    // Widths over 1000, as passed in the arguments, get fixed title and summary
                    // sizes of 15 and 12 sp.
                    holder.sItemTitle.setTextSize(15);
                    holder.sItemInfo.setTextSize(12);
                }
                return convertView;
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the view passed in is returned unchanged, which is null when the
                // list offered no recycled row.
                return convertView;
            }
        }

        private ImageView[] getPicImageView(ViewHolder vh) {
            // The slot order Image01, Image02, Image03 matches the indices of picKeys and
            // picNewsListener; slots not set in the holder are null.
            return new ImageView[]{vh.Image01, vh.Image02, vh.Image03};
        }

    }

    /**
     * Applies the result of a survey detail opened from the list. The extra is a comma-separated
     * string, and its first three parts replace NewsTopContent, NewsImages and NewsFrom of the
     * entity at mSelectPosition. Example: "12,5,3" sets NewsTopContent "12", NewsImages "5" and
     * NewsFrom "3", which getContentView shows in the satisfied, generic and dissatisfied fields.
     * Other request codes and result codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TYPE_VOTE) {
                if (data != null) {
                    String dataStr = data.getStringExtra(EXTRA_DATA);
                    NewsEntity entity = mNewsEntityList.get(mSelectPosition);
                    String[] dataArray = dataStr.split(",");
                    entity.NewsTopContent = dataArray[0];
                    entity.NewsImages = dataArray[1];
                    entity.NewsFrom = dataArray[2];
                    mAdapter.notifyDataSetChanged();
                    mPullDownView.notifyDidLoadMore(mNewsEntityList.isEmpty());
                }
            }
        }
    }

}
