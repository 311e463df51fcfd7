/*
 * Registration by phone number and password. After registration succeeds, it logs in with command
 * 19004, saves the decrypted user, marks the device registered, turns on auto-login and reloads
 * the config. It sets the global user and login state and returns RESULT_OK. A progress dialog
 * stays up from the register request until the login reply or any failure.
 */
package com.solrovel.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solrovel.R;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;

/**
 * 注册：以手机号和密码注册，成功后直接登录并返回RESULT_OK。
 */
public class RegisterActivity extends BasePresenterActivity {

	private EditText mInputPhoneView = null;
	private EditText mInputPasswordView = null;
	private EditText mInputPasswordAgainView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initView();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// The personal button is hidden on this screen.
		mPersonalView.setVisibility(View.GONE);
	}

	@Override
	protected void initView() {
		mInputPhoneView = (EditText) findViewById(R.id.et_input_phone);
		mInputPasswordView = (EditText) findViewById(R.id.et_input_password);
		mInputPasswordAgainView = (EditText) findViewById(R.id.et_input_password_again);
	}

	/**
	 * Public with a single View parameter, the form Android needs for a method named in a layout's
	 * onClick attribute. The checks run in order: phone not empty, password not empty, passwords
	 * equal. The first failure puts the error on its field and stops.
	 */
	public void register(View view) {
		final String phone = mInputPhoneView.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			mInputPhoneView.setError(getString(R.string.phone_empty_error));
			return;
		}
		final String password = mInputPasswordView.getText().toString();
		if (TextUtils.isEmpty(password)) {
			mInputPasswordView.setError(getString(R.string.password_empty_error));
			return;
		}
		if (!password.equals(mInputPasswordAgainView.getText().toString())) {
			mInputPasswordAgainView.setError(getString(R.string.password_differ_error));
			return;
		}
		mDialogUtils.showProgressDialog(getString(R.string.registering));
		// The phone number is sent as both the account name and the nickname, and the mail field
		// is sent as an empty string.
		mConnectHelper.requestData(BizUser.RegUser(mActivity, phone, phone, password, ""), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				// The progress dialog is left open here and closed by the login callbacks.
				login(phone, password);
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				mDialogUtils.closeProgressDialog();
				SimpleToast.showToast(mActivity, failure.getFailureDesc());
			}
		});
	}

	// 注册成功后登录（19004），保存用户
	private void login(String phone, String password) {
		// Builds the login command directly instead of using BizUser.UserLogin, adding the phone
		// and password as parameters.
		CmdEntity request = BizUser.getCmdEntity(mBizGlobal, 19004);
		request.ListParm.add(new PostParam("MobileNumber", phone, "A01"));
		request.ListParm.add(new PostParam("Password", password, "A01"));
		mConnectHelper.requestData(request, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				// The dialog is closed before parsing, so it also goes away when parsing throws.
				mDialogUtils.closeProgressDialog();
				try {
					ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
					// ResultStr is encrypted; it is decrypted and then parsed into UserInfo.
					UserInfo userInfo = mConnectHelper.getData(SymmetricMethod.decryptString(entity.ResultStr), UserInfo.class);
					BizUser.SaveUserInfo(mActivity, userInfo);
					BizSystem.SetUserReged(mActivity);
					BizSystem.SetAutoLog(mActivity, "1");
					// Reloaded after the registered and auto-login flags are written, so the
					// global config includes them.
					mBizGlobal.setSystemConfig(new BizSystem().GetSystemConfig(mActivity));
					mBizGlobal.setUserOid(userInfo.UserId);
					mBizGlobal.setIsLogin(true);
					SimpleToast.showToast(mActivity, getString(R.string.register_success));
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					SimpleToast.showToast(mActivity, e.getMessage());
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				mDialogUtils.closeProgressDialog();
				SimpleToast.showToast(mActivity, failure.getFailureDesc());
			}
		});
	}
}
