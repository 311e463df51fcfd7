/*
 * Lets a user prove ownership of a phone number with an SMS code, either to reset a forgotten
 * password or to bind a phone, depending on a boolean extra read in initBundle. That mode flag
 * picks the screen title and the command code of both requests, so it has to be set before either
 * is used. Tapping the get-code button validates the phone and sends a code request, and only a
 * successful reply starts a 60-second countdown on a Timer that keeps the button disabled. Tapping
 * next validates both fields and sends a check request. A non-empty ResultStr in the reply opens
 * ResetPasswordActivity with the phone, that string and the mode, then closes this screen.
 */
package com.solrovel.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solrovel.R;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends BasePresenterActivity {

	/**
	 * Key shared by getBundle and initBundle, so callers should build the extras with getBundle.
	 */
	private static final String EXTRA_IS_BIND_PHONE = "is_bind_phone";

	private EditText mInputPhoneView = null;
	private EditText mInputVerificationCodeView = null;
	private Button mGetVerificationCodeView = null;

	/**
	 * Stays false when the intent has no extras, which gives forget-password mode.
	 */
	private boolean mIsBindPhone = false;

	private Timer mTimer = null;
	/**
	 * Seconds left in the countdown; startCountDown resets it to 60 and each tick on the UI thread
	 * lowers it by one.
	 */
	private int mCountDownTime = 60;

	/**
	 * Builds the extras for starting this screen in bind mode (true) or forget-password mode
	 * (false).
	 */
	public static Bundle getBundle(boolean isBindPhone) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(EXTRA_IS_BIND_PHONE, isBindPhone);
		return bundle;
	}

	@Override
	protected void initBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mIsBindPhone = bundle.getBoolean(EXTRA_IS_BIND_PHONE);
		}
	}

	@Override
	protected void initActionBar() {
		setTitle(mIsBindPhone ? getString(R.string.bind_phone)
				: getString(R.string.forget_password));
		super.initActionBar();
		mPersonalView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_activity);
		initView();
	}

	@Override
	protected void initView() {
		mInputPhoneView = (EditText) findViewById(R.id.et_input_phone);
		mInputVerificationCodeView = (EditText) findViewById(R.id.et_input_verification_code);
		mGetVerificationCodeView = (Button) findViewById(R.id.tv_get_verification_code);
	}

	/**
	 * Takes a View so it can serve as a click handler; an empty phone gets an inline error and no
	 * request is sent.
	 */
	public void getVerificationCode(View view) {
		String phone = mInputPhoneView.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			mInputPhoneView.setError(getString(R.string.phone_empty_error));
			return;
		}
		getVerificationCode(phone);
	}

	private void startCountDown() {
		// a cancelled Timer or an already scheduled task cannot be reused
		mCountDownTime = 60;
		mTimer = new Timer();
		mTask = createCountDownTask();
		// The first tick comes after one second and the rest follow every second.
		mTimer.schedule(mTask, 1000, 1000);
		// Disabled so no second code request can be made until the countdown ends.
		mGetVerificationCodeView.setEnabled(false);
	}

	private TimerTask mTask = null;

	// Counts down once a second and re-enables the button when time is up
	private TimerTask createCountDownTask() {
		return new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so the view updates are posted to the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Starting from 60, the ticks show 59 down to 0; on the 61st tick the
						// value reaches -1, the timer stops, and the label returns to its default
						// text.
						mCountDownTime--;
						mGetVerificationCodeView.setText(getString(
								R.string.verification_wait, mCountDownTime));
						if (mCountDownTime < 0) {
							mTimer.cancel();
							mGetVerificationCodeView.setEnabled(true);
							mGetVerificationCodeView
									.setText(getString(R.string.verification_code));
						}
					}
				});
			}
		};
	}

	/**
	 * Checks the phone first and then the code; the first empty field gets an error and stops the
	 * request.
	 */
	public void next(View view) {
		String phone = mInputPhoneView.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			mInputPhoneView.setError(getString(R.string.phone_empty_error));
			return;
		}
		final String verificationCode = mInputVerificationCodeView.getText()
				.toString();
		if (TextUtils.isEmpty(verificationCode)) {
			mInputVerificationCodeView
					.setError(getString(R.string.verification_code_error));
			return;
		}
		checkAccount(phone, verificationCode);
	}

	private void checkAccount(final String phone, String verificationCode) {
		// Bind mode sends 19011 and forget-password mode sends 19008.
		int cmdCode = mIsBindPhone ? 19011 : 19008;
		CmdEntity request = BizUser.getCmdEntity(mBizGlobal, cmdCode);
		request.ListParm.add(new PostParam("MobileNumber", phone, "A01"));
		request.ListParm.add(new PostParam("Code", verificationCode, "A01"));
		mConnectHelper.requestData(request, new ResponseCallback() {
			@Override
			public void onSuccess(String jsonString) {
				ResultEntity resultEntity = ConnectHelper.getInstance(mActivity)
						.getData(jsonString, ResultEntity.class);
				// Only a non-null result with a non-empty ResultStr moves on; any other reply
				// leaves the screen unchanged without a message.
				if (resultEntity != null
						&& !TextUtils.isEmpty(resultEntity.ResultStr)) {
					// ResultStr is passed to the reset screen along with the phone and mode, and
					// finish keeps this screen from staying on the back stack.
					BasePresenterActivity.startActivity(mActivity,
							ResetPasswordActivity.class, ResetPasswordActivity
									.getBundle(phone, resultEntity.ResultStr,
											mIsBindPhone));
					mActivity.finish();
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(getApplicationContext(),
						failure.getFailureDesc());
			}
		});
	}

	private void getVerificationCode(String phone) {
		// Bind mode sends 19010 and forget-password mode sends 19006.
		int cmdCode = mIsBindPhone ? 19010 : 19006;
		CmdEntity request = BizUser.getCmdEntity(mBizGlobal, cmdCode);
		request.ListParm.add(new PostParam("MobileNumber", phone, "A01"));
		mConnectHelper.requestData(request, new ResponseCallback() {
			@Override
			public void onSuccess(String jsonString) {
				// The countdown starts only after the server accepts the request; on failure the
				// button stays enabled so the user can retry.
				startCountDown();
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(getApplicationContext(),
						failure.getFailureDesc());
			}
		});
	}

}
