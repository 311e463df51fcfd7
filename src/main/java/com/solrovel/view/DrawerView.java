/*
 * Builds and drives the right-hand sliding user menu that is attached to a BaseActivity. Call
 * initSlidingMenu first: it creates the menu, looks up every row view in its layout, wires the
 * click handlers and then calls SetLogin. SetLogin and SetLoginOut switch the labels, the avatar
 * and the shared BizGlobal login flag between the two states. Other rows either open activities
 * when logged in or run server commands. Each command is run through doAsync, and its result is
 * handed back as message 0 to a Handler that updates the UI.
 */
package com.solrovel.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.LoginBaseActvity;
import com.solrovel.MyReplyActivity;
import com.solrovel.account.PersonalActivity;
import com.solrovel.PostInfoActivity;
import com.solrovel.R;
import com.solrovel.ShowFavoriteActivity;
import com.solrovel.ShowPushViewListActivity;
import com.solrovel.SystemSetActivity;
import com.solrovel.UserLoginActivity;
import com.solrovel.UserRegActivity;
import com.solrovel.UserTaskActivity;
import com.solrovel.Util;
import com.solrovel.base.ActivityUtils;
import com.solrovel.base.BaseActivity;
import com.solrovel.base.Callback;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.VersionInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DrawerView {
	/**
	 * Host activity. It starts every intent, shows every toast and dialog, and runs every doAsync
	 * call; its application context is cast to BizGlobal.
	 */
	private final BaseActivity activity;
	protected Button btnRealLogin;
	protected TextView btnRealReg;
	protected TextView tvUserInfo;
	protected RelativeLayout scMyTask;
	protected View scTaskLine;
	protected RelativeLayout scPerson;
	protected RelativeLayout scSysSet;
	protected RelativeLayout scMyReply;
	protected RelativeLayout scRowItem;
	protected RelativeLayout scRowItemXX;
	protected RelativeLayout scRowBl;
	/**
	 * Avatar URL of the current user, copied from UserInfo in SetLogin before the picture is
	 * downloaded.
	 */
	protected String UserImgUrl;
	// 分享
	protected RelativeLayout mItemShare;
	// 二维码
	protected RelativeLayout mItemQrCode;
	// 推荐给好友
	protected RelativeLayout mItemRecommendPerson;
	// 推荐好友的人数
	protected TextView mTextRecommendCount; 
	/**
	 * Null until initSlidingMenu runs; every view field is looked up inside this menu, so no other
	 * method may be used before that.
	 */
	SlidingMenu slidingMenu;
	/**
	 * Shared application state: login flag, client and token ids, the IMEI and the download
	 * address.
	 */
	private BizGlobal mBizGlobal=null;
	
	/**
	 * The activity's application context must be a BizGlobal, or this cast throws
	 * ClassCastException.
	 */
	public DrawerView(BaseActivity activity) {
		this.activity = activity;
		mBizGlobal=(BizGlobal) activity.getApplicationContext();
	}

	/**
	 * Configures the menu, attaches it to the activity, then fills the view fields through
	 * initView. The same menu is returned so the caller can open or close it.
	 */
	public SlidingMenu initSlidingMenu() {
		// configure the SlidingMenu
		slidingMenu = new SlidingMenu(activity);
		// In RIGHT mode the menu slides in from the right, so the layout is set as the secondary
		// menu below.
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu
				.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		// Attaching with SLIDING_CONTENT makes only the content area slide, not the whole window.
		slidingMenu.attachToActivity(activity,
				SlidingMenu.SLIDING_CONTENT);
		// Every findViewById in initView searches this layout, so each id used there must exist in
		// it or the lookup returns null.
		slidingMenu.setSecondaryMenu(R.layout.userlayout);

		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		// The open and close listeners are empty; they only give a place for future hooks.
		slidingMenu
				.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
					public void onOpened() {
					}
				});
		slidingMenu
				.setOnClosedListener(new SlidingMenu.OnClosedListener() {
					public void onClosed() {
					}
				});
		// Must come after setSecondaryMenu, because the row views only exist once that layout is
		// inflated.
		initView();
		return slidingMenu;
	}

	/**
	 * Deprecation is suppressed for the use of setBackgroundDrawable in the avatar code.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// Every click handler below reads the login flag from this object at click time, so the
		// flag set later by SetLogin or SetLoginOut takes effect without rewiring.
		final BizGlobal bizglobal = (BizGlobal) activity.getApplicationContext();

		// The login button sends a logged-out user to the login screen with request code 1 and a
		// logged-in user to the personal page with code 3; the activity receives the result under
		// these codes.
		btnRealLogin = (Button) slidingMenu.findViewById(R.id.btnLogin);
		btnRealLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!bizglobal.getIsLogin()) {
					Intent loginIntent = new Intent(
							activity, UserLoginActivity.class);
					activity.startActivityForResult(loginIntent, 1);
				} else {

					Intent grIntent = new Intent(activity,
							PersonalActivity.class);
					activity.startActivityForResult(grIntent, 3);
				}
			}
		});

		// The registration text also acts as the logout button; see the label check below.
		btnRealReg = (TextView) slidingMenu.findViewById(R.id.tvReg);
		btnRealReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				 // The label is the state marker here: SetLogin writes "注销>>" and SetLoginOut
				 // writes "马上注册>>". Any other text opens registration with request code 2.
				 if(btnRealReg.getText().toString().equals("注销>>")){
					
					UserInfo objEntity= BizUser.GetUserInfo(activity);
					// User type "0" logs out and "1" only shows a toast refusing logout; any other
					// type does nothing.
					if(objEntity.UserType.equals(String.valueOf("0"))){
						SetLoginOut();
					}else if(objEntity.UserType.equals(String.valueOf("1"))){
						Toast.makeText(activity, "单位用户不允许注销", Toast.LENGTH_LONG).show();
					}
				}else{
					Intent RegIntent = new Intent(
							activity, UserRegActivity.class);
					activity.startActivityForResult(RegIntent, 2);
				}
			}
		});

		// Shows the greeting with ExtColumn1 once logged in, and " 帐号登录" after logout.
		tvUserInfo = (TextView) slidingMenu.findViewById(R.id.tvUserInfo);

		// 收藏夹菜单项
		scRowItem = (RelativeLayout) slidingMenu.findViewById(R.id.rlsc);
		scRowItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each gated row below checks the login flag; a logged-out user only gets a toast,
				// and no activity is started.
				if (bizglobal.getIsLogin() == true) {
					Intent faIntent = new Intent(activity,
							ShowFavoriteActivity.class);
					activity.startActivity(faIntent);
				} else {
					Toast.makeText(activity, "请先登录，才能查看我的收藏",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// 消息
		scRowItemXX = (RelativeLayout) slidingMenu.findViewById(R.id.rlxx);
		scRowItemXX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bizglobal.getIsLogin() == true) {
					Intent faIntent = new Intent(activity,
							ShowPushViewListActivity.class);
					activity.startActivity(faIntent);
				} else {
					Toast.makeText(activity, "请先登录，才能查看我的消息",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// 个人中心菜单项
		scPerson = (RelativeLayout) slidingMenu.findViewById(R.id.grzx);
		scPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bizglobal.getIsLogin() == true) {
					Intent grIntent = new Intent(activity,
							PersonalActivity.class);
					activity.startActivityForResult(grIntent, 3);
				} else {
					Toast.makeText(activity, "请先登录，才能进行个人中心的操作",
							Toast.LENGTH_LONG).show();

				}
			}
		});

		// 我的回复
		scMyReply = (RelativeLayout) slidingMenu.findViewById(R.id.wdhf);
		scMyReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bizglobal.getIsLogin() == true) {
					Intent grIntent = new Intent(activity,
							MyReplyActivity.class);
					activity.startActivity(grIntent);
				} else {
					Toast.makeText(activity, "请先登录，才能查看回复信息",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// 我的百灵
		scRowBl = (RelativeLayout) slidingMenu.findViewById(R.id.wdbl);
		scRowBl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bizglobal.getIsLogin() == true) {
					Intent faIntent = new Intent(activity,
							PostInfoActivity.class);
					activity.startActivity(faIntent);
				} else {
					Toast.makeText(activity, "请先登录，才能进行意见建议操作",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// 设置
		scSysSet = (RelativeLayout) slidingMenu.findViewById(R.id.rl_sysset);
		// Settings is the only row that opens without a login check.
		scSysSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sysIntent = new Intent(activity,
						SystemSetActivity.class);
				activity.startActivity(sysIntent);
			}
		});

		// 我的任务
		scMyTask = (RelativeLayout) slidingMenu.findViewById(R.id.wdrw);
		// The task row and its divider line are made visible in SetLogin only for user type "1".
		scTaskLine = slidingMenu.findViewById(R.id.line01);
		scMyTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bizglobal.getIsLogin() == true) {
					Intent taskIntent = new Intent(activity,
							UserTaskActivity.class);
					activity.startActivity(taskIntent);
				} else {
					Toast.makeText(activity, "请先登录，才能进行任务操作",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		// Share first posts this device's details to the server; the share sheet opens only if the
		// decrypted VersionInfo has an apkPath.
		mItemShare = (RelativeLayout) slidingMenu.findViewById(R.id.share);
		mItemShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取app的下载地址
				final Handler handler = new Handler() {

					// Runs on the thread that created the handler, here the UI thread of the
					// click, so starting the chooser is allowed.
					@Override
					public void handleMessage(Message msg) {
						// The result text is encrypted; it is decrypted and then parsed as JSON.
						// The crypto and encoding exceptions are only printed, and in that case no
						// share sheet appears.
						RealResultEntity resu = (RealResultEntity) msg.obj;
						try {
							VersionInfo v = JsonHelper
									.parseObject(
											SymmetricMethod
													.decryptString(resu.resultEntity.ResultStr),
											VersionInfo.class);
							

							// apkPath only decides whether to share; the link put into the text is
							// the server download address from BizGlobal.
							if (v.apkPath != null) {
								// The download address is filled into the app_share_text format
								// string as its argument.
								String downloadUrl = mBizGlobal.getServerDownIP();
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.news_share) + ": " + activity.getString(R.string.app_name));
								intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_share_text, downloadUrl));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(Intent.createChooser(intent, activity.getTitle()));
							}
						} catch (InvalidKeyException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (NoSuchPaddingException e) {
							e.printStackTrace();
						} catch (IllegalBlockSizeException e) {
							e.printStackTrace();
						} catch (BadPaddingException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

				};

				// Runs through doAsync and sends the IMEI, SDK level, release, model, app version
				// code, operator names, SIM serial and app number through PostMachineId.
				Callable<RealResultEntity> pCallable = new Callable<RealResultEntity>() {
					@Override
					public RealResultEntity call() throws Exception {
						RealResultEntity objEntity = null;
						BizGlobal bizglobal = (BizGlobal) activity.getApplicationContext();
						TelephonyManager telephonemanage = (TelephonyManager) activity
								.getSystemService(Context.TELEPHONY_SERVICE);

						objEntity = CmdHelper.GetResult(BizUser
								.PostMachineId(bizglobal.getMachineIMEI(),
										android.os.Build.VERSION.SDK,
										android.os.Build.VERSION.RELEASE,
										"android", android.os.Build.MODEL,
										bizglobal.getAppVervionCode(),
										telephonemanage.getNetworkOperatorName(),
										telephonemanage.getSimOperatorName(),
										telephonemanage.getSimSerialNumber(),
										bizglobal.getAppNo(), activity), activity);

						return objEntity;
					}

				};

				// 异步回调
				Callback<RealResultEntity> pCallback = new Callback<RealResultEntity>() {

					@Override
					public void onCallback(RealResultEntity resu) {
						// Hands the result to the handler as message 0, so the share intent is
						// built in handleMessage.
						handler.obtainMessage(0, resu).sendToTarget();
					}
				};

				// The null and false arguments are passed as given; the message string is the wait
				// text.
				ActivityUtils.doAsync(activity, null, "正在处理中，请稍等...",
						pCallable, pCallback, null, false);
			}
		});
		
		// The QR row only opens a local dialog with a bundled image; no network call is made.
		mItemQrCode = (RelativeLayout) slidingMenu.findViewById(R.id.qrCode);
		mItemQrCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showQrDialog();
			}
		});
		// 推荐任务
		mTextRecommendCount = (TextView) slidingMenu.findViewById(R.id.tvRecommendCount);
		// Tapping this row starts the flow: getRecommendState, then the input dialog, then the
		// confirm dialog, then submitRecommendPerson.
		mItemRecommendPerson = (RelativeLayout) slidingMenu.findViewById(R.id.recommendPerson);
		mItemRecommendPerson.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getRecommendState();
				
			}
		});
		
		// For the package name "com.sc.zga" the whole recommend feature is hidden: the count, the
		// row and its divider.
		View vlinetj = slidingMenu.findViewById(R.id.line_tj);
		// Changing this check changes which build shows the recommend row.
		if (activity.getPackageName().equals("com.sc.zga")) {
			mTextRecommendCount.setVisibility(View.GONE);
			mItemRecommendPerson.setVisibility(View.GONE);
			vlinetj.setVisibility(View.GONE);
		}
		
		// SetLogin declares Exception, for example when the system config is null; the error is
		// only printed so the menu still opens logged out.
		try {
			SetLogin();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Asks for the recommender's phone number; the phone input type limits the keyboard to
	 * dial-pad characters.
	 */
	private void showInputRecommendPersonDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final EditText editText = new EditText(activity);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		builder.setTitle(R.string.news_recommend_enter);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setView(editText);

		builder.setPositiveButton(R.string.dialog_button_OK,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						// An empty entry only shows a toast and the dialog is already dismissed,
						// so the user has to tap the row again.
						if (editText.getText().toString().equals("")) {
							Toast.makeText(activity, R.string.news_recommend_empty_err, Toast.LENGTH_LONG).show();
						} else {
							showConfirmDialog(editText.getText().toString());
						}
					}
				});

		builder.setNegativeButton(R.string.dialog_button_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});

		// 显示
		builder.create().show();
	}

	/**
	 * The message is formatted into news_recommend_confirm so the user sees the number before
	 * anything is sent.
	 */
	private void showConfirmDialog(final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.news_recommend_confirm, message));
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_button_OK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submitRecommendPerson(message);
					}
				});
		builder.setNegativeButton(R.string.dialog_button_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Sends the phone number with command 90004 and maps the reply code to a toast.
	 */
	private void submitRecommendPerson(final String phoneNumber) {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				RealResultEntity obj = (RealResultEntity) msg.obj;
				// Reply codes per the inline notes: null or "2" failed, "1" success, "3" unknown
				// phone, "4" duplicate. Code "5" has its own toast; any other value shows nothing.
				if ((obj.resultEntity.ResultStr == null) || "2".equals(obj.resultEntity.ResultStr)) {  // 2:推荐失败
					Toast.makeText(activity, R.string.news_recommend_err, Toast.LENGTH_LONG).show();
				} else if ("1".equals(obj.resultEntity.ResultStr)) {   // 1:推荐成功
					Toast.makeText(activity, R.string.news_recommend_success, Toast.LENGTH_LONG).show();
				} else if ("3".equals(obj.resultEntity.ResultStr)) {   // 3:手机号不存在
					Toast.makeText(activity, R.string.news_recommend_phone_err, Toast.LENGTH_LONG).show();
				} else if ("4".equals(obj.resultEntity.ResultStr)) {   // 4:不能重复推荐
					Toast.makeText(activity, R.string.news_recommend_double_err, Toast.LENGTH_LONG).show();
				} else if ("5".equals(obj.resultEntity.ResultStr)) {
					Toast.makeText(activity, R.string.news_recomment_re, Toast.LENGTH_LONG).show();
				}
			}
		};

		// Uses the activity's two-argument doAsync, unlike the share flow's ActivityUtils.doAsync.
		activity.doAsync(new Callable<RealResultEntity>() {
			@Override
			public RealResultEntity call() throws Exception {
				RealResultEntity objEntity = null;

				objEntity = CmdHelper.GetResult(getSubmitRecommendEntity(phoneNumber), activity);

				return objEntity;
			}
		},
				// 异步回调
				new Callback<RealResultEntity>() {
					@Override
					public void onCallback(RealResultEntity resu) {
						handler.obtainMessage(0, resu).sendToTarget();
					}
				});
	}
	
	/**
	 * Asks for the number of people this device has recommended and writes it into the count
	 * label.
	 */
	private void getRecommendCount(final String imei) {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				RealResultEntity obj = (RealResultEntity) msg.obj;
				// A null reply is shown as 0; otherwise the reply text is put into the format
				// unchanged, so a reply of "7" shows 7.
				if (obj.resultEntity.ResultStr == null) {
					mTextRecommendCount.setText(activity.getResources().getString(R.string.news_recommend_count, String.valueOf(0)));
				} else {
					mTextRecommendCount.setText(activity.getResources().getString(R.string.news_recommend_count, obj.resultEntity.ResultStr));
				}
			}
		};

		activity.doAsync(new Callable<RealResultEntity>() {
			@Override
			public RealResultEntity call() throws Exception {
				RealResultEntity objEntity = null;

				objEntity = CmdHelper.GetResult(getRecommendCountEntity(imei), activity);

				return objEntity;
			}
		},
				// 异步回调
				new Callback<RealResultEntity>() {
					@Override
					public void onCallback(RealResultEntity resu) {
						handler.obtainMessage(0, resu).sendToTarget();
					}
				});
	}
	
	/**
	 * Checks whether this user was already recommended. Null or "0" opens the input dialog; any
	 * other reply shows news_recommended and stops the flow.
	 */
	private void getRecommendState() {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				RealResultEntity obj = (RealResultEntity) msg.obj;
				if ((obj.resultEntity.ResultStr == null) || "0".equals(obj.resultEntity.ResultStr)) {  // 0:未被推荐
					showInputRecommendPersonDialog();
				} else {
					Toast.makeText(activity, R.string.news_recommended, Toast.LENGTH_LONG).show();
				}
			}
		};

		activity.doAsync(new Callable<RealResultEntity>() {
			@Override
			public RealResultEntity call() throws Exception {
				RealResultEntity objEntity = null;

				objEntity = CmdHelper.GetResult(getRecommendStateEntity(), activity);

				return objEntity;
			}
		},
				// 异步回调
				new Callback<RealResultEntity>() {
					@Override
					public void onCallback(RealResultEntity resu) {
						handler.obtainMessage(0, resu).sendToTarget();
					}
				});
	}
	
	/**
	 * All three recommend commands share ClientId, TokenId, ShouldResult true and CmdType 9; they
	 * differ only in code and parameters.
	 */
	private CmdEntity getRecommendStateEntity() {
		CmdEntity cmd = new CmdEntity();
		cmd.ClientId = mBizGlobal.getClienId();
		cmd.TokenId = mBizGlobal.getTokenId();
		cmd.ShouldResult = true;
		// Command 90002 sends an empty parameter list, so the server can only identify the caller
		// by the client and token ids.
		cmd.CmdCode = 90002;
		cmd.CmdType = 9;
		cmd.ListParm = new ArrayList<PostParam>();
		return cmd;
	}
	
	/**
	 * Command 90003 adds the IMEI as its one parameter.
	 */
	private CmdEntity getRecommendCountEntity(String imei) {
		CmdEntity cmd = new CmdEntity();
		cmd.ClientId = mBizGlobal.getClienId();
		cmd.TokenId = mBizGlobal.getTokenId();
		cmd.ShouldResult = true;
		cmd.CmdCode = 90003;
		cmd.CmdType = 9;
		cmd.ListParm = new ArrayList<PostParam>();
		// The "A01" third argument is passed the same way in both parameterised commands.
		cmd.ListParm.add(new PostParam("imei", imei, "A01"));
		return cmd;
	}
	
	/**
	 * Command 90004 adds the phone number entered and confirmed by the user.
	 */
	private CmdEntity getSubmitRecommendEntity(String phoneNumber) {
		CmdEntity cmd = new CmdEntity();
		cmd.ClientId = mBizGlobal.getClienId();
		cmd.TokenId = mBizGlobal.getTokenId();
		cmd.ShouldResult = true;
		cmd.CmdCode = 90004;
		cmd.CmdType = 9;
		cmd.ListParm = new ArrayList<PostParam>();
		cmd.ListParm.add(new PostParam("phoneNumber", phoneNumber, "A01"));
		return cmd;
	}
	
	/**
	 * Reuses the generic dialog_ok layout; the image view is forced visible and given the QR
	 * drawable.
	 */
	private void showQrDialog() {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout1 = inflater.inflate(R.layout.dialog_ok, null);
		builder.setView(layout1);

		TextView text = (TextView) layout1.findViewById(R.id.textMessage);
		text.setText(activity.getResources().getString(R.string.scan_qr_code));

		ImageView image = (ImageView) layout1.findViewById(R.id.image);
		image.setVisibility(View.VISIBLE);
		image.setImageResource(R.drawable.image_qr_code);
		Button button = (Button) layout1.findViewById(R.id.btnOK);
		// The dialog is created before the listener is set so that the OK button can capture and
		// dismiss it.
		final Dialog dialog = builder.create();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
		
	/**
	 * Turns auto-login off, clears the login flag and reloads the system config into BizGlobal,
	 * then resets the labels to their logged-out text.
	 */
	public void SetLoginOut() {
		final BizGlobal bizglobal = (BizGlobal) activity.getApplicationContext();
		// With auto-login set to "0", a later SetLogin should skip restoring the user, provided
		// the reloaded config reflects it.
		BizSystem.SetAutoLog(activity, "0");

		bizglobal.setIsLogin(false);
		try {
			btnRealLogin.setBackgroundResource(R.drawable.userloginbtn);
			// Inside the try, so if loading the config fails the labels below are still reset.
			bizglobal.setSystemConfig(new BizSystem().GetSystemConfig(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This text makes the next tap on the registration label open registration, not logout
		// again.
		btnRealReg.setText("马上注册>>");
		tvUserInfo.setText(" 帐号登录");
		
		// Hides the count, but the task row shown for type "1" users stays visible.
		mTextRecommendCount.setVisibility(View.GONE);
	
	}	

	/* 设置登录状态 */
	public void SetLogin() throws Exception {

		// Restores the logged-in state only when the config's isAutoLog and IsReg are both "1" and
		// a saved user exists. How it does this depends on the length of the stored UserId.
		String userOid;

		// 设置个人中心显示内容
		final BizGlobal bizglobal = (BizGlobal) activity
				.getApplicationContext();
		Log.i("登录情况", bizglobal.getSystemConfig().isAutoLog + ":"
				+ bizglobal.getSystemConfig().IsReg);
		// equals is called on both fields, so a null isAutoLog or IsReg throws, and initView
		// catches that.
		if (bizglobal.getSystemConfig().isAutoLog.equals(String.valueOf("1"))
				&& bizglobal.getSystemConfig().IsReg.equals(String.valueOf("1"))) {
			UserInfo objEntity = BizUser.GetUserInfo(activity);
			// With no saved user or no id, the method returns here, before the recommend count
			// check at its end.
			if (objEntity == null || objEntity.UserId == null) {
				return;
			} else {
				userOid = objEntity.UserId;
				// A 36-character id is refreshed from the server first; an id of 32 or 28
				// characters is shown at once from local data. Any other length leaves the menu
				// logged out.
				if (objEntity.UserId != ""
						&& objEntity.UserId.length() == 36) {
					// A final copy is needed so the anonymous Callable can read the id.
					final String userOid2 = userOid;
					// 刷新在后台线程里进行，UI线程不等它；刷新完再在UI线程显示用户
					activity.doAsync(new Callable<Void>() {
							@Override
							public Void call() {
								// Fetches fresh user data. It is saved only when the reply is
								// non-empty and not flagged as an error; otherwise the stored copy
								// is kept.
								final RealResultEntity resu = CmdHelper.GetResult(
										BizUser.GetUpdateLoaclUserInfo(
												activity, userOid2), activity);
								// A null result, a null entity or an empty ResultStr skips both
								// the save and the toasts, and the callback still runs.
								if (resu != null
										&& resu.resultEntity != null
										&& !TextUtils.isEmpty(resu.resultEntity.ResultStr)) {

									// 异常信息判断
									if (!resu.resultEntity.isError) {
										// Decrypts the reply and parses it into UserInfo before
										// saving. Any failure shows the auto-login error toast,
										// posted to the UI thread.
										try {
											UserInfo objEntity = JsonHelper
													.parseObject(
															SymmetricMethod
																	.decryptString(
																			resu.resultEntity.ResultStr),
															UserInfo.class);
											BizUser.SaveUserInfo(activity,
													objEntity);
										} catch (Exception ex) {
											// Toast 只能在主线程创建
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(activity,
															"自动登录出现异常",
															Toast.LENGTH_LONG).show();
												}
											});
										}

									} else {
										// When the error flag is set, ResultStr holds the server's
										// message, which is shown as the toast text.
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(activity,
														resu.resultEntity.ResultStr,
														Toast.LENGTH_LONG).show();
											}
										});
									}
								}
								return null;
							}
						}, new Callback<Void>() {
							@Override
							public void onCallback(Void v) {
								try {
									// The refresh has run, so GetUserInfo reads whatever SaveUserInfo stored.
									UserInfo objEntity = BizUser.GetUserInfo(activity);
									// Sets the same logged-in state as the 32 or 28 character
									// branch. A null user or UserType throws and shows the
									// account-error toast instead.
									tvUserInfo.setText("欢迎您,"
											+ objEntity.ExtColumn1);
									btnRealReg.setText("注销>>");
									bizglobal.setIsLogin(true);
									// Only type "1" shows the task row; other types leave its
									// visibility as it was.
									if (objEntity.UserType.equals(String.valueOf("1"))) {
										scTaskLine.setVisibility(View.VISIBLE);
										scMyTask.setVisibility(View.VISIBLE);
									}
									bizglobal.setUserOid(objEntity.UserId);

									// The avatar is downloaded through the host activity, so the
									// host must be a LoginBaseActvity or this cast throws. The
									// drawable arrives as msg.obj.
									UserImgUrl = objEntity.UserImgUrl;
									
									((LoginBaseActvity)activity).DownHeadPic(new Handler() {
										public void handleMessage(android.os.Message msg) {
											btnRealLogin.setBackgroundDrawable((Drawable) msg.obj);
										};
									}, UserImgUrl);

									
								} catch (Exception err) {
									err.printStackTrace();
									Toast.makeText(activity,
											"您的账号有异常，无法登录" + err.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
						});
				} else if (objEntity.UserId != ""
						&& (objEntity.UserId.length() == 32 || objEntity.UserId
								.length() == 28)) {
					// The login state is set at once from the stored user; no server call is made.
					tvUserInfo.setText("欢迎您,"
							+ objEntity.ExtColumn1);
					btnRealReg.setText("注销>>");
					bizglobal.setIsLogin(true);
					bizglobal.setUserOid(objEntity.UserId);
					if (objEntity.UserType.equals(String.valueOf("1"))) {
						scTaskLine.setVisibility(View.VISIBLE);
						scMyTask.setVisibility(View.VISIBLE);
					}
					// 处理头像
					UserImgUrl = objEntity.UserImgUrl;
					// The bitmap is fetched on a plain thread, because network work must stay off
					// the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final Bitmap bitmap = Util.getbitmap(UserImgUrl);
							// post runs the setter on the UI thread, which owns the button.
							btnRealLogin.post(new Runnable() {
								@Override
								public void run() {
									btnRealLogin
											.setBackgroundDrawable(new BitmapDrawable(
													bitmap));
								}
							});
						}
					}).start();
				}
				
			}
		}
		
		// For a 36-character id the flag is set only later in the callback, so this check sees the
		// flag as it was before SetLogin ran.
		if (mBizGlobal.getIsLogin()) {
			mTextRecommendCount.setVisibility(View.VISIBLE);
			getRecommendCount(mBizGlobal.getMachineIMEI());
		}
	}
	
}
