/*
 * Shows an advert background with a skip label that counts down and then opens MainActivity.
 * Meanwhile it auto-logs the user in when the config allows, fetches the background image and its
 * tap target, caches the news and government column lists, and starts helper services. onCreate
 * finds the background view first, because bindView and loadBackgroundPic use it; initView then
 * starts a one-second Timer whose task updates the label and navigates at zero. The countdown
 * reaching zero, a tap on skip, or a confirmed Back dialog each cancel the shared timer. Network
 * replies arrive through ResponseCallback and are parsed with ConnectHelper.
 */
package com.zaldanex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.DownAdService;
import com.solrovel.RootTimerService;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.biz.BizZW;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.main.MainActivity;
import com.solrovel.main.RecommendWebActivity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.ConvertUtils;
import com.solrovel.view.SimpleToast;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告界面
 */
public class WelcomeActivity extends BasePresenterActivity {

    private ImageView mBackgroundView = null;
    /**
     * Shared by initView, the timer task and the exit dialog; a cancelled java.util.Timer cannot
     * be scheduled again.
     */
    Timer timer = new Timer();
    /**
     * Seconds left on the skip label; the task decrements it before showing it, so the label reads
     * 3, 2, 1 after the initial 4.
     */
    int second = 4;
    private TextView tvSecondName;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * The welcome drawable is shown while loading, for an empty URL and on failure, so the screen
     * never lacks a background.
     */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.bg_welcome)
            .showImageForEmptyUri(R.drawable.bg_welcome)
            .showImageOnFail(R.drawable.bg_welcome)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        // Must be found before bindView, which loads the image into it and sets its tap handlers.
        mBackgroundView = (ImageView) findViewById(R.id.iv_welcome_background);

        bindView();
        initView();
        requestNewsData();
        requestGovernmentData();
        startService();
    }

    @Override
    protected void initActionBar() {
    }

    @Override
    protected void initView() {
        tvSecondName = (TextView) findViewById(R.id.tvSecondName);
        tvSecondName.setText("跳过 " + second + "s");
        // The first run fires at once, so with second = 4 the label drops to 3 immediately and
        // reaches 0 on the fourth run, about 3000 ms later, when MainActivity opens.
        timer.schedule(task, 0, 1000);
        tvSecondName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the countdown before leaving, so no later tick starts MainActivity a
                // second time.
                timer.cancel();
                startActivity(mActivity, MainActivity.class, MainActivity.getBundle(0));
                finish();
            }
        });
    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {

            // Ticks arrive on the Timer's own thread, while the label update and navigation have
            // to run on the UI thread.
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    second--;
                    tvSecondName.setText("跳过 " + second + "s");
                    // second reaches 0 only once, because it starts at 4, drops by one per tick,
                    // and the timer is cancelled at that point.
                    if (second == 0) {
                        timer.cancel();
                        startActivity(mActivity, MainActivity.class, MainActivity.getBundle(0));
                        finish();
                    }

                }
            });
        }
    };

    /**
     * Shows the cached config's Ext1 image at once, tries auto-login, then asks the server for a
     * background that may replace it.
     */
    @Override
    protected void bindView() {

        // 背景图片
        mImageLoader.displayImage(mBizGlobal.getSystemConfig().Ext1, mBackgroundView, mImageOptions);
        login(BizUser.GetUserInfo(mActivity));
        loadBackgroundPic();
    }

    /**
     * 开启自动登录且已注册时自动登录
     */
    private void login(UserInfo userInfo) {
        // Runs only when ConvertUtils treats both isAutoLog and IsReg as true; otherwise nothing
        // changes. A null userInfo fails inside the try and is shown as a toast of the exception
        // message.
        if (ConvertUtils.isTrue(mBizGlobal.getSystemConfig().isAutoLog) && ConvertUtils.isTrue(mBizGlobal.getSystemConfig().IsReg)) {
            try {
                // IsCanSay and UserState are set to "1" before saving, so the saved copy carries
                // both; the config is re-read only after SetUserReged and SetAutoLog have written
                // their flags.
                userInfo.IsCanSay = "1";
                userInfo.UserState = "1";
                //保存到本地
                BizUser.SaveUserInfo(mActivity, userInfo);
                //设置当前用户已经注册
                BizSystem.SetUserReged(mActivity);
                //设置当前用户已经登录未退出状态
                BizSystem.SetAutoLog(mActivity, "1");
                //刷新系统信息
                mBizGlobal.setSystemConfig(new BizSystem().GetSystemConfig(mActivity));
                //设置当前登录用户
                mBizGlobal.setUserOid(userInfo.UserId);
                // Set last, after the user id and the refreshed config.
                mBizGlobal.setIsLogin(true);

            } catch (Exception e) {
                SimpleToast.showToast(mActivity, e.getMessage());
            }
        }

    }

    /**
     * 加载背景图片
     */
    private void loadBackgroundPic() {
        // ResultStr is a comma-separated list: the image URL first, then an optional promo value,
        // tab id or fourth link; what a tap does depends on the exact item count.
        mConnectHelper.requestData(BizSystem.GetSystemBgCmd(mActivity), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
                if (entity != null && !TextUtils.isEmpty(entity.ResultStr)) {
                    // String.split drops trailing empty items, so "img.png,," gives one item and
                    // no tap action, while "img.png,,tab7" gives three items and a tap opens
                    // MainActivity on tab7.
                    final String[] array = entity.ResultStr.split(",");
                    String imageURL="";
                   if(array.length>=1){
                       imageURL=array[0];
                       // Applies only to exactly two items with a non-blank second value, which is
                       // passed to RecommendWebActivity.
                       if (array.length == 2 && !TextUtils.isEmpty(array[1].trim())) {
                           mBackgroundView.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   //推广业务
                                   startActivity(mActivity, RecommendWebActivity.class, RecommendWebActivity.getBundle(array[1]));
                               }
                           });
                       }
                       //三个后，点背景图片进入App对应Tab页
                       if (array.length == 3 && !TextUtils.isEmpty(array[2].trim())) {
                           // With three items only the third counts; the second is ignored.
                           mBackgroundView.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   //推广到APP其他Tab页
                                   Bundle bd = MainActivity.getBundle(0);
                                   bd.putString("TabOid", array[2].trim());
                                   startActivity(mActivity, MainActivity.class, bd);
                               }
                           });
                       }
                       //四个后，点背景图片进入Url地址
                       if (array.length == 4){
                           //打开跳转页
                           mBackgroundView.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   // With exactly four items a tap opens the fourth value through
                                   // a VIEW intent, and items two and three are ignored; five or
                                   // more items get no tap action.
                                   Intent intent = new Intent();
                                   intent.setAction("android.intent.action.VIEW");
                                   Uri content_url = Uri.parse(array[3]);
                                   intent.setData(content_url);
                                   startActivity(intent);
                               }
                           });
                       }
                   }else{
                       // Reached only when split returns no items, which happens when ResultStr is
                       // made of commas alone; the raw string is then used as the URL.
                       imageURL=entity.ResultStr;
                   }
                    // Replaces the Ext1 image shown in bindView, with the same fallback drawable
                    // if loading fails.
                    mImageLoader.displayImage(imageURL, mBackgroundView, mImageOptions);
                }
            }
        });
    }

    /**
     * 启动服务
     */
    private void startService() {
        // RootTimerService is started only when CmdHelper reports it as not running, while
        // DownAdService is started on every call.
        if (!CmdHelper.isServiceRunning(mActivity)) {// 判断服务是否启动
            // 启动系统设备信息的检测服务
            Intent rfIntent = new Intent(mActivity,
                    RootTimerService.class);
            // 启动系统设备信息的检测服务
            rfIntent.setAction("com.solrovel.RootTimerService");
            rfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(rfIntent); // 启动服务
        }
        //启动下载广告图片服务
        Intent rfIntentPush = new Intent(mActivity, DownAdService.class);
        rfIntentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(rfIntentPush);
    }

    /**
     * 请求新闻栏目信息，保存本地缓存
     */
    private void requestNewsData() {
        ConnectHelper.getInstance(mActivity).requestData(BizNews.GetNewsModelCmd(mActivity), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                ResultEntity entity = ConnectHelper.getInstance(mActivity).getData(body, ResultEntity.class);
                // Only a non-empty ResultList is decrypted and parsed into a NewsModel list, which
                // is saved together with ResultStr.
                if (entity != null && !TextUtils.isEmpty(entity.ResultList)) {
                    try {
                        ArrayList<NewsModel> datas = ConnectHelper.getInstance
                                (mActivity).getData(SymmetricMethod.decryptString(entity.ResultList), new TypeToken<ArrayList<NewsModel>>() {
                        }.getType());
                        BizNews.SaveNewsModel(datas, mActivity, entity.ResultStr);
                    } catch (Exception e) {
                        // Decrypt or parse failures are only printed, and nothing is saved.
                        e.printStackTrace();
                    }
                }
            }

            // Request failures are ignored, so the news cache is not refreshed this time.
            @Override
            public void onFailure(ResponseFailure failure) {

            }
        });
    }

    /**
     * 请求政务栏目信息，保存本地缓存
     */
    private void requestGovernmentData() {
        ConnectHelper.getInstance(mActivity).requestData(BizZW.GetZWModelCmd(mActivity), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                ResultEntity entity = ConnectHelper.getInstance(mActivity).getData(body, ResultEntity.class);
                // Same flow as the news request, for ZWModelEntity lists saved through BizZW.
                if (entity != null && !TextUtils.isEmpty(entity.ResultList)) {
                    try {
                        ArrayList<ZWModelEntity> datas = ConnectHelper.getInstance
                                (mActivity).getData(SymmetricMethod.decryptString(entity.ResultList), new TypeToken<ArrayList<ZWModelEntity>>() {
                        }.getType());
                        BizZW.SaveZWModel(datas, mActivity, entity.ResultStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Request failures are ignored here as well.
            @Override
            public void onFailure(ResponseFailure failure) {

            }
        });
    }

    @Override
    protected boolean handleBackPressed() {
        // The first listener only closes the dialog; the second also cancels the countdown before
        // finishing, otherwise the running timer would still open MainActivity after the user
        // chose to exit.
        AlertDialog dialog = DialogTool.CreateAlterDialog(mActivity, "确定要退出" + getResources().getString(R.string.app_name)
                        + "吗?", "信息提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,	int which) {
                        dialog.dismiss();
                        timer.cancel();
                        finish();
                    }
                }, "取消", "确定"
        );
        dialog.show();
        // Returns true on every call, once the dialog has been shown.
        return true;
    }

}
