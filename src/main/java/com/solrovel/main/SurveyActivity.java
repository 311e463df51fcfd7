/*
 * Shows one survey page for a NewsEntity received in the launch extras, loading its survey URL
 * into a JavaScript-enabled WebView and offering a share action and voting. onCreate sets the
 * layout and calls initView, which wires the views and ends by calling bindView to load the page.
 * initView reads mNewsEntity directly, so initBundle must have set it first. Voting runs through
 * either doToupiao, whose request comes from BizUser, or a captcha flow: showVerificationDialog
 * calls requestVerificationCode, which stores mVerificationId, and the confirm button passes that
 * id to vote. After a successful vote, vote sets mIsVote and requests the counts again.
 */
package com.solrovel.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.ForgetPasswordActivity;
import com.solrovel.account.LoginActivity;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.ExtendWebView;
import com.solrovel.view.SimpleToast;

public class SurveyActivity extends BasePresenterActivity {
    /**
     * EXTRA_NEWS_ENTITY is the key getBundle writes and initBundle reads. EXTRA_RETURN_DATA is the
     * key setSurveyVoteResult uses for the count it hands back to the caller.
     */
    public static final String EXTRA_NEWS_ENTITY = "newsEntity";
    public static final String EXTRA_RETURN_DATA = "returnData";

    private NewsEntity mNewsEntity = null;
    private TextView mTitleView = null;
    private TextView mTimeView = null;
    private ImageView mShareView = null;
    private ExtendWebView mWebView = null;
    private Button btToupiao=null;
    /**
     * Holds the 32-character prefix of the last good verification response. It is null until one
     * arrives, and a failed refresh leaves the earlier value in place.
     */
    private String mVerificationId = null;

    /**
     * Set to true only in the success callback of vote.
     */
    private boolean mIsVote = false;

    /**
     * Builds the extras for starting this activity, storing the entity under the same key
     * initBundle reads back.
     */
    public static Bundle getBundle(NewsEntity entity) {
        Bundle args = new Bundle();

        args.putSerializable(EXTRA_NEWS_ENTITY, entity);

        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.survey_activity);

        initView();
    }

    @Override
    protected void initBundle() {
        Bundle args = getIntent().getExtras();

        if (args != null) {
            mNewsEntity = (NewsEntity) args.getSerializable(EXTRA_NEWS_ENTITY);
        }
    }

    @Override
    protected void initView() {
        mTitleView = (TextView) findViewById(R.id.tv_survey_title);
        mTimeView = (TextView) findViewById(R.id.tv_survey_time);
        mWebView = (ExtendWebView) findViewById(R.id.wv_survey);
        mShareView = (ImageView) findViewById(R.id.iv_news_share);
        btToupiao = (Button)findViewById(R.id.bt_toupiao);
        // TextUtils.equals accepts null, so a null IsCanSay, or any value other than exactly "1",
        // hides the button.
        if(TextUtils.equals("1",mNewsEntity.IsCanSay)){
        	btToupiao.setVisibility(View.VISIBLE);
        }
        else{
        	btToupiao.setVisibility(View.GONE);
        }
        btToupiao.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	doToupiao(mNewsEntity.NewsId);
            }
        });

        // Loading the URL in the same view and returning true keeps link navigation inside this
        // WebView. That builds the history handleBackPressed walks back through.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared link is the current WebView URL plus "&S=1". The suffix starts with
                // "&", so it extends an existing query string: a URL ending "?id=5" is shared as
                // "?id=5&S=1".
                mBizGlobal.share(mNewsEntity.NewsTitle,
                        getString(R.string.vote_share_text, mNewsEntity.NewsTitle,
                                mNewsEntity.NewsTopContent),
                        null,
                        mNewsEntity.NewsImgPath,
                        mWebView.getUrl() + "&S=1");
            }
        });

        WebSettings webSettings = mWebView.getSettings();

        // JavaScript is enabled before bindView loads the page, so the survey page's scripts run
        // on the first load.
        webSettings.setJavaScriptEnabled(true);
        bindView();
    }

    @Override
    protected void bindView() {
        // With no entity, nothing is loaded and the title keeps whatever the layout set.
        if (mNewsEntity != null) {

            mTitleView.setText("投票");

            String url = CmdHelper.getSurveyUrl(mActivity,
                    mNewsEntity.NewsId);
            mWebView.loadUrl(url);
            // Vote counts are requested under the same IsCanSay rule that shows the button.
            if(TextUtils.equals("1",mNewsEntity.IsCanSay)){
            	requestSurveyData();
            }

        }
    }

    /**
     * Builds and shows a captcha dialog. voteType is captured by the confirm handler and passed on
     * to vote unchanged.
     */
    private void showVerificationDialog(final String voteType) {
        LayoutInflater inflator = LayoutInflater.from(this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = inflator.inflate(R.layout.vote_verification_dialog_layout, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        final EditText input = (EditText) view.findViewById(R.id.et_vote_verification_input);
        final ImageView codeImage = (ImageView) view.findViewById(R.id.iv_vote_verification_pic);
        final View refresh = view.findViewById(R.id.iv_vote_verification_refresh);
        final View btnCancel = view.findViewById(R.id.tv_vote_verification_cancel);
        final View btnConfirm = view.findViewById(R.id.tv_vote_verification_confirm);

        // The code image is fetched as soon as the dialog is built, so it opens with a code. Each
        // refresh replaces both the image and mVerificationId.
        requestVerificationCode(codeImage);

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode(codeImage);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String verificationCode = input.getText().toString();

                // Empty input is checked before a missing id. In both cases a toast is shown and
                // the dialog stays open for another try.
                if (TextUtils.isEmpty(verificationCode)) {
                    SimpleToast.showToast(mActivity, getString(R.string.news_survey_input_verification));
                } else if (TextUtils.isEmpty(mVerificationId)) {
                    SimpleToast.showToast(mActivity, getString(R.string.news_survey_get_verification_failure));
                } else {
                    // The dialog closes before the request starts. vote receives the id as it
                    // stands at the moment of the click.
                    dialog.dismiss();
                    vote(voteType,mVerificationId,verificationCode);
                }
            }
        });

        dialog.show();
    }

    /**
     * Sends the survey vote command for the current entity's NewsId. On success it shows the
     * server's ResultStr as a toast, refreshes the counts, then marks mIsVote.
     */
    private void vote(String supportType,String verificationId,String verificationCode){
        mConnectHelper.requestData(BizNews.getSurveyVoteCmd(mActivity,mNewsEntity.NewsId,supportType,verificationId,verificationCode),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        ResultEntity result = mConnectHelper.getData(response,ResultEntity.class);
                        SimpleToast.showToast(mActivity, result.ResultStr);
                        requestSurveyData();
                        mIsVote = true;
                    }
                    @Override
                    public void onFailure(ResponseFailure failure) {

                        // Any failure shows the same message string the verification path uses.
                        SimpleToast.showToast(mActivity, getString(R.string.news_survey_get_verification_failure));
                    }
                });
    }

    /**
     * Requests the vote numbers for the current NewsId. The comma-split result is not stored, so
     * success changes no state here.
     */
    private void requestSurveyData() {
        mConnectHelper.requestData(BizNews.getSurveyVoteNumberCmd(mActivity,mNewsEntity.NewsId),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        ResultEntity result = mConnectHelper.getData(response,
                                ResultEntity.class);

                        if (result != null && !TextUtils.isEmpty(result.ResultStr) ) {
                        	result.ResultStr.split(",");
                        }
                    }

                    @Override
                    public void onFailure(ResponseFailure failure) {
                        SimpleToast.showToast(mActivity, getString(R.string.news_survey_get_verification_failure));
                    }
                });
    }


    private void requestVerificationCode(final ImageView codeImageView) {
        mConnectHelper.requestData(BizNews.getSurveyVoteVerificationCmd(mActivity),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        ResultEntity result = mConnectHelper.getData(response,ResultEntity.class);

                        if (result != null && !TextUtils.isEmpty(result.ResultStr)) {
                            // first 32 chars are the verification id, the rest is the base64 image
                            mVerificationId = result.ResultStr.substring(0,32);
                            // Base64.decode throws IllegalArgumentException on malformed input.
                            // BitmapFactory returns null for bytes it cannot decode, and setting a
                            // null bitmap clears the image.
                            Bitmap codeBitmap = base64ToBitmap(result.ResultStr.substring(32));
                            codeImageView.setImageBitmap(codeBitmap);
                        } else {
                            SimpleToast.showToast(mActivity, getString(R.string.news_survey_get_verification_failure));
                        }
                    }

                    @Override
                    public void onFailure(ResponseFailure failure) {
                        SimpleToast.showToast(mActivity, getString(R.string.news_survey_get_verification_failure));
                    }
                });
    }

    /**
     * Decodes with Base64.DEFAULT, which ignores line breaks in the input, and then decodes the
     * whole byte array as one image.
     */
    private Bitmap base64ToBitmap(String base64Data) {

        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Returns count to the caller under EXTRA_RETURN_DATA with RESULT_OK. The caller receives it
     * once this activity finishes.
     */
    private void setSurveyVoteResult(String count) {
        Intent intent = new Intent();

        intent.putExtra(EXTRA_RETURN_DATA, count);

        setResult(RESULT_OK, intent);
    }

    @Override
    protected boolean handleBackPressed() {
        // Back first steps through the WebView's own history; returning true consumes the press.
        // Returning false leaves the press to the base class.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else if (mIsVote) {
        }

        return false;
    }
    /**
     * Sends the vote command that BizUser builds for oid. On failure, the description string acts
     * as a code.
     */
    private void doToupiao(String oid){
    	CmdEntity cmd = BizUser.getToupiaoInfo(oid);
    	 mConnectHelper.requestData(cmd, new ResponseCallback() {
             @Override
             public void onSuccess(String result) {
                 SimpleToast.showToast(mActivity,"投票成功");
             }

             @Override
             public void onFailure(ResponseFailure failure) {
            	 // "login" opens LoginActivity, and "mobile" opens ForgetPasswordActivity with
            	 // getBundle(true). Any other description is shown as the toast text.
            	 if(failure.getFailureDesc().equals("login")){
            		 SimpleToast.showToast(mActivity,"请先登录后才可以进行投票");
            		 startActivity(mActivity, LoginActivity.class, null);
            	 }
            	 else if(failure.getFailureDesc().equals("mobile")){
            		 SimpleToast.showToast(mActivity,"请先绑定手机号后才可以进行投票");
            		 startActivity(mActivity, ForgetPasswordActivity.class,
                             ForgetPasswordActivity.getBundle(true));
            		 
            	 }
            	 else{
            		 SimpleToast.showToast(mActivity, failure.getFailureDesc());
            	 }
             }
          });
    }
}
