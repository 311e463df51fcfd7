/*
 * Sends command requests to one fixed service endpoint and reports the outcome to a
 * ResponseCallback. One shared instance, made on the first getInstance call, starts a one-shot
 * network location fix whose coordinates go into later requests. requestData runs each command on
 * its own ConnectTask. In the background, the task stamps device, user, time and location fields
 * onto the CmdEntity, signs them with an MD5 digest, serializes and encrypts the entity, posts it
 * and decrypts the reply. Back on the main thread, the reply is parsed as a ResultEntity to choose
 * between onSuccess and onFailure.
 */
package com.solrovel.connection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.solrovel.R;
import com.solrovel.biz.BizGlobal;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.InternetHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.MD5;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SysTools;
import com.solrovel.utils.LogUtils;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConnectHelper {

    /**
     * The base address can be replaced through the solrovel.server system property, which is read
     * once when the class loads. SERVICE_URL is built from it at the same moment, so setting the
     * property later has no effect.
     */
    public static final String NORMAL_NEW_SERVICE = System.getProperty("solrovel.server", "http://api.news.example:8009/NewAPI/");

    public static final String SERVICE_URL = NORMAL_NEW_SERVICE + "GyCmdService.ashx";

    public static final int RESPONSE_CODE_OK = 200;

    private static Object mLock = new Object();

    private static ConnectHelper sConnectHelper = null;

    private Context mContext = null;

    private ConnectTask mConnectTask = null;

    private Gson mGson = null;// 使用Gson解析codec

    private LocationManager mLocationManager = null; // 位置管理器

    private String mLan = null;

    private String mLat = null;

    /**
     * Only the first location update is used: it records latitude and longitude as strings and
     * unregisters itself. mLat and mLan therefore stay null until a fix arrives and are never
     * refreshed afterwards.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            mLat = String.valueOf(location.getLatitude());
            mLan = String.valueOf(location.getLongitude());
            mLocationManager.removeUpdates(this);
        }
    };

    private ConnectHelper(Context context) {
        mContext = context;
        mGson = new Gson();
        // Location updates are requested from the constructor, so the first getInstance call must
        // come from a thread with a Looper, such as the main thread. No updates are requested when
        // the network provider is disabled.
        getLocation();
    }

    public static ConnectHelper getInstance(Context context) {
        if (null == sConnectHelper) {
            synchronized (mLock) {
                if (null == sConnectHelper) {
                    // Keeps the application context rather than the caller's, so an Activity
                    // passed in is not retained by the singleton.
                    sConnectHelper = new ConnectHelper(context.getApplicationContext());
                }
            }
        }
        return sConnectHelper;
    }

    // 位置信息
    private void getLocation() {
        // 获取系统的定位服务
        mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

        // 判断网络是否开启
        boolean networkProvideerEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // 网络定位
        if (networkProvideerEnabled) {
            // 如果网络状态allowed,则使用网络定位
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, listener);
        }
    }

    /**
     * Longitude text from the one-shot fix, or null while no fix has arrived.
     */
    public String getLan() {
        return mLan;
    }

    public String getLat() {
        return mLat;
    }

    /**
     * Each call creates a new task, and mConnectTask keeps only the latest one. AsyncTask.execute
     * has to be called on the main thread, and the callback methods run there.
     */
    public <T> void requestData(CmdEntity postValues, ResponseCallback callback) {
        mConnectTask = new ConnectTask(callback);
        mConnectTask.execute(postValues);
    }

    /**
     * Parses JSON into clz with the shared Gson. The Type overload below is for generic list
     * types, for example one built with a TypeToken.
     */
    public <T> T getData(String responseInfo, Class<T> clz) {
        return mGson.fromJson(responseInfo, clz);
    }

    // 需要进行对给构造函数添加参数类型
    public <T> ArrayList<T> getData(String responseInfo, Type type) {
        return mGson.fromJson(responseInfo, type);
    }

    public String convertToJson(Object object, Type type) {
        return mGson.toJson(object, type);
    }

    /**
     * cancel(false) does not interrupt a post that is already running. The task finishes its work,
     * but onCancelled runs instead of onPostExecute, so the callback receives onCancel.
     */
    public void cancelRequest(ConnectTask asyncTask) {
        asyncTask.cancel(false);
    }

    class ConnectTask extends AsyncTask<CmdEntity, Integer, String> {

        private ResponseCallback mCallback = null;

        private ConnectTask(ResponseCallback callback) {
            mCallback = callback;
        }

        /**
         * 在后台执行，返回的结果可以传给onPostExecute()
         */
        @Override
        protected String doInBackground(CmdEntity... params) {
            String response = null;
            try {
                // Any exception here, whether from the post, encryption or decryption, is logged
                // and turned into a null response, which onPostExecute reports as NO_RESPONSE.
                response = requestByPost(mContext, SERVICE_URL, params[0]);
            } catch (Exception e) {
                LogUtils.printError(mContext, "request exception: " + e.getMessage());
            }
            return response;
        }

        /**
         * 后台执行完毕，并且抛出结果
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // 通过后台执行结果判断请求服务器是否成功
            if (TextUtils.isEmpty(result)) {
                // A null or empty result, coming from an exception or an empty decrypted reply,
                // becomes a no-response failure with a localized message.
                if (null != mCallback) {
                    mCallback.onFailure(new ResponseFailure(ResponseFailure.RESPONSE_FAILURE_NO_RESPONSE,
                                    mContext.getString(R.string.connection_error_no_response)));
                }
            } else {
                if (null != mCallback) {
                    // The reply is parsed as a ResultEntity only to read isError and ResultStr.
                    // onSuccess still receives the raw JSON, so the caller can parse it into its
                    // own type.
                    ResultEntity resultCodec = getData(result, ResultEntity.class);
                    if (null != resultCodec && !resultCodec.isError) {
                        // 执行成功
                        mCallback.onSuccess(result);
                    } else {
                        // This branch also covers a reply that Gson parses to null; in that case
                        // the description is an empty string.
                        mCallback.onFailure(new ResponseFailure(ResponseFailure.RESPONSE_FAILURE_BUSINUSS_ERROR,
                                        null == resultCodec ? "" : resultCodec.ResultStr));
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (null != mCallback) {
                mCallback.onCancel();
            }
        }

        /**
         * Fills the caller's CmdEntity in place, overwriting any values already in these fields.
         * The application context must be a BizGlobal; otherwise the cast throws and
         * doInBackground reports no response.
         */
        private String requestByPost(Context context, String url, CmdEntity entity) throws Exception {
            BizGlobal bizglobal = (BizGlobal)context.getApplicationContext();
            // 数字签名
            entity.AreaToken = bizglobal.getSystemConfig().AreaToken;
            entity.lat = mLat;
            entity.lng = mLan;
            entity.DeviceId = bizglobal.getMachineIMEI();
            entity.ClientId = bizglobal.getUserOid();
            entity.ReqTime = SysTools.getSysDate();
            try {
                entity.ClientVersion = CmdHelper.getAppVersionNo(context);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, ClientVersion keeps its previous value, which is 0
                // for a new entity.
                e.printStackTrace();
            }
            // The digest covers AreaToken, DeviceId, ClientId and ReqTime joined without
            // separators; a null field is concatenated as the text "null".
            entity.ReqMd5 = MD5.getMD5((entity.AreaToken + entity.DeviceId + entity.ClientId + entity.ReqTime));

            String jsonStr = JsonHelper.toJSON(entity);

            // 加密
            String encodeStr = SymmetricMethod.encryptString(jsonStr);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // The whole encrypted JSON is sent as the single form field P.
            list.add(new BasicNameValuePair("P", encodeStr));
            // 执行请求
            String resultStr = InternetHelper.httpPost(url, list);
            // An empty response decrypts to null, which leads to the no-response failure.
            return SymmetricMethod.decryptString(resultStr);
        }
    }
}
