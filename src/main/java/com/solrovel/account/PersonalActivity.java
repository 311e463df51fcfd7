/*
 * Builds the account screen: onCreate and afterResume both call bindView, which reads the login
 * flag from mBizGlobal and the stored user info. When logged in it shows the avatar, name and
 * logout button; otherwise it shows a default avatar and a login prompt. Nine tile views send
 * their clicks to the single onClick at the bottom, and most tiles open another screen only when
 * logged in. The logout button, the share tile and the recommender tile each send a CmdEntity
 * through mConnectHelper and act in its async callback. The recommender flow is a chain: state
 * query, phone-number input dialog, confirmation dialog, then submission, and each step starts
 * only from the previous step's success path or OK button.
 */
package com.solrovel.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.MyReplyActivity;
import com.solrovel.R;
import com.solrovel.ShowFavoriteActivity;
import com.solrovel.ShowPushViewListActivity;
import com.solrovel.SystemSetActivity;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.VersionInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.main.RebellionActivity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.ui.ImgTextBtnView;
import com.solrovel.utils.BitmapUtils;
import com.solrovel.view.SimpleToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PersonalActivity extends BasePresenterActivity  implements OnClickListener{
	private ImageView mHeaderView = null;
	private TextView mNameView = null;
	private Button mBtnUnregister = null;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private Builder mBuilder = new Builder();
	/**
	 * Loading, an empty URL and a failed load all fall back to the same touxiang2 drawable, which
	 * bindView also sets directly when logged out. A broken image therefore looks the same as the
	 * logged-out state. Loaded images are cached both in memory and on disk.
	 */
	private DisplayImageOptions mImageOptions = mBuilder.showImageOnLoading(R.drawable.touxiang2)
			.showImageForEmptyUri(R.drawable.touxiang2).showImageOnFail(R.drawable.touxiang2).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();

	/**
	 * Tiles it1 to it9 are found by layout ids id1 to id9. All their clicks reach onClick(View),
	 * which dispatches on the view id, not on which field holds the view.
	 */
	private ImgTextBtnView it1, it2, it3, it4, it5, it6, it7, it8, it9;
	
	private static final int ITEM_ID_COLLECTION = 0;
	private static final int ITEM_ID_MESSAGE = 1;
	private static final int ITEM_ID_PERSONAL_CENTER = 2;
	private static final int ITEM_ID_COMPLAINT = 3;
	private static final int ITEM_ID_REPLY = 4;
	private static final int ITEM_ID_SHARE = 5;
	private static final int ITEM_ID_ZXING = 6;
	private static final int ITEM_ID_RECOMMENDER = 7;
	private static final int ITEM_ID_SETTING = 8;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because initView looks up views by id; bindView
        // then needs those fields to be filled.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_activity);
        initView();
        bindView();
    }
    
    @Override
    protected void initActionBar(){
    	super.initActionBar();
    	// mPersonalView is inherited from the base activity and is hidden only on this screen.
    	mPersonalView.setVisibility(View.GONE);
    }
    @Override
    protected void initView() {
    	mHeaderView = (ImageView) findViewById(R.id.iv_personal_header);
    	mNameView = (TextView) findViewById(R.id.tv_personal_name);
    	mBtnUnregister = (Button) findViewById(R.id.btn_personal_unregister);
    	
    	mHeaderView.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Login is checked when the header is tapped, not when it is bound, so the tap
    			// follows the current flag even if the screen has not been rebound.
    			if(mBizGlobal.getIsLogin()){
    				startActivity(mActivity, PersonalInfoActivity.class, null);
    			}
    			else{
    				startActivity(mActivity, LoginActivity.class, null);
    			}
    		}
    	});
    	
    	mBtnUnregister.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Logout sends command 19005 built from mBizGlobal. Local state is cleared only in
    			// onSuccess, so a failed request leaves the user logged in and only shows the
    			// failure text.
    			CmdEntity request = BizUser.getCmdEntity(mBizGlobal, 19005);
    			mConnectHelper.requestData(request, new ResponseCallback() {
    				@Override
    				public void onSuccess(String body) {
    					// Turns auto-login off with "0", drops the in-memory login flag and
    					// reloads the system config. A config failure is only printed, so the
    					// logout still finishes and bindView switches the screen to its logged-out
    					// look.
    					BizSystem.SetAutoLog(mActivity, "0");
    					mBizGlobal.setIsLogin(false);
    					try {
							mBizGlobal.setSystemConfig(new BizSystem().GetSystemConfig(mActivity));
						} catch (Exception e) {
							
							e.printStackTrace();
						}
    					bindView();
    				}
    				
    				@Override
    				public void onFailure(ResponseFailure failure) {
    					SimpleToast.showToast(getApplicationContext(), failure.getFailureDesc());
    				}
    			});
    		}
    	});
    	
    	// Each tile registers the activity itself as its listener, so all of them are handled by
    	// onClick(View).
    	it1 = (ImgTextBtnView) findViewById(R.id.id1);
    	it1.setOnClickListener(this);
    	it2 = (ImgTextBtnView) findViewById(R.id.id2);
    	it2.setOnClickListener(this);
    	it3 = (ImgTextBtnView) findViewById(R.id.id3);
    	it3.setOnClickListener(this);
    	it4 = (ImgTextBtnView) findViewById(R.id.id4);
    	it4.setOnClickListener(this);
    	it5 = (ImgTextBtnView) findViewById(R.id.id5);
    	it5.setOnClickListener(this);
    	it6 = (ImgTextBtnView) findViewById(R.id.id6);
    	it6.setOnClickListener(this);
    	it7 = (ImgTextBtnView) findViewById(R.id.id7);
    	it7.setOnClickListener(this);
    	it8 = (ImgTextBtnView) findViewById(R.id.id8);
    	it8.setOnClickListener(this);
    	it9 = (ImgTextBtnView) findViewById(R.id.id9);
    	it9.setOnClickListener(this);
    }

    @Override
    protected void bindView() {
    	// User info is read even when logged out, but only the logged-in branch uses it.
    	UserInfo user = BizUser.GetUserInfo(mActivity);
    	if(mBizGlobal.getIsLogin()){
    		mBtnUnregister.setVisibility(View.VISIBLE);
    		mImageLoader.displayImage(user.UserImgUrl, mHeaderView, mImageOptions);
    		mNameView.setText(user.ExtColumn1);
    		// Each logged-in bind also fires a recommend-count request for this device's IMEI.
    		// Because afterResume calls bindView, the request goes out again each time that hook
    		// runs.
    		getRecommendCount(mBizGlobal.getMachineIMEI());
    	}
    	else{
    		mBtnUnregister.setVisibility(View.GONE);
    		mHeaderView.setImageResource(R.drawable.touxiang2);
    		mNameView.setText(R.string.login_right_now);
    	}
    }
    
    @Override
    protected void afterResume(){
    	// Rebinds from the current login flag and stored user info each time the base class calls
    	// this hook.
    	bindView();
    }
    
    private void share() {
			TelephonyManager telephonemanage = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
	
			// Posts device details through BizUser.PostMachineId: IMEI, SDK level and release,
			// model, app version code, network and SIM operator names, SIM serial and app number.
			// The share sheet opens only from the server's reply.
			CmdEntity request = BizUser.PostMachineId(mBizGlobal.getMachineIMEI(), Build.VERSION.SDK,
					Build.VERSION.RELEASE, "android", Build.MODEL, mBizGlobal.getAppVervionCode(), telephonemanage
							.getNetworkOperatorName(), telephonemanage.getSimOperatorName(), telephonemanage
							.getSimSerialNumber(), mBizGlobal.getAppNo(), mActivity);
			mConnectHelper.requestData(request, new ResponseCallback() {
				@Override
				public void onSuccess(String body) {
					ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
					// ResultStr is decrypted with SymmetricMethod and parsed as VersionInfo.
					// Sharing goes ahead only when apkPath is not null. An empty ResultStr, or any
					// decrypt or parse exception, ends without a toast.
					if (body != null && !TextUtils.isEmpty(entity.ResultStr)) {
						try {
							VersionInfo v = JsonHelper.parseObject(SymmetricMethod.decryptString(entity.ResultStr),
									VersionInfo.class);
							if (v.apkPath != null) {
								// apkPath itself is not shared. The server download address from
								// mBizGlobal is used both inside app_share_text and as the link
								// argument.
								String downloadUrl = mBizGlobal.getServerDownIP();
								String picUrl = BitmapUtils.getDefaultIconUri(getResources());
								mBizGlobal.share(getString(R.string.app_name), getString(R.string.app_share_text, downloadUrl), picUrl, null, downloadUrl);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
	
				@Override
				public void onFailure(ResponseFailure failure) {
					SimpleToast.showToast(mActivity, failure.getFailureDesc());
				}
			});
	}

	private void getRecommendCount(String imei) {
		// Sends command 90003 with the given IMEI, built by getRecommendCountEntity.
		mConnectHelper.requestData(getRecommendCountEntity(imei), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
				if (body != null && !TextUtils.isEmpty(entity.ResultStr)) {
					if(!TextUtils.isEmpty(entity.ResultStr)){
					}
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
			}
		});
	}

	private void getRecommendState() {
		mConnectHelper.requestData(getRecommendStateEntity(), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
				// A non-empty ResultStr opens the phone-number input dialog; an empty one shows
				// the news_recommended string and goes no further.
				if (body != null && !TextUtils.isEmpty(entity.ResultStr)) {
					showInputRecommendPersonDialog();
				} else {
					SimpleToast.showToast(mActivity, getString(R.string.news_recommended));
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(mActivity, failure.getFailureDesc());
			}
		});
	}

	private void showInputRecommendPersonDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		final EditText editText = new EditText(mActivity);
		// The phone input type only selects the keyboard and does not validate anything. The text
		// is checked here only for being empty; any further checks come back as server result
		// codes in submitRecommendPerson.
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		builder.setTitle(R.string.news_recommend_enter);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setView(editText);
		builder.setPositiveButton(R.string.dialog_button_OK,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed first, so an empty entry closes it and shows a
						// toast instead of keeping it open for a retry.
						dialog.dismiss();
						String message = editText.getText().toString();
						if (TextUtils.isEmpty(message)) {
							SimpleToast.showToast(mActivity, getString(R.string.news_recommend_empty_err));
						} else {
							showConfirmDialog(editText.getText().toString());
						}
					}
				});
		builder.setNegativeButton(R.string.dialog_button_cancel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showConfirmDialog(final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// The entered number is formatted into news_recommend_confirm, so the user sees it before
		// anything is sent. Only the OK button calls submitRecommendPerson.
		builder.setMessage(getString(R.string.news_recommend_confirm,message));
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_button_OK,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submitRecommendPerson(message);
					}
				});
		builder.setNegativeButton(R.string.dialog_button_cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	private void submitRecommendPerson(String phoneNumber) {
		mConnectHelper.requestData(getSubmitRecommendEntity(phoneNumber), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
				// ResultStr "1" shows news_recommend_success, "3" shows news_recommend_phone_err,
				// "4" shows news_recommend_double_err and "5" shows news_recomment_re. "2", any
				// other value and an empty string all show news_recommend_err. For example, a
				// reply of "4" shows only the double_err toast and nothing on the screen changes.
				if (!TextUtils.isEmpty(entity.ResultStr)) {
					if ("2".equals(entity.ResultStr))
						SimpleToast.showToast(mActivity,getString(R.string.news_recommend_err));
					else if ("1".equals(entity.ResultStr)) {
						SimpleToast.showToast(mActivity,getString(R.string.news_recommend_success));
					}else if("3".equals(entity.ResultStr)){
						SimpleToast.showToast(mActivity,getString(R.string.news_recommend_phone_err));
					}else if("4".equals(entity.ResultStr)){
						SimpleToast.showToast(mActivity,getString(R.string.news_recommend_double_err));
					}else if("5".equals(entity.ResultStr)){
						SimpleToast.showToast(mActivity,getString(R.string.news_recomment_re));
					}else {
						SimpleToast.showToast(mActivity,getString(R.string.news_recommend_err));
					}
				} else {
					SimpleToast.showToast(mActivity,getString(R.string.news_recommend_err));
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(mActivity, failure.getFailureDesc());
			}
		});
	}

	private CmdEntity getRecommendStateEntity() {
		// The three builders share ClientId and TokenId from mBizGlobal, ShouldResult true and
		// CmdType 9. They differ only in CmdCode and parameters. This state query, 90002, sends an
		// empty parameter list.
		CmdEntity cmd = new CmdEntity();
		cmd.ClientId = mBizGlobal.getClienId();
		cmd.TokenId = mBizGlobal.getTokenId();
		cmd.ShouldResult = true;
		cmd.CmdCode = 90002;
		cmd.CmdType = 9;
		cmd.ListParm = new ArrayList<PostParam>();
		return cmd;
	}
	
	private CmdEntity getRecommendCountEntity(String imei) {
		CmdEntity cmd = new CmdEntity();
		cmd.ClientId = mBizGlobal.getClienId();
		cmd.TokenId = mBizGlobal.getTokenId();
		cmd.ShouldResult = true;
		cmd.CmdCode = 90003;
		cmd.CmdType = 9;
		cmd.ListParm = new ArrayList<PostParam>();
		// The IMEI goes as a single PostParam named imei with the type tag "A01".
		cmd.ListParm.add(new PostParam("imei", imei, "A01"));
		return cmd;
	}

	private CmdEntity getSubmitRecommendEntity(String phoneNumber) {
		CmdEntity cmd = new CmdEntity();
		cmd.ClientId = mBizGlobal.getClienId();
		cmd.TokenId = mBizGlobal.getTokenId();
		cmd.ShouldResult = true;
		cmd.CmdCode = 90004;
		cmd.CmdType = 9;
		cmd.ListParm = new ArrayList<PostParam>();
		// The number is sent exactly as typed, with no trimming, as the phoneNumber parameter.
		cmd.ListParm.add(new PostParam("phoneNumber", phoneNumber, "A01"));
		return cmd;
	}
	
	
	@Override
	public void onClick(View v) {
		// Tiles id1 to id5 follow one pattern: open the target screen when logged in, otherwise
		// show a fixed login-required toast and stay on this screen. Tiles id6 to id9 have no
		// login check.
		if(v.getId() == R.id.id1){
			if(mBizGlobal.getIsLogin()){
				startActivity(mActivity, ShowFavoriteActivity.class, null);
			}
			else{
				SimpleToast.showToast(mActivity, "请先登录，才能查看我的收藏");
			}
		}
		else if(v.getId() == R.id.id2){
			if(mBizGlobal.getIsLogin()){
				startActivity(mActivity, ShowPushViewListActivity.class, null);
			}
			else{
				SimpleToast.showToast(mActivity, "请先登录，才能查看我的消息");
			}
		}
		else if(v.getId() == R.id.id3){
			if(mBizGlobal.getIsLogin()){
				startActivity(mActivity, PersonalInfoActivity.class, null);
			}
			else{
				SimpleToast.showToast(mActivity, "请先登录，才能进行个人中心的操作");
			}
		}
		else if(v.getId() == R.id.id4){
			if(mBizGlobal.getIsLogin()){
				startActivity(mActivity, RebellionActivity.class, null);
			}
			else{
				SimpleToast.showToast(mActivity, "请先登录，才能进行意见建议操作");
			}
		}
		else if(v.getId() == R.id.id5){
			if(mBizGlobal.getIsLogin()){
				startActivity(mActivity, MyReplyActivity.class, null);
			}
			else{
				SimpleToast.showToast(mActivity, "请先登录，才能查看回复信息");
			}
		}
		else if(v.getId() == R.id.id6){
			share();
		}
		else if(v.getId() == R.id.id7){
	    	// Builds a dialog from the dialog_ok layout showing the scan_qr_code text and the
	    	// bundled image_qr_code picture. The layout's own OK button closes it, so dialog must
	    	// be created before that listener and be final.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	    	View layout1 = mInflater.inflate(R.layout.dialog_ok, null);
	    	builder.setView(layout1);
	    	TextView text = (TextView) layout1.findViewById(R.id.textMessage);
	    	text.setText(getResources().getString(R.string.scan_qr_code));
	    	
	    	ImageView image= (ImageView) layout1.findViewById(R.id.image);
	    	image.setVisibility(View.VISIBLE);
	    	image.setImageResource(R.drawable.image_qr_code);
	    	
	    	Button button = (Button) layout1.findViewById(R.id.btnOK);
	    	final Dialog dialog = builder.create();
	    	button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
	    	});
	    	dialog.show();
		}
		else if(v.getId() == R.id.id8){
			// Starts the recommender chain; the input dialog appears only if the state query
			// succeeds with a non-empty result.
			getRecommendState();
		}
		else if(v.getId() == R.id.id9){
			startActivity(mActivity, SystemSetActivity.class, null);
		}
	}
}
