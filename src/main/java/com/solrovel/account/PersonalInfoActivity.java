/*
 * Shows the signed-in user's profile and saves edits to it. onCreate chains the picture helper's
 * callbacks: a picked image Uri is sent to cropping, and the cropped Bitmap is kept in mBitmap and
 * shown. It then sets the layout and requests the user record. Only after that response decrypts
 * are the views found and filled, both from the locally stored UserInfo rather than the response
 * object. Saving runs on a worker thread: a new picture is uploaded first, then the update is
 * sent, and the local copy is updated only when the server accepts it.
 */
package com.solrovel.account;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.InternetHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.presenter.BaseCallback;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.BitmapUtils;
import com.solrovel.utils.LoadPictureUtil;
import com.solrovel.view.SimpleToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;

/**
 * 个人信息页面
 *
 */
public class PersonalInfoActivity extends BasePresenterActivity {

    /**
     * These view fields stay null until initView runs, and initView runs only after the profile
     * request succeeds and its result decrypts.
     */
    private Button mBtnPassword = null;
    private ImageView mHeaderView = null;
    private TextView mPhoneView = null;
    private EditText mNickView = null;

    private LoadPictureUtil mLoadPictureUtil = null;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private DisplayImageOptions.Builder mBuilder = new DisplayImageOptions.Builder();
    /**
     * One placeholder drawable covers loading, an empty URI and a failed load. Results are cached
     * in memory and on disk.
     */
    private DisplayImageOptions mImageOptions = mBuilder
            .showImageOnLoading(R.drawable.touxiang2)
            .showImageForEmptyUri(R.drawable.touxiang2) // uri读取地址为空时默认加载的
            // 图片
            .showImageOnFail(R.drawable.touxiang2) // 加载失败的默认图片
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .build();

    /**
     * Holds the last cropped picture from the bitmap callback. A non-null value means a new avatar
     * is uploaded at the next save. Nothing here resets it, so later saves upload it again.
     */
    private Bitmap mBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created before setContentView because its two callbacks form a chain: the
        // path callback hands the picked Uri to cropping, and the crop result returns through the
        // bitmap callback.
        mLoadPictureUtil = new LoadPictureUtil(mActivity);
        mLoadPictureUtil.setPathCallback(new BaseCallback<Uri>() {

            @Override
            public void execute(Uri result) {
                //裁剪选中的图片
                mLoadPictureUtil.startCropForResult(result);
            }
        });

        mLoadPictureUtil.setBitmapCallback(new BaseCallback<Bitmap>() {

            @Override
            public void execute(Bitmap result) {
                //保存图片，保存时上传服务器
                mBitmap = result;
                //设置view
                mHeaderView.setImageBitmap(result);
            }
        });

        // login comes after setContentView because a successful response calls initView, which
        // looks up views in this layout.
        setContentView(R.layout.personal_info_activity);

        login();
    }

    /**
     * 登录进入，读取用户信息
     */
    private void login() {
        mDialogUtils.showProgressDialog("个人信息读取中...");
        //登录请求
        CmdEntity request = BizUser.getCmdEntity(mBizGlobal, 19012);
        //put到监听器
        mConnectHelper.requestData(request, new ResponseCallback() {

            @Override
            public void onSuccess(String body) {
                //登录成功后，读取服务器数据
                mDialogUtils.closeProgressDialog();
                // ResultStr carries the encrypted user record. When the entity is null or
                // ResultStr is empty, view setup is skipped and the page stays unbound.
                ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
                if (entity != null && !TextUtils.isEmpty(entity.ResultStr)) {
                    // The order matters. The record is saved before bindView because bindView
                    // reads the user back from local storage, not from this response.
                    try {
                        //解密
                        String str = SymmetricMethod.decryptString(entity.ResultStr);
                        //实体转换
                        UserInfo userInfo = mConnectHelper.getData(str, UserInfo.class);
                        // 保存在本地
                        BizUser.SaveUserInfo(mActivity, userInfo);
                        // 初始化View
                        initView();
                        // 绑定数据
                        bindView();
                    } catch (Exception e) {
                    }

                }
                mDialogUtils.closeProgressDialog();
            }

            @Override
            public void onFailure(ResponseFailure failure) {
                // On failure the dialog closes and the views are never set up.
                SimpleToast.showToast(getApplicationContext(),
                        failure.getFailureDesc());
                mDialogUtils.closeProgressDialog();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void initActionBar() {
        ActionBar mActionBar = getActionBar();
        int flags = ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_CUSTOM;
        // The mask limits the change to those four flags, and XOR flips each of them from its
        // current state. For example, SHOW_HOME and SHOW_TITLE on give USE_LOGO and SHOW_CUSTOM.
        mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() ^ flags, flags);
        // The title, back and menu views below are looked up after setCustomView places this
        // layout in the action bar.
        mActionBar.setCustomView(R.layout.actionbar_personal);
        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        title.setText(getTitle());
        final ImageView back = (ImageView) findViewById(R.id.iv_actionbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The menu entry logs out. A stored UserType of "1" is refused with a toast, and any other
        // value clears the login state and closes the page.
        TextView mPersonalView = (TextView) findViewById(R.id.tv_actionbar_menu);
        mPersonalView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserInfo objEntity = BizUser.GetUserInfo(mActivity);
                if (TextUtils.equals(objEntity.UserType, "1")) {
                    //单位用户
                    SimpleToast.showToast(mActivity, "单位用户不允许注销");
                } else {
                    clearLoginState();
                    finish();
                }
            }
        });
    }

    /**
     * Turns auto-login off with "0" and marks the global state as logged out. The stored UserInfo
     * is left in place.
     */
    private void clearLoginState() {
        BizSystem.SetAutoLog(mActivity, "0");
        mBizGlobal.setIsLogin(false);
    }

    @Override
    protected void initView() {
        Button btnChangeHead = (Button) findViewById(R.id.btn_change_head);
        mBtnPassword = (Button) findViewById(R.id.btn_change_password);
        Button btnSave = (Button) findViewById(R.id.btn_save);
        mHeaderView = (ImageView) findViewById(R.id.iv_personal_header);
        mPhoneView = (TextView) findViewById(R.id.tv_personal_phone);
        mNickView = (EditText) findViewById(R.id.et_personl_name);

        btnChangeHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLoadPictureUtil.showSelectPicDialog(getString(R.string.select_picture));
            }
        });

        mBtnPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfo userInfo = BizUser.GetUserInfo(mActivity);
                // Password change needs a stored mobile. The displayed phone text is passed with a
                // null check oid and false for isBindPhone, so the next screen uses its reset
                // title.
                if (TextUtils.isEmpty(userInfo.UserMobile)) {
                    SimpleToast.showToast(mActivity, getString(R.string.bind_phone_first));
                } else {
                    startActivity(mActivity, ResetPasswordActivity.class, ResetPasswordActivity.getBundle(mPhoneView.getText().toString(), null, false));
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestSavePersonalInfo();
            }
        });
    }

    @Override
    protected void bindView() {
        // 加载缓存中的图片
        UserInfo userInfo = BizUser.GetUserInfo(mActivity);
        // The avatar is loaded from the stored URL. An empty URL or a failed load shows the
        // placeholder set in mImageOptions.
        mImageLoader.displayImage(userInfo.UserImgUrl, mHeaderView, mImageOptions);
        // With no mobile, the phone view shows the bind prompt and opens ForgetPasswordActivity
        // with true. Otherwise its listener is cleared, so an earlier bind link does not stay
        // clickable after a rebind.
        if (TextUtils.isEmpty(userInfo.UserMobile)) {
            mPhoneView.setText(getString(R.string.bind_phone));
            mPhoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(mActivity, ForgetPasswordActivity.class, ForgetPasswordActivity.getBundle(true));
                }
            });
        } else {
            mPhoneView.setText(userInfo.UserMobile);
            mPhoneView.setOnClickListener(null);
        }

        // ExtColumn1 is the field shown as the editable nickname, and requestSavePersonalInfo
        // writes it back.
        mNickView.setText(userInfo.ExtColumn1);
    }

    /**
     * 获取选择的图片回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results consumed by LoadPictureUtil, the pick and crop steps, have any effect.
        // Other results fall through and are ignored.
        if (mLoadPictureUtil.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    /**
     * 上传个人信息
     */
    private void requestSavePersonalInfo() {
        final UserInfo userInfo = BizUser.GetUserInfo(mActivity);
        // The edits are written onto the locally stored user before sending. The local copy is
        // saved only once the server accepts them. While the phone field shows the bind prompt,
        // the stored mobile stays.
        userInfo.ExtColumn1 = mNickView.getText().toString();
        // The check compares the displayed text with the bind_phone string, so a mobile is copied
        // only when a real number is shown.
        if (!getString(R.string.bind_phone).equals(mPhoneView.getText().toString())) {
            userInfo.UserMobile = mPhoneView.getText().toString();
        }

        //开启线程去上传
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The picture is uploaded before the update request so that the returned URL goes
                // out in the same update.
                if (mBitmap != null) {
                    // 图片存本地
                    String path = BitmapUtils.savePhoto(mBitmap);
                    try {
                        if (!TextUtils.isEmpty(path)) {
                            // 上传图片
                            userInfo.UserImgUrl = InternetHelper.uploadFile(
                                    mBizGlobal.getServerIP() + "/" + "UploadUserImg.ashx?P="
                                            + URLEncoder.encode(SymmetricMethod.encryptString
                                            (","
                                                    + mBizGlobal.getClienId() + "," + mBizGlobal.getUserOid()), "UTF-8"),
                                    path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The update is sent whether or not a picture was uploaded.
                mConnectHelper.requestData(BizUser.GetUpdateUser(mActivity,
                        userInfo), new ResponseCallback() {

                    @Override
                    public void onSuccess(String body) {
                        // 保存在本地
                        BizUser.UpdateLocalUser(mActivity, userInfo);
                        SimpleToast
                                .showToast(mActivity, getString(R.string.save_success));
                        finish();
                    }

                    @Override
                    public void onFailure(ResponseFailure failure) {
                        // On failure the page stays open and the local record keeps its earlier
                        // values.
                        SimpleToast.showToast(mActivity, failure.getFailureDesc());
                    }
                });
            }
        }).start();
    }
}
