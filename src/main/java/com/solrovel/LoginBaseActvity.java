/*
 * Base activity for screens that show a user panel. onLoginCreate binds the login button, the
 * register/logout label and the feature rows, and then tries an automatic login. Most rows check
 * BizGlobal's login flag when clicked and either open their screen or show a toast. SetLogin
 * refreshes the stored user in the background; its callback fills the panel, switches the label to
 * logout and fetches the head picture through DownHeadPic. SetLoginOut turns auto-login off and
 * resets the panel.
 */
package com.solrovel;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.account.PersonalActivity;
import com.solrovel.base.BaseActivity;
import com.solrovel.base.Callback;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.connection.SymmetricMethod;

import java.util.concurrent.Callable;

public class LoginBaseActvity extends BaseActivity {
    protected Button btnRealLogin;
    /**
     * Its text is state: it is set to the logout label after login and back to the register label
     * on logout, and its own click handler branches on that text.
     */
    protected TextView btnRealReg;
    /* 定义用户信息布局 */
    protected RelativeLayout scRowItem;
    protected RelativeLayout scRowItemXX;
    protected RelativeLayout scRowBl;
    protected RelativeLayout scSysSet;
    protected RelativeLayout scPerson;
    protected RelativeLayout scMyReply;
    /**
     * Shown together with scTaskLine, and only for users of type "1" after login; nothing in this
     * class hides them again.
     */
    protected RelativeLayout scMyTask;
    protected View scTaskLine;
    protected TextView tvUserInfo;
    /**
     * Head picture path taken from the last login; DownHeadPic appends it to the server's
     * UserHeadImages folder.
     */
    protected String UserImgUrl;

    /**
     * Must run after the layout holding these ids is set, because findViewById returns null for a
     * missing id and the following setOnClickListener would throw. Listeners are attached before
     * SetLogin, so the panel works even if the automatic login fails.
     */
    public void onLoginCreate() {
        btnRealLogin = (Button) findViewById(R.id.btnLogin);
        final BizGlobal bizglobal = ((BizGlobal) getApplicationContext());
        btnRealLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request codes 1 (login), 2 (register) and 3 (personal centre) are passed, but
                // onActivityResult here only calls super, so a subclass has to override it to
                // react to them.
                if (!bizglobal.getIsLogin()) {
                    Intent loginIntent = new Intent(LoginBaseActvity.this, UserLoginActivity.class);
                    startActivityForResult(loginIntent, 1);

                } else {
                    Intent grIntent = new Intent(LoginBaseActvity.this, PersonalActivity.class);
                    startActivityForResult(grIntent, 3);
                }
            }
        });


        btnRealReg = (TextView) findViewById(R.id.tvReg);
        btnRealReg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Compares the visible text, so changing either label string would break the
                // logout branch and send every click to registration.
                if (btnRealReg.getText().toString().equals("注销>>")) {
                    UserInfo objEntity = BizUser.GetUserInfo(LoginBaseActvity.this);
                    // UserType "0" logs out, "1" gets a refusal toast, and any other value does
                    // nothing.
                    if (objEntity.UserType.equals("0")) {
                        SetLoginOut();
                    } else if (objEntity.UserType.equals("1")) //单位用户不能注销
                    {
                        Toast.makeText(LoginBaseActvity.this, "单位用户不允许注销", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Intent RegIntent = new Intent(LoginBaseActvity.this, UserRegActivity.class);
                    startActivityForResult(RegIntent, 2);
                }
            }
        });

        tvUserInfo = (TextView) findViewById(R.id.tvUserInfo);
        scRowItem = (RelativeLayout) findViewById(R.id.rlsc);
        scRowItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The flag is read at click time, not at setup, so a login that finishes after
                // onLoginCreate is seen.
                if (bizglobal.getIsLogin()) {
                    Intent faIntent = new Intent(LoginBaseActvity.this, ShowFavoriteActivity.class);
                    startActivity(faIntent);
                } else {
                    Toast.makeText(LoginBaseActvity.this, "请先登录，才能查看我的收藏", Toast.LENGTH_LONG).show();
                }
            }
        });

        scRowItemXX = (RelativeLayout) findViewById(R.id.rlxx);
        scRowItemXX.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (bizglobal.getIsLogin()) {
                    Intent faIntent = new Intent(LoginBaseActvity.this, ShowPushViewListActivity.class);
                    startActivity(faIntent);
                } else {
                    Toast.makeText(LoginBaseActvity.this, "请先登录，才能查看我的消息", Toast.LENGTH_LONG).show();
                }
            }
        });
        scPerson = (RelativeLayout) findViewById(R.id.grzx);
        scPerson.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (bizglobal.getIsLogin()) {
                    Intent grIntent = new Intent(LoginBaseActvity.this, PersonalActivity.class);
                    startActivityForResult(grIntent, 3);
                } else {
                    Toast.makeText(LoginBaseActvity.this, "请先登录，才能进行个人中心的操作", Toast.LENGTH_LONG).show();
                }
            }
        });

        scMyReply = (RelativeLayout) findViewById(R.id.wdhf);//点击我的回复
        scMyReply.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (bizglobal.getIsLogin()) {
                    Intent grIntent = new Intent(LoginBaseActvity.this, MyReplyActivity.class);
                    startActivity(grIntent);
                } else {
                    Toast.makeText(LoginBaseActvity.this, "请先登录，才能查看回复信息", Toast.LENGTH_LONG).show();
                }
            }
        });
        scRowBl = (RelativeLayout) findViewById(R.id.wdbl);
        scRowBl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (bizglobal.getIsLogin()) {
                    Intent faIntent = new Intent(LoginBaseActvity.this, PostInfoActivity.class);
                    startActivity(faIntent);
                } else {
                    Toast.makeText(LoginBaseActvity.this, "请先登录，才能进行意见建议操作", Toast.LENGTH_LONG).show();
                }
            }
        });
        scSysSet = (RelativeLayout) findViewById(R.id.rl_sysset);
        scSysSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Unlike the other rows, system settings opens without a login check.
                Intent sysIntent = new Intent(LoginBaseActvity.this, SystemSetActivity.class);
                startActivity(sysIntent);
            }
        });
        scMyTask = (RelativeLayout) findViewById(R.id.wdrw);
        scTaskLine = this.findViewById(R.id.line01);
        scMyTask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (bizglobal.getIsLogin()) {
                    Intent taskIntent = new Intent(LoginBaseActvity.this, UserTaskActivity.class);
                    startActivity(taskIntent);
                } else {
                    Toast.makeText(LoginBaseActvity.this, "请先登录，才能进行任务操作", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Caught so that a failure reading the system config or the stored user, such as a null
        // field, does not escape onLoginCreate after the listeners are attached.
        try {
            SetLogin();// 登录操作
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Auto-login is set to "0" before the config is reloaded into BizGlobal, so the reload can
     * pick up the new value. The label and info text are reset outside the try, so they change
     * even if the reload throws.
     */
    private void SetLoginOut() {
        BizGlobal bizglobal = (BizGlobal) getApplicationContext();
        BizSystem.SetAutoLog(this, "0");
        bizglobal.setIsLogin(false);
        try {

            btnRealLogin.setBackgroundResource(R.drawable.userloginbtn);
            bizglobal.setSystemConfig(new BizSystem().GetSystemConfig(this));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        btnRealReg.setText("马上注册>>");
        tvUserInfo.setText("");
    }

    /**
     * Runs only when the config has both isAutoLog and IsReg equal to "1" and the stored UserId is
     * exactly 36 characters; otherwise no request is made and the panel stays logged out. It
     * throws if the config or its fields are null, and onLoginCreate catches that.
     */
    private void SetLogin() throws Exception {
        BizGlobal bizglobal = (BizGlobal) getApplicationContext();
        Log.i("", bizglobal.getSystemConfig().isAutoLog + ":" + bizglobal.getSystemConfig().IsReg);
        if (bizglobal.getSystemConfig().isAutoLog.equals("1")
                && bizglobal.getSystemConfig().IsReg.equals("1")) {
            UserInfo objEntity = BizUser.GetUserInfo(LoginBaseActvity.this);
            final String userOid = objEntity.UserId;
            if (objEntity.UserId != ""
                    && objEntity.UserId.length() == 36) {
                // 刷新在后台线程里进行，UI线程不等它；刷新完再在UI线程显示用户
                doAsync(new Callable<Void>() {
                        public Void call() {

                            // Requests the server's current record for userOid. A usable answer
                            // has a non-empty, non-error ResultStr, which is decrypted, parsed
                            // into a UserInfo and saved locally in place of the stored copy.
                            RealResultEntity resu = CmdHelper
                                    .GetResult(BizUser.GetUpdateLoaclUserInfo(
                                            LoginBaseActvity.this, userOid),
                                            LoginBaseActvity.this);
                            if (resu != null && resu.resultEntity != null) {
                                if (!TextUtils.isEmpty(resu.resultEntity.ResultStr)) {
                                    if (!resu.resultEntity.isError) {
                                        try {

                                            UserInfo objEntity = JsonHelper
                                                    .parseObject(
                                                            SymmetricMethod
                                                                    .decryptString(resu.resultEntity.ResultStr),
                                                            UserInfo.class);
                                            BizUser.SaveUserInfo(
                                                    LoginBaseActvity.this,
                                                    objEntity);

                                        } catch (Exception e) {
                                            showToast("自动登录出现异常");
                                        }
                                    } else {
                                        // On a server-side error, the result text itself is shown
                                        // to the user.
                                        showToast(resu.resultEntity.ResultStr);
                                    }
                                }
                            }
                            return null;
                        }

                        // Toasts must be shown on the UI thread, not on this worker thread.
                        private void showToast(final String message) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(LoginBaseActvity.this, message, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }, new Callback<Void>() {
                        // Rereads the stored user instead of using the worker's result, so if the
                        // refresh saved nothing, the copy stored earlier is shown.
                        public void onCallback(Void v) {
                            try {
                                UserInfo objEntity = BizUser.GetUserInfo(LoginBaseActvity.this);
                                tvUserInfo.setText("" + objEntity.ExtColumn1);
                                btnRealReg.setText("注销>>");
                                bizglobal.setIsLogin(true);
                                // Only type "1" users get the task row; type "1" is also the type
                                // that is refused logout.
                                if (objEntity.UserType.equals("1")) {
                                    scTaskLine.setVisibility(View.VISIBLE);
                                    scMyTask.setVisibility(View.VISIBLE);

                                }
                                bizglobal.setUserOid(objEntity.UserId);
                                UserImgUrl = objEntity.UserImgUrl;

                                // The Handler delivers the downloaded Drawable on the thread that
                                // created it, where it becomes the login button background; a null
                                // Drawable clears the background.
                                DownHeadPic(new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        btnRealLogin.setBackgroundDrawable((Drawable) msg.obj);
                                    }
                                }, UserImgUrl);
                            } catch (Exception err) {
                                err.printStackTrace();
                                // A failure partway through leaves in place whatever was already
                                // set, such as the login flag.
                                Toast.makeText(LoginBaseActvity.this, "您的账号有异常，无法登录" + err.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            }
        }
    }

    /**
     * Builds the address by joining getServerIP() directly with "UserHeadImages/" and url, so url
     * "u1.jpg" ends in "UserHeadImages/u1.jpg" and the server address must supply its own trailing
     * separator. The result, which may be null, reaches handler as a message with what 0 and the
     * Drawable as obj.
     */
    public void DownHeadPic(final Handler handler, final String url) {

        doAsync(new Callable<Drawable>() {
            public Drawable call() throws Exception {
                BizGlobal bizglobal = ((BizGlobal) getApplicationContext());
                return SyncImageLoader
                        .loadImageFromUrl(
                                LoginBaseActvity.this,
                                bizglobal.getServerIP() + "UserHeadImages/"
                                        + url);
            }
        }, new Callback<Drawable>() {
            public void onCallback(Drawable resu) {
                handler.obtainMessage(0, resu).sendToTarget();
            }
        });
    }
}
