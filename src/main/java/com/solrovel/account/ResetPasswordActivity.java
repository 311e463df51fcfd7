/*
 * Sets a new password for a phone number and then logs the user in. A caller builds the extras
 * with getBundle, and initBundle reads them back; initActionBar picks the title from the bind
 * flag, so the bundle must be read first. The public resetPassword(View) checks the two fields and
 * then sends command 19007 with the phone, the password and the check oid. On success, the
 * decrypted user is stored as the logged-in user, and the screen returns to PersonalActivity.
 */
package com.solrovel.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solrovel.R;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;

public class ResetPasswordActivity extends BasePresenterActivity {

    /**
     * 手机号
     */
    public static final String EXTRA_PHONE = "phone";
    /**
     * 验证的oid
     */
    public static final String EXTRA_CHECK_OID = "checkOid";
    /**
     * 是否绑定手机号
     */
    public static final String EXTRA_IS_BIND_PHONE = "is_bind_phone";

    private String mPhone = null;
    private String mCheckOid = null;
    private boolean mIsBindPhone = false;

    private EditText mInputPasswordView = null;
    private EditText mInputPasswordAgainView = null;

    /**
     * Builds the extras read by initBundle. Any of the values may be null; PersonalInfoActivity
     * passes the shown phone, a null oid and false.
     */
    public static Bundle getBundle(String phone, String checkOid, boolean isBindPhone) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHONE, phone);
        bundle.putString(EXTRA_CHECK_OID, checkOid);
        bundle.putBoolean(EXTRA_IS_BIND_PHONE, isBindPhone);
        return bundle;
    }

    @Override
    protected void initBundle() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, the fields keep their defaults: a null phone and oid and a false bind
        // flag.
        if (bundle != null) {
            mPhone = bundle.getString(EXTRA_PHONE);
            mCheckOid = bundle.getString(EXTRA_CHECK_OID);
            mIsBindPhone = bundle.getBoolean(EXTRA_IS_BIND_PHONE);
        }
    }

    @Override
    protected void initActionBar() {
        // The bind flag chooses between the set and reset titles, and it is valid only once
        // initBundle has run.
        setTitle(mIsBindPhone ? getString(R.string.set_password) : getString(R.string.reset_password));
        super.initActionBar();

        mPersonalView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reset_password_activity);

        initView();
    }

    @Override
    protected void initView() {
        mInputPasswordView = (EditText) findViewById(R.id.et_input_password);
        mInputPasswordAgainView = (EditText) findViewById(R.id.et_input_password_again);
    }

    /**
     * The first field is checked for emptiness before the two fields are compared. For example,
     * "abc" and "abd" put the mismatch error on the second field, and only an exact match sends
     * the request.
     */
    public void resetPassword(View view) {
        final String password = mInputPasswordView.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mInputPasswordView.setError(getString(R.string.password_empty_error));
        } else {
            String passwordAgain = mInputPasswordAgainView.getText().toString();
            if (!TextUtils.equals(password, passwordAgain)) {
                mInputPasswordAgainView.setError(getString(R.string.password_differ_error));
            } else {
                resetPassword(mPhone, password, mCheckOid);
            }
        }
    }

    private void resetPassword(final String phone, final String password, final String oid) {
        CmdEntity request = BizUser.getCmdEntity(mBizGlobal, 19007);

        // All three parameters carry the same "A01" tag. The phone and oid are sent as they came
        // in the extras, possibly null.
        request.ListParm.add(new PostParam("MobileNumber", phone, "A01"));
        request.ListParm.add(new PostParam("Password", password, "A01"));
        request.ListParm.add(new PostParam("UserOid", oid, "A01"));
        mConnectHelper.requestData(request, new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                ResultEntity entity = ConnectHelper.getInstance(mActivity).getData(body, ResultEntity.class);
                // If decryption or parsing throws, nothing is saved but the success toast still
                // shows. If ResultStr is empty, neither happens, yet the screen still navigates
                // away.
                if (entity != null && !TextUtils.isEmpty(entity.ResultStr)) {
                    try {
                        String str = SymmetricMethod.decryptString(entity.ResultStr);

                        UserInfo userInfo = mConnectHelper.getData(str, UserInfo.class);

                        // The stored mobile is overwritten with the number used in the request.
                        userInfo.UserMobile = phone;

                        //保存用户数据
                        saveUserInfo(userInfo);
                    } catch (Exception e) {
                    }

                    SimpleToast.showToast(getApplicationContext(), mIsBindPhone ? getString(R.string.set_password_success) : getString(R.string.reset_password_success));

                }
                // CLEAR_TOP brings back an existing PersonalActivity and removes the screens above
                // it, and this screen then finishes itself.
                startActivity(mActivity, PersonalActivity.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
            }

            @Override
            public void onFailure(ResponseFailure failure) {
                SimpleToast.showToast(getApplicationContext(), failure.getFailureDesc());
            }
        });
    }

    /**
     * Marks the user's IsCanSay and UserState as "1", stores the user, marks the phone as
     * registered, turns auto-login on and reloads the system config. The user oid and the login
     * flag are set last, so the flag becomes true only if every earlier step succeeded. Any
     * exception shows its message instead.
     */
    private void saveUserInfo(UserInfo userInfo) {
        try {
            userInfo.IsCanSay = "1";
            userInfo.UserState = "1";
            //保存用户信息
            BizUser.SaveUserInfo(mActivity, userInfo);
            //保存这个手机注册过用户了
            BizSystem.SetUserReged(mActivity);
            //更新autolog
            BizSystem.SetAutoLog(mActivity, "1");
            //设置配置文件
            mBizGlobal.setSystemConfig(new BizSystem().GetSystemConfig(mActivity));
            //登录成功后设置相应属性
            mBizGlobal.setUserOid(userInfo.UserId);
            mBizGlobal.setIsLogin(true);
        } catch (Exception e) {
            SimpleToast.showToast(mActivity, e.getMessage());
        }
    }
}
