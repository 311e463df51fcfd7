package com.solrovel.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.entity.NewsModel;
import com.solrovel.helper.ResultEntity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

// 新闻类测试共用：替身服务器、等待异步请求、像启动页那样缓存新闻栏目
public final class NewsTestSupport {
    static {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static final String HEADLINES = "A1000000-0000-0000-0000-000000000001";

    private NewsTestSupport() {
    }

    /** The app, with the stand-in server running. */
    public static BizGlobal app() {
        return (BizGlobal) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (network replies arrive on it). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The news rows of a list, without the headers and footers around them. */
    static int dataRows(ListView rows) {
        return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /** A finished pull gesture: the list's refresh listener runs in that mode. */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshBase<?> list, PullToRefreshBase.Mode mode) throws Exception {
        Field current = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
        current.setAccessible(true);
        current.set(list, mode);
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<View>) listener.get(list)).onRefresh((PullToRefreshBase<View>) list);
    }

    /** Keeps the server's news columns in the local DB, as WelcomeActivity.requestNewsData does. */
    public static void loadColumns() throws Exception {
        final Context ctx = RuntimeEnvironment.getApplication();
        final boolean[] done = new boolean[1];
        ConnectHelper.getInstance(ctx).requestData(BizNews.GetNewsModelCmd(ctx), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                ResultEntity entity = ConnectHelper.getInstance(ctx).getData(body, ResultEntity.class);
                try {
                    if (!TextUtils.isEmpty(entity.ResultList)) {
                        ArrayList<NewsModel> datas = ConnectHelper.getInstance(ctx).getData(
                                SymmetricMethod.decryptString(entity.ResultList), new TypeToken<ArrayList<NewsModel>>() {
                                }.getType());
                        BizNews.SaveNewsModel(datas, ctx, entity.ResultStr);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                done[0] = true;
            }

            @Override
            public void onFailure(ResponseFailure failure) {
                throw new AssertionError(failure.getFailureDesc());
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }
}
