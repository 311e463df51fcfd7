/*
 * Application object built once per process and read as shared state by screens and helpers
 * through getApplicationContext. onCreate starts the image loader, loads the stored system
 * configuration, picks a device identifier and reads the app version. Each step falls back instead
 * of failing start-up. Token, user id and login flag are plain get/set. Server addresses come from
 * ConnectHelper constants, and share() hands text and an optional local image to the system
 * chooser.
 */
package com.solrovel.biz;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.entity.SystemConfigEntity;
import com.solrovel.helper.CmdHelper;

/**
 * 应用全局信息：设备、版本、令牌、当前用户、系统配置和服务器地址。
 */
public class BizGlobal extends Application {
    private String mMachineIMEI;

    private String mAppVervionCode;

    private int mAppNo;

    private String mClienId;

    private String mTokenId;

    /**
     * Starts as empty rather than null, so it can go into requests and string concatenation before
     * any login.
     */
    private String mUserOid = "";

    private boolean mIsLogin = false;

    private SystemConfigEntity mSystemConfig;

    private String mFromInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first so the loader is ready before any adapter calls displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // 读取本地的系统配置（必要时创建数据库表）
        try {
            // Any failure, such as a missing table, leaves an empty SystemConfigEntity. After
            // onCreate the configuration is therefore non-null unless set to null later, and
            // CmdHelper reads AreaToken from it.
            mSystemConfig = new BizSystem().GetSystemConfig(this);
        } catch (Exception e) {
            Log.i("BizGlobal", "load system config: " + e);
            mSystemConfig = new SystemConfigEntity();
        }

        // 设备编号：IMEI，取不到时用ANDROID_ID
        try {
            // getDeviceId throws SecurityException without the phone-state permission and may
            // return null or empty on devices without telephony. Both cases fall through to
            // ANDROID_ID below.
            mMachineIMEI = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            Log.i("BizGlobal", "device id: " + e);
        }
        if (TextUtils.isEmpty(mMachineIMEI)) {
            mMachineIMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The client id starts equal to the device id; setClienId can replace it later.
        mClienId = mMachineIMEI;

        // If the package lookup fails, the version name stays null and the version number stays 0.
        try {
            mAppVervionCode = CmdHelper.getAppVersionName(this);
            mAppNo = CmdHelper.getAppVersionNo(this);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("BizGlobal", "version: " + e);
        }
    }

    public String getMachineIMEI() {
        return mMachineIMEI;
    }

    public void setMachineIMEI(String machineIMEI) {
        mMachineIMEI = machineIMEI;
    }

    // 应用版本名称
    public String getAppVervionCode() {
        return mAppVervionCode;
    }

    public void setAppVervionCode(String appVervionCode) {
        mAppVervionCode = appVervionCode;
    }

    // 应用版本号（升级比较用）
    public int getAppNo() {
        return mAppNo;
    }

    public void setAppNo(int appNo) {
        mAppNo = appNo;
    }

    public String getClienId() {
        return mClienId;
    }

    public void setClienId(String clienId) {
        mClienId = clienId;
    }

    public String getTokenId() {
        return mTokenId;
    }

    public void setTokenId(String tokenId) {
        mTokenId = tokenId;
    }

    // 当前登录用户的编号，未登录时为""
    public String getUserOid() {
        return mUserOid;
    }

    public void setUserOid(String userOid) {
        mUserOid = userOid;
    }

    public boolean getIsLogin() {
        return mIsLogin;
    }

    public void setIsLogin(boolean isLogin) {
        mIsLogin = isLogin;
    }

    public SystemConfigEntity getSystemConfig() {
        return mSystemConfig;
    }

    public void setSystemConfig(SystemConfigEntity systemConfig) {
        mSystemConfig = systemConfig;
    }

    // 启动来源
    public void setFromInfo(String fromInfo) {
        mFromInfo = fromInfo;
    }

    // 服务器地址（以“/”结尾）
    public String getServerIP() {
        return ConnectHelper.NORMAL_NEW_SERVICE;
    }

    // 应用下载地址
    public String getServerDownIP() {
        return ConnectHelper.NORMAL_NEW_SERVICE + "Down.aspx";
    }

    // 推送应答的命令服务地址
    public String getMobileServerIP() {
        return ConnectHelper.SERVICE_URL;
    }

    /**
     * 分享：标题、内容、本地图片(Uri)、网络图片地址和链接，由用户选择分享的应用。
     * 系统分享只能附带本地图片，网络图片不附带。
     */
    public void share(String title, String text, String imagePath, String imageUrl, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String content = text == null ? "" : text;
        // The link is appended only when the text does not already contain it. Example: text "Read
        // this" with url "U" becomes "Read this U"; text that already holds "U" is left unchanged.
        if (!TextUtils.isEmpty(url) && !content.contains(url)) {
            content += " " + url;
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (!TextUtils.isEmpty(imagePath)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
        } else {
            intent.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(intent, title);
        // Needed because startActivity runs on the application context, which has no task of its
        // own.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }
}
