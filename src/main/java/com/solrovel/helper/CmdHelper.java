/*
 * Sends commands to the server and turns replies into result objects; it also builds page
 * addresses and reads app and service facts. GetResult fills a command with the last network
 * location, device id, user id and app version. GetPushResult then stamps the area token, time and
 * MD5 signature, encrypts the JSON, posts it and decrypts the reply. parseResultList picks the
 * element type by command code. Network and parse failures come back as error results rather than
 * exceptions.
 */
package com.solrovel.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.solrovel.biz.BizGlobal;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.entity.MyTaskEntity;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class CmdHelper {
    private static final String TAG = "CmdHelper";

    /**
     * 同步发送命令（与ConnectHelper.requestByPost相同的签名、加密和发送方式）。
     * 不会返回null：网络或解析失败时resultEntity.isError为true、ResultStr为null；
     * 列表类命令的resultList是按命令解析好的列表（失败时为空列表），其它命令为null。
     */
    public static RealResultEntity GetResult(CmdEntity cmd, Context context) {
        // The application context must be a BizGlobal, or this cast throws.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        try {
            // Location is optional: a missing fix, a missing permission or any other failure
            // leaves lat and lng as the command had them.
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                cmd.lat = String.valueOf(location.getLatitude());
                cmd.lng = String.valueOf(location.getLongitude());
            }
        } catch (Exception e) {
            Log.i(TAG, "location: " + e);
        }
        cmd.DeviceId = bizglobal.getMachineIMEI();
        // ClientId is the user id here, empty before login, not the device-based client id kept by
        // BizGlobal.
        cmd.ClientId = bizglobal.getUserOid();
        try {
            cmd.ClientVersion = getAppVersionNo(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        RealResultEntity real = new RealResultEntity();
        // Uses the area token from the stored configuration, so BizGlobal.getSystemConfig must not
        // return null here.
        real.resultEntity = GetPushResult(bizglobal.getSystemConfig().AreaToken, cmd, ConnectHelper.SERVICE_URL);
        real.resultList = parseResultList(cmd.CmdCode, real.resultEntity);
        return real;
    }

    /**
     * 以给定的区域标识把命令发到serverUrl，返回解密后的结果；失败时isError为true。
     */
    public static ResultEntity GetPushResult(String areaToken, CmdEntity cmd, String serverUrl) {
        // The command is changed in place, so reusing one CmdEntity overwrites these fields on
        // each call.
        cmd.AreaToken = areaToken;
        cmd.ReqTime = SysTools.getSysDate();
        // The signature covers area token, device id, client id and request time, in that order; a
        // null part becomes the text "null" in the concatenation.
        cmd.ReqMd5 = MD5.getMD5(cmd.AreaToken + cmd.DeviceId + cmd.ClientId + cmd.ReqTime);
        ResultEntity result = null;
        try {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // The whole command travels as one encrypted form field named P, and the reply body is
            // decrypted before parsing.
            list.add(new BasicNameValuePair("P", SymmetricMethod.encryptString(JsonHelper.toJSON(cmd))));
            String body = SymmetricMethod.decryptString(InternetHelper.httpPost(serverUrl, list));
            result = JsonHelper.parseObject(body, ResultEntity.class);
        } catch (Exception e) {
            Log.i(TAG, "request " + cmd.CmdType + "/" + cmd.CmdCode + ": " + e);
        }
        // Reached both when an exception was caught and when the parser returned null.
        if (result == null) {
            result = new ResultEntity();
            result.isError = true;
        }
        return result;
    }

    // 列表类命令的ResultList（JSON数组；20003/30003的另行加密）解析为元素列表
    private static List<?> parseResultList(int cmdCode, ResultEntity entity) {
        Class<?> elementClass;
        boolean encrypted = false;
        // Any code not listed is not a list command and gets null. Each listed code picks an
        // element class, and two of them also carry an encrypted list.
        switch (cmdCode) {
            case 20003:
            case 30003:
                encrypted = true;
                elementClass = TopPicNews.class;
                break;
            case 20005:
                elementClass = TopPicNews.class;
                break;
            case 20004:
            case 20006:
            case 20012:
            case 30008:
                elementClass = NewsEntity.class;
                break;
            case 80002:
                elementClass = MyTaskEntity.class;
                break;
            default:
                return null;
        }
        List<?> list = null;
        // Nothing is parsed for an error result or an empty list field. Example: code 80002 with
        // isError true returns an empty ArrayList, while any unlisted code returns null whatever
        // the reply.
        if (!entity.isError && entity.ResultList != null && entity.ResultList.length() > 0) {
            try {
                String json = encrypted ? SymmetricMethod.decryptString(entity.ResultList) : entity.ResultList;
                list = (List<?>) JsonHelper.parseCollection(json, ArrayList.class, elementClass);
            } catch (Exception e) {
                Log.i(TAG, "result list of " + cmdCode + ": " + e);
            }
        }
        // A failed decrypt or parse also ends as an empty list, so callers can iterate list
        // results without a null check.
        return list == null ? new ArrayList<Object>() : list;
    }

    public static String getAppVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static int getAppVersionNo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    // 设备信息检测服务是否在运行
    public static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the class name must match exactly.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.solrovel.RootTimerService".equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // 启动推送；取得注册编号后由JPushReceiver上传
    public static void registerJPushId(Context context) {
        JPushInterface.init(context.getApplicationContext());
    }

    // 页面地址
    public static String getNewsUrl(Context context, String newsOid, String newsModelType, int loadMoreCount) {
        // Parts are concatenated without URL encoding, so they must already be valid in a query
        // string. Example: id A, type 3 and page 2 give the server address followed by
        // H5/NewsView.aspx?Id=A&Type=3&Page=2.
        return getServerIP(context) + "H5/NewsView.aspx?Id=" + newsOid + "&Type=" + newsModelType
                + "&Page=" + loadMoreCount;
    }

    public static String getSurveyUrl(Context context, String newsOid) {
        return getServerIP(context) + "H5/Survey.aspx?Id=" + newsOid;
    }

    public static String getPushUrl(Context context, String newsOid) {
        return getServerIP(context) + "H5/PushView.aspx?Id=" + newsOid;
    }

    public static String getShowReplyUrl(Context context, String taskOid) {
        return getServerIP(context) + "H5/TaskReply.aspx?Id=" + taskOid;
    }

    public static String getZWNewsUrl(Context context, String newsOid) {
        return getServerIP(context) + "H5/ZWView.aspx?Id=" + newsOid;
    }

    /**
     * Each page path is appended straight to this base with no separator added.
     */
    private static String getServerIP(Context context) {
        return ((BizGlobal) context.getApplicationContext()).getServerIP();
    }
}
