/*
 * Registration form. It checks that the mobile number is 1 followed by ten digits and that the two
 * passwords are non-empty and equal, then sends the register command. After registration succeeds,
 * it logs in with the same credentials and decrypts and saves the returned user. It marks the
 * device registered, turns on auto-login, reloads the config and sets the global user and login
 * state. It then returns RESULT_OK to the caller.
 */
package com.solrovel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;

/**
 * 用户注册（1/10003），成功后以新账号登录（1/10004）并返回RESULT_OK。
 */
public class UserRegActivity extends BasePresenterActivity {

	private EditText txtName;
	private EditText txtPwd1;
	private EditText txtPwd2;
	private EditText txtNickName;
	private EditText txtMail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userreglayout);

		txtName = (EditText) findViewById(R.id.txtname);
		txtPwd1 = (EditText) findViewById(R.id.txtpwd1);
		txtPwd2 = (EditText) findViewById(R.id.txtpwd2);
		txtNickName = (EditText) findViewById(R.id.txtnicname);
		txtMail = (EditText) findViewById(R.id.txtmail);
		findViewById(R.id.btnreg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		// The mobile number is trimmed but the password is not, so leading or trailing spaces
		// count as part of the password.
		final String mobile = txtName.getText().toString().trim();
		final String pwd = txtPwd1.getText().toString();
		// The whole string must match, so "12345678901" passes while ten digits, twelve digits or
		// a number starting with 2 fail.
		if (!mobile.matches("1\\d{10}")) {
			SimpleToast.showToast(this, "请输入11位手机号码");
			return;
		}
		// Emptiness is tested first, so the toast tells an empty password apart from a mismatch.
		if (TextUtils.isEmpty(pwd) || !pwd.equals(txtPwd2.getText().toString())) {
			SimpleToast.showToast(this, TextUtils.isEmpty(pwd) ? getString(R.string.password_empty_error)
					: getString(R.string.password_differ_error));
			return;
		}
		mConnectHelper.requestData(BizUser.RegUser(this, mobile, txtNickName.getText().toString().trim(), pwd,
				txtMail.getText().toString().trim()), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				// The registration reply body is not read; any successful response goes straight
				// to login with the same credentials.
				login(mobile, pwd);
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(UserRegActivity.this, failure.getFailureDesc());
			}
		});
	}

	private void login(String mobile, String pwd) {
		mConnectHelper.requestData(BizUser.UserLogin(this, mobile, pwd), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				try {
					ResultEntity result = mConnectHelper.getData(body, ResultEntity.class);
					// ResultStr is encrypted JSON of the user record; an exception here or below
					// lands in the catch and leaves the screen open.
					UserInfo userEntity = JsonHelper.parseObject(SymmetricMethod.decryptString(result.ResultStr), UserInfo.class);
					BizUser.SaveUserInfo(UserRegActivity.this, userEntity);
					// The registered and auto-login flags are written before the config is
					// reloaded, so the reloaded global config already includes them.
					BizSystem.SetUserReged(UserRegActivity.this);
					BizSystem.SetAutoLog(UserRegActivity.this, "1");
					mBizGlobal.setSystemConfig(new BizSystem().GetSystemConfig(UserRegActivity.this));
					mBizGlobal.setUserOid(userEntity.UserId);
					mBizGlobal.setIsLogin(true);
					SimpleToast.showToast(UserRegActivity.this, getString(R.string.register_success));
					// RESULT_OK tells the calling screen that the user is now registered and
					// logged in.
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					SimpleToast.showToast(UserRegActivity.this, e.getMessage());
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(UserRegActivity.this, failure.getFailureDesc());
			}
		});
	}
}
