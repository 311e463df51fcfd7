/*
 * Signs a user in with phone and password, and also offers registration, forgotten-password and
 * WeChat sign-in. initView fills the fields from stored user info. login validates the fields and
 * sends a request while a progress dialog is shown. The reply's ResultStr is decrypted with
 * SymmetricMethod and parsed into a UserInfo, which saveUserInfo stores along with the session
 * state on mBizGlobal. The screen then opens PersonalActivity and closes. A successful return from
 * registration also closes this screen.
 */
package com.solrovel.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LoginActivity extends BasePresenterActivity {

	/**
	 * Marks the registration result so onActivityResult can tell it apart from others.
	 */
	private static final int REQUEST_CODE_REGISTER = 1000;

	/**
	 * The same id is used to create the WeChat API and to register the app with it.
	 */
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	private EditText mInputPhoneView = null;
	private EditText mInputPasswordView = null;
	private TextView mForgetPasswordView = null;

	@Override
	protected void initActionBar() {
		super.initActionBar();
		mPersonalView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initView();
	}

	@Override
	protected void initView() {
		mInputPhoneView = (EditText) findViewById(R.id.et_input_phone);
		mInputPasswordView = (EditText) findViewById(R.id.et_input_password);
		mForgetPasswordView = (TextView) findViewById(R.id.tv_login_forget_password);
		// Draws the forgot-password text underlined so it reads as a link.
		mForgetPasswordView.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		// Runs after the fields are found, since it writes into them.
		loadLoginInfo();
	}

	public void login(View view) {
		String phone = mInputPhoneView.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			mInputPhoneView.setError(getString(R.string.phone_empty_error));
			return;
		}
		String password = mInputPasswordView.getText().toString();
		if (TextUtils.isEmpty(password)) {
			mInputPasswordView.setError(getString(R.string.password_empty_error));
			return;
		}
		login(phone, password);
	}

	public void register(View view) {
		// Started for a result so that a successful registration can also close this screen.
		startActivityForResult(mActivity, RegisterActivity.class, null,
				REQUEST_CODE_REGISTER);
	}

	public void forgetPassword(View view) {
		startActivity(mActivity, ForgetPasswordActivity.class, null);
	}

	private void login(String phone, String password) {
		mDialogUtils.showProgressDialog(getString(R.string.logining));
		// Command 19004, carrying the phone and password as parameters.
		CmdEntity request = BizUser.getCmdEntity(mBizGlobal, 19004);
		request.ListParm.add(new PostParam("MobileNumber", phone, "A01"));
		request.ListParm.add(new PostParam("Password", password, "A01"));
		mConnectHelper.requestData(request, new ResponseCallback() {
			@Override
			public void onSuccess(String jsonString) {
				// Closed first, so the dialog goes away on every success path, including replies
				// that cannot be read.
				mDialogUtils.closeProgressDialog();
				ResultEntity resultEntity = mConnectHelper.getData(jsonString,
						ResultEntity.class);
				if (resultEntity != null
						&& !TextUtils.isEmpty(resultEntity.ResultStr)) {
					// Any decryption or parse exception falls through to the login-failure toast
					// below.
					try {
						String json = SymmetricMethod
								.decryptString(resultEntity.ResultStr);
						UserInfo userInfo = mConnectHelper.getData(json,
								UserInfo.class);
						saveUserInfo(userInfo);
						SimpleToast.showToast(getApplicationContext(),
								getString(R.string.login_success));
						// With FLAG_ACTIVITY_CLEAR_TOP, an existing PersonalActivity in the task
						// is brought forward and the activities above it are cleared.
						startActivity(mActivity, PersonalActivity.class, null,
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
						finish();
						// Returns early so the failure toast below is not shown.
						return;
					} catch (Exception e) {
					}
				}
				// 没有读出用户，没有登录
				SimpleToast.showToast(getApplicationContext(),
						getString(R.string.login_failure));
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(getApplicationContext(),
						failure.getFailureDesc());
				mDialogUtils.closeProgressDialog();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Sets the user's flags to "1", saves the user, marks the user as registered and enables
	 * auto-login, then reloads the system config and sets the user id and login state on
	 * mBizGlobal; any exception only shows its message, and the caller still goes on to the
	 * success path.
	 */
	private void saveUserInfo(UserInfo userInfo) {
		try {
			userInfo.IsCanSay = "1";
			userInfo.UserState = "1";
			BizUser.SaveUserInfo(mActivity, userInfo);
			BizSystem.SetUserReged(mActivity);
			BizSystem.SetAutoLog(mActivity, "1");
			mBizGlobal.setSystemConfig(new BizSystem().GetSystemConfig(mActivity));
			mBizGlobal.setUserOid(userInfo.UserId);
			mBizGlobal.setIsLogin(true);
		} catch (Exception e) {
			SimpleToast.showToast(mActivity, e.getMessage());
		}
	}

	public void weChatLogin(View view) {
		// Each tap creates and registers a new API instance.
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, WECHAT_APP_ID);
		api.registerApp(WECHAT_APP_ID);
		// If the WeChat app is not installed, only a toast is shown and no auth request is sent.
		if (!api.isWXAppInstalled()) {
			SimpleToast.showToast(mActivity, getString(R.string.no_wechat));
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "weixin";
			api.sendReq(req);
		}
	}

	private void loadLoginInfo() {
		// Fills the phone field from UserMobile and the password field from ExtColumn2 of the
		// stored user.
		UserInfo userEntity = BizUser.GetUserInfo(mActivity);
		mInputPhoneView.setText(userEntity.UserMobile);
		mInputPasswordView.setText(userEntity.ExtColumn2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful registration closes login; any other result keeps this screen open.
		if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
			finish();
		}
	}

}
