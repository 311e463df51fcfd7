/*
 * A login screen that signs the user in by mobile number and password against the server, or
 * through WeChat, Sina Weibo (via ShareSDK) or QQ (via the Tencent SDK). Each text field shows its
 * own hint as gray content, and a flag per field records whether the hint is showing. Password
 * login runs from the button's validation into login(), which decrypts the reply and saves the
 * user. The Weibo path runs from authorize() into onComplete() and a server registration call. The
 * QQ path runs from loginListener through initOpenidAndToken and updateUserInfo into
 * saveRegistInfo. Every successful path saves the user, sets the login flag and system config in
 * the BizGlobal application object, sets RESULT_OK and finishes.
 */
package com.solrovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.ConvertUtils;
import com.solrovel.view.SimpleToast;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UserLoginActivity extends BasePresenterActivity implements
		PlatformActionListener {

	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	private static final String TAG = "Login";

	private EditText txtMobile;
	private EditText txtPwd1;
	private TextView txtForgetPwd;

	private Button btnReg;
	private Button btnLogin;

	private Button btnBaidu;
	private Button btnSina;
	private Button btnqzone;
	private Button btnKaixin;
	private Button btnRenren;
	private Button btnWeChat;

	/**
	 * True while the field holds the gray hint instead of user input. The focus listener sets it
	 * on blur and reads it on focus to decide whether to clear the text, and the login button
	 * checks it during validation.
	 */
	private Boolean isMobileEmpty = true;
	private Boolean isPwd1Empty = true;

	private UserInfo mInfo;

	private static final String appKey = "YOUR_APP_KEY";
	private static String errormsg = "";

	/**
	 * Created and registered on the first WeChat click, then reused on later clicks.
	 */
	private IWXAPI mWeChatApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.userloginlayout);

		txtMobile = (EditText) findViewById(R.id.txtName);
		txtPwd1 = (EditText) findViewById(R.id.txtPwd1);

		BizGlobal applicationContext = ((BizGlobal) getApplicationContext());

		btnReg = (Button) findViewById(R.id.button6);
		btnReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(getBaseContext(),
						UserRegActivity.class);
				UserLoginActivity.this.startActivity(intent);

			}
		});

		btnWeChat = (Button) findViewById(R.id.btn_wechat);
		btnWeChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first click creates and registers the API object, so registration
				// happens once per activity instance.
				if (null == mWeChatApi) {
					mWeChatApi = WXAPIFactory.createWXAPI(UserLoginActivity.this,
							"YOUR_WECHAT_APP_ID");
					mWeChatApi.registerApp("YOUR_WECHAT_APP_ID");
				}

				// With no WeChat client installed, only a toast is shown and no request is sent.
				// Otherwise an auth request is sent with the userinfo scope and a fixed state
				// string.
				if (!mWeChatApi.isWXAppInstalled()) {
					Toast.makeText(UserLoginActivity.this, "未安装微信客户端", Toast.LENGTH_LONG).show();
				} else {
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "weixin";
					mWeChatApi.sendReq(req);
				}
			}
		});
		btnSina = (Button) findViewById(R.id.btn_sina);
		btnSina.setVisibility(1);
		btnSina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new platform object is built on each click, and authorize() drops any stored
				// account, so the user authorizes again every time.
				SinaWeibo sina = new SinaWeibo(UserLoginActivity.this);

				authorize(sina);
			}
		});

		// On blur, trimmed text that is non-empty and not the hint is kept in black and the flag
		// is cleared. Otherwise the hint goes back in gray and the flag is set. On focus the text
		// turns black, and it is cleared only when the flag says the hint is showing, so real
		// input survives a refocus.
		txtMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View arg0, boolean arg1) {
				EditText clickEditText = (EditText) arg0;
				if (!arg1) {
					String text = clickEditText.getText().toString().trim();
					if (text.length() > 0
							&& (!text.equals("请输入手机号码"))) {
						UserLoginActivity.this.isMobileEmpty = false;
						clickEditText.setTextColor(Color.BLACK);
						clickEditText.setText(text);
					} else {
						clickEditText.setText("请输入手机号码");
						clickEditText.setTextColor(Color.parseColor("#787878"));
						UserLoginActivity.this.isMobileEmpty = true;
					}
				} else {
					clickEditText.setTextColor(Color.BLACK);
					if (UserLoginActivity.this.isMobileEmpty) {
						clickEditText.setText("");
					}
				}
			}
		});

		// Uses the same hint scheme as the mobile field and also switches the input type. The hint
		// is shown as visible text, and focus restores a masked password type before any hint is
		// cleared.
		txtPwd1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View arg0, boolean arg1) {
				EditText clickEditText = (EditText) arg0;
				if (!arg1) {

					String text = clickEditText.getText().toString().trim();
					if (text.length() > 0
							&& (!text.equals("请输入密码"))) {
						UserLoginActivity.this.isPwd1Empty = false;
						clickEditText.setTextColor(Color.BLACK);
						clickEditText.setText(text);
					} else {
						clickEditText.setText("请输入密码");
						// show the placeholder as readable text
						clickEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						clickEditText.setTextColor(Color.parseColor("#787878"));
						UserLoginActivity.this.isPwd1Empty = true;
					}
				} else {
					clickEditText.setTextColor(Color.BLACK);
					clickEditText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					if (UserLoginActivity.this.isPwd1Empty) {
						clickEditText.setText("");
					}
				}
			}
		});

		btnLogin = (Button) findViewById(R.id.button3);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Checks run in this order: mobile present and not the hint, at least 11
				// characters, prefix 13, 15 or 18, then a password that is present and not the
				// hint. For example, "1581234567" (10 chars) gets the length toast, and
				// "12812345678" fails on prefix "12".
				if ((!isMobileEmpty || txtMobile.getText().length() != 0) 
					&& !(txtMobile.getText().toString().equals("请输入手机号码"))) {

					// Because this length check comes first, substring(0,2) below always has at
					// least two characters to read.
					if (txtMobile.getText().toString().length() <11) {
						Toast.makeText(UserLoginActivity.this,"请输入正确的手机号码",Toast.LENGTH_LONG).show();
					} else
					{
						String mobile_start=txtMobile.getText().toString().substring(0,2);
						
						if (mobile_start.equals("13")||mobile_start.equals("15")||mobile_start.equals("18")) {
							if ((!isPwd1Empty || txtPwd1.getText().length() != 0) 
								&& !(txtPwd1.getText().toString().equals("请输入密码"))) {
								login();
							} else
								Toast.makeText(UserLoginActivity.this, "请输入密码",
										Toast.LENGTH_LONG).show();

						} else
						{
							Toast.makeText(UserLoginActivity.this,"请输入正确的手机号码",Toast.LENGTH_LONG).show();
						}
					}
				} else
					Toast.makeText(UserLoginActivity.this, "请输入手机号码",
							Toast.LENGTH_LONG).show();
			}
		});

		txtForgetPwd = (TextView) findViewById(R.id.textView2);
		txtForgetPwd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				showDialog();
			}
		});

	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		mPersonalView.setVisibility(View.GONE);
	}

	/**
	 * Sends the raw field text, untrimmed, to the server. On success the ResultStr is decrypted
	 * and parsed into a UserInfo. An active account is persisted and marked registered with
	 * auto-login "1", and BizGlobal gets the config, user id and login flag. A disabled account is
	 * not saved.
	 */
	private void login() {
		final String mobileNumber = txtMobile.getText().toString();
		final String password = txtPwd1.getText().toString();

		CmdEntity request = BizUser.UserLogin(this, mobileNumber, password);
		mConnectHelper.requestData(request, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				ResultEntity result = mConnectHelper.getData(
						response, ResultEntity.class);
				// An empty ResultStr produces neither a toast nor a finish, so the screen stays
				// open.
				if (response != null && !TextUtils.isEmpty(result.ResultStr)) {
					try {
						String jsonStr = SymmetricMethod
								.decryptString(result.ResultStr);
						com.solrovel.entity.UserInfo userEntity = JsonHelper.parseObject(jsonStr,
								com.solrovel.entity.UserInfo.class);
						// 停用的账号不保存、不登录
						if (ConvertUtils.isTrue(userEntity.UserState)) {
							BizUser.SaveUserInfo(mActivity, userEntity);
							BizSystem.SetUserReged(mActivity);
							BizSystem.SetAutoLog(mActivity, "1");

							mBizGlobal
									.setSystemConfig(new BizSystem()
											.GetSystemConfig(mActivity));
							mBizGlobal.setUserOid(userEntity.UserId);
							mBizGlobal.setIsLogin(true);
							SimpleToast.showToast(mActivity,
									getString(R.string.login_success));
							setResult(RESULT_OK);
						} else {
							SimpleToast.showToast(mActivity, "您的账号被停用，无法登录");
						}
						// Runs for active and disabled accounts alike, so a disabled account
						// closes the screen without RESULT_OK. A decrypt or parse exception skips
						// this line and keeps the screen open.
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				// A request failure only shows a toast, so the user can retry.
				SimpleToast.showToast(mActivity,
						getString(R.string.login_failure));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If BizGlobal already reports a login when the screen comes to the front, the activity
		// closes at once.
		if (mBizGlobal.getIsLogin()) {
			finish();
		}
	}

	/**
	 * Builds the forgot-password dialog. Its message is the find_password_tip string formatted
	 * with the device IMEI from BizGlobal. The dialog is created before the OK listener is
	 * attached so the listener can capture it and dismiss it.
	 */
	protected void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_ok, null);
		BizGlobal bizglobal = (BizGlobal) getApplicationContext();

		builder.setView(layout);

		TextView text = (TextView) layout.findViewById(R.id.textMessage);
		text.setText(getResources().getString(R.string.find_password_tip,
				bizglobal.getMachineIMEI()));
		Button button = (Button) layout.findViewById(R.id.btnOK);

		final Dialog dialog = builder.create();

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	
	// The following code deals with qq/weibo/weixin auth

	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			// Runs after a QQ login succeeds. It stores the token and openid in mTencent before
			// fetching the profile, because updateUserInfo needs a valid session.
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:"
					+ SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	private void updateUserInfo() {
		// Does nothing unless mTencent exists and its session is valid. Profile errors and cancels
		// are ignored, so the screen stays open in those cases.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					// The profile response is cast to JSONObject and passed on to be saved as the
					// local user.
					UserLoginActivity.this
							.saveRegistInfo((JSONObject) response);
				}

				@Override
				public void onCancel() {

				}

			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}

	private void onClickLogin() {
		// With no valid session this starts a QQ login with scope "all", and the result arrives in
		// loginListener. With a valid session it logs out and then calls updateUserInfo.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);

			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
					+ SystemClock.elapsedRealtime());
		} else {
			mTencent.logout(this);
			updateUserInfo();
		}
	}

	public boolean ready(Context context) {
		// Returns false with no toast when mTencent is null. It returns true only when the session
		// is valid and an openId exists; otherwise it toasts and returns false.
		boolean ready = (mTencent != null);
		if (ready) {
			ready = mTencent.isSessionValid()
					&& (mTencent.getQQToken().getOpenId() != null);
			if (!ready)
				Toast.makeText(context, "login and get openId first, please!",
						Toast.LENGTH_SHORT).show();
		}
		return ready;
	}

	/**
	 * 当自定义的监听器实现后,可直接使用该监听器. 出错时通过 UiError 的 errorDetail 提示具体错误
	 */
	private class BaseUiListener implements IUiListener {

		public void onComplete(Object response) {
			// Every response is cast to JSONObject; any other type would throw ClassCastException
			// here.
			doComplete((JSONObject) response);
		}

		/**
		 * No-op hook; loginListener overrides it to handle a successful QQ login.
		 */
		protected void doComplete(JSONObject values) {

		}

		public void onError(UiError e) {
			// Errors and cancels both show a toast and dismiss the Util dialog; neither one closes
			// the screen.
			Util.toastMessage(UserLoginActivity.this, "onError: "
					+ e.errorDetail);
			Util.dismissDialog();
		}

		public void onCancel() {
			Util.toastMessage(UserLoginActivity.this, "onCancel: ");
			Util.dismissDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Login", "-->onActivityResult " + requestCode + " resultCode="
				+ resultCode);
		// Only this request/result pair is passed to the Tencent SDK to finish a QQ login; every
		// other result is only logged.
		if (requestCode == 10100 && resultCode == 10101) {
			mTencent.handleLoginData(data, loginListener);
			Log.d("Login", "-->onActivityResult handle logindata");
		}
	}

	/**
	 * Init OpenId and AccessToken
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			// getString throws if any key is missing, and the empty catch then leaves mTencent
			// unchanged. All three values must be non-empty before the token and openid are set.
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	public static QQAuth mQQAuth;

	private Tencent mTencent;

	/**
	 * Builds a local user from the QQ openId, the trimmed mobile field, the nickname and the
	 * figureurl_qq_2 avatar, with fixed flags "1", "1" and "0". It persists the user and sets the
	 * login flag and config in BizGlobal.
	 */
	private void saveRegistInfo(JSONObject response) {
		try {
			com.solrovel.entity.UserInfo userEntity = new com.solrovel.entity.UserInfo();
			userEntity.UserId = mTencent.getOpenId();
			userEntity.UserMobile = txtMobile.getText().toString().trim();
			userEntity.IsCanSay = "1";
			userEntity.UserState = "1";
			userEntity.UserType = "0";
			userEntity.ExtColumn1 = response.getString("nickname");
			userEntity.ExtColumn2 = "";
			userEntity.UserImgUrl = response.getString("figureurl_qq_2");
			BizUser.SaveUserInfo(this, userEntity);
			BizSystem.SetUserReged(this);
			BizSystem.SetAutoLog(this, "1");
			BizGlobal bizglobal = (BizGlobal) getApplicationContext();
			bizglobal.setIsLogin(true);
			bizglobal.setSystemConfig(new BizSystem().GetSystemConfig(this));

			this.setResult(Activity.RESULT_OK, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Outside the try, so the screen closes even when a missing key throws before setResult;
		// in that case no RESULT_OK is set.
		finish();
	}

	// 执行授权,获取用户信息
	private void authorize(Platform plat) {
		// Any stored authorization is removed first, so showUser always triggers a fresh
		// authorization. The user-info result is delivered to this activity's onComplete.
		if (plat.isValid()) {
			// 如果授权就删除授权资料
			plat.getDb().removeAccount();
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		
		Log.i("ReturnAction", String.valueOf(action));

		// Only the user-info action is handled. Each entry is logged. For Sina Weibo, screen_name,
		// id and avatar_large fill the three values; for any other platform they stay empty.
		if (action == Platform.ACTION_USER_INFOR) {

			Iterator<Map.Entry<String, Object>> iter = res.entrySet()
					.iterator();

			String UserId = "";
			String UserNickName = "";
			String UserImgUrl = "";

			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();

				Log.i("Info", "KEY:" + key.toString() + ";VALUE:"
						+ val.toString());

				if (platform.getName().equals(SinaWeibo.NAME)) {
					if (key.toString().equals("screen_name")) {
						UserNickName = val.toString();
					}
					if (key.toString().equals("id")) {
						UserId = val.toString();
					}
					if (key.toString().equals("avatar_large")) {
						UserImgUrl = val.toString();
					}
				}
			}

			try {
				
				// Registers the SSO user on the server with the platform name, id, nickname and
				// avatar. Only a ResultStr exactly equal to the success text goes on, and
				// ResultList then becomes the user id. Any other reply leaves the screen open and
				// silent.
				RealResultEntity objEntity = CmdHelper.GetResult(BizUser.RegUserSSO(this, platform.getName(), UserId,UserNickName, UserImgUrl),this);
				if (objEntity != null) {
					if (!objEntity.resultEntity.ResultStr.equals("")) {
						if (objEntity.resultEntity.ResultStr.equals("注册成功")) {
							com.solrovel.entity.UserInfo userEntity = new com.solrovel.entity.UserInfo();
							userEntity.UserId = objEntity.resultEntity.ResultList;
							userEntity.UserMobile = txtMobile.getText().toString().trim();
							userEntity.IsCanSay = "1";
							userEntity.UserState = "1";
							userEntity.UserType = "0";
							userEntity.ExtColumn1 = UserNickName;
							userEntity.ExtColumn2 = "";
							userEntity.UserImgUrl = UserImgUrl;
							
							BizUser.SaveUserInfo(this, userEntity);
							BizSystem.SetUserReged(this);
							BizSystem.SetAutoLog(this, "1");
							BizGlobal bizglobal = (BizGlobal) getApplicationContext();
							bizglobal.setUserOid(userEntity.UserId);
							bizglobal.setIsLogin(true);
							// Wrapped in its own try so that a config failure still lets setResult
							// and finish run.
							try {
								bizglobal.setSystemConfig(new BizSystem()
										.GetSystemConfig(this));
							} catch (Exception e) {
								e.printStackTrace();
							}

							this.setResult(Activity.RESULT_OK, null);

							finish();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable t) {
		// Platform errors are only printed and produce no message for the user.
		t.printStackTrace();
	}
}
