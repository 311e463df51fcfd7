/*
 * Builds a form for sending a suggestion: name, mobile and text fields, an industry and unit
 * chosen through two chained list dialogs, up to five photos from the camera or gallery, and an
 * optional map location. The fields zwModelOid, zwDeptOid and tousuDWHY are written by the dialogs
 * and read when submitting. Photo thumbnails live as children of menuLinerLayout, and each
 * thumbnail's tag holds its saved file path. Submitting validates the form, uploads each tagged
 * file on a background thread, then returns to the UI thread to send the post command through
 * mConnectHelper. Results from the camera (request 1), the gallery (2) and the map
 * (RequestCode_Location) arrive in onActivityResult.
 */
package com.solrovel.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.R;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.biz.BizZW;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.PostInfoEntity;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.FileHelper;
import com.solrovel.helper.GuidCreator;
import com.solrovel.helper.ImageHelper;
import com.solrovel.helper.InternetHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.view.SimpleToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Uses mBizGlobal and mConnectHelper, which it takes from BasePresenterFragment.
 */
public class RebellionFragment extends BasePresenterFragment {

    private EditText etContent, etUserName, etUserMobile;
    private TextView txtDept;
    private TextView tvLocation;
    private ImageView iv_xiala;
    /**
     * The chosen industry id. It is empty until a pick is made in showHY and is reset each time
     * the dropdown is tapped.
     */
    private String zwModelOid = "";
    /**
     * The chosen unit id. It is empty until showDW gets a pick; rebellion replaces an empty value
     * with a fixed all-zero id.
     */
    private String zwDeptOid = "";
    /**
     * Display label, made of the industry name plus a space and the unit name once both are
     * chosen.
     */
    private String tousuDWHY = "";

    /**
     * The file Uri handed to the camera. onActivityResult case 1 reads the photo from here rather
     * than from the returned Intent, so only the latest capture is tracked.
     */
    private Uri tmpImgUri;

    /**
     * Kept distinct from request codes 1 (camera) and 2 (gallery) so onActivityResult can tell the
     * three results apart.
     */
    protected final static int RequestCode_Location = 1002;
    private RelativeLayout rlLocation;

    private Button btn_Camera;
    private Button btn_Select;
    private Button btn_Voice;
    private LinearLayout menuLinerLayout;
    private LinearLayout.LayoutParams menuLinerLayoutParames;

    /**
     * Server ids of uploaded photos. It is recreated on each submit, filled by the upload thread
     * and read back on the UI thread.
     */
    private ArrayList<String> lsPics;

    /**
     * lat, lng and address stay empty unless the map activity returns data. They are sent as they
     * are.
     */
    private String lat = "";
    private String lng = "";
    private String address = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.complaint_fragment_new, container, false);
        initActionbar(view);
        txtDept = (TextView) view.findViewById(R.id.item_dept);
        etUserName = (EditText) view.findViewById(R.id.txt_Name);
        etUserMobile = (EditText) view.findViewById(R.id.txt_Num);
        etContent = (EditText) view.findViewById(R.id.txt_Desc);

        rlLocation = (RelativeLayout) view.findViewById(R.id.rl_location);
        // The location row and its label start out gone. While hidden, the row cannot be tapped,
        // so the map picker is not opened from here.
        rlLocation.setVisibility(View.GONE);
        rlLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MapLocationActivity.class);
                startActivityForResult(intent, RequestCode_Location);
            }
        });

        tvLocation = (TextView) view.findViewById(R.id.tv_tousu_dingwei);
        tvLocation.setVisibility(View.GONE);

        //设定用户信息
        BizGlobal bizglobal = ((BizGlobal) getActivity().getApplicationContext());
        // Name and mobile are prefilled only when both config flags equal "1".
        if (bizglobal.getSystemConfig().isAutoLog.equals("1") && bizglobal.getSystemConfig().IsReg.equals("1")) {
            //获取用户信息
            UserInfo objEntity = BizUser.GetUserInfo(getActivity());
            // A length of 36 matches a hyphenated GUID string. Only then are ExtColumn1 and
            // UserMobile copied into the name and mobile fields.
            if (objEntity.UserId != "" && objEntity.UserId.length() == 36) {
                etUserName.setText(objEntity.ExtColumn1);
                etUserMobile.setText(objEntity.UserMobile);
            }

        }


        iv_xiala = (ImageView) view.findViewById(R.id.iv_xiala);
        iv_xiala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids are cleared before the industry list opens, so a dialog dismissed early
                // leaves no earlier pick behind.
                zwModelOid = "";
                zwDeptOid = "";
                txtDept.setText("请先选择行业！");
                showHY(v);
            }
        });

        String[] ss = {"投诉", "报料"};

        btn_Camera = (Button) view.findViewById(R.id.btn_camera);
        btn_Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five-photo limit counts the thumbnails already shown. The check runs before
                // launching, and each successful result adds one thumbnail.
                if (menuLinerLayout.getChildCount() >= 5) {
                    Toast.makeText(getActivity(), "最多一次可以上传5张照片", Toast.LENGTH_SHORT).show();

                } else {
                    //调用系統相機拍照
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //下面两行指定了获取的相片的Uri
                    //下面的Uri是为了获取全尺寸大小的照片用的
                    String guid = new GuidCreator().toString().replace("-", "").toUpperCase();
                    // A unique name in the cache ImgTemp folder, so the full-size capture never
                    // overwrites an earlier one.
                    File photo = new File(FileHelper.GetSavedCachePath() + "ImgTemp/", "CPic" + guid + ".jpg");

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                    //保存Uri
                    tmpImgUri = Uri.fromFile(photo);
                    // Request code 1 sends the result to the camera branch of onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }
        });


        btn_Select = (Button) view.findViewById(R.id.btn_local);
        //打开系统图库
        btn_Select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (menuLinerLayout.getChildCount() >= 5) {
                    Toast.makeText(getActivity(), "最多一次可以上传5张照片", Toast.LENGTH_SHORT).show();

                } else {
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 sends the picked image's Uri to the gallery branch.
                    startActivityForResult(i, 2);
                }

            }
        });

        btn_Voice = (Button) view.findViewById(R.id.btn_voice);
        btn_Voice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });


        // It is assigned after the camera and gallery listeners are set, but those listeners read
        // it only when clicked, after onCreateView has returned.
        menuLinerLayout = (LinearLayout) view.findViewById(R.id.ll_images); //多媒体展示
        menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);

        menuLinerLayoutParames = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        menuLinerLayoutParames.weight = 1; //设置权重
        menuLinerLayoutParames.gravity = Gravity.CENTER_HORIZONTAL;

        return view;
    }


    /**
     * Builds two parallel arrays of names and ids, sized one larger than the list so a final "其他"
     * entry can be added. For example, 3 models give arrays of length 4, with index 3 holding "其他"
     * and the fixed id. Picking an entry sets the industry, clears the unit and opens showDW.
     */
    public void showHY(View view) {
        // Asks BizZW for the industry list, passing a fixed all-zero id as the parent.
        ArrayList<ZWModelEntity> newsModels = BizZW.GetZWModel(getActivity(), "00000000-0000-0000-0000-000000000000");
        String[] ModelList = new String[newsModels.size() + 1];
        String[] ModelOidList = new String[newsModels.size() + 1];
        int i = 0;
        for (ZWModelEntity objEntity : newsModels) {
            ModelList[i] = objEntity.ModelName;
            ModelOidList[i] = objEntity.ModelGuid;
            i++;
        }
        ModelList[i] = "其他";
        ModelOidList[i] = "00000000-0000-0000-0000-000000000001";

        final String[] strs = ModelList;
        final String[] vals = ModelOidList;

        DialogTool.createListDialog2(view.getContext(), 0, "选择行业", strs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes both arrays, so the name and the id always match.
                zwModelOid = vals[which];
                tousuDWHY = strs[which];
                txtDept.setText(tousuDWHY);
                zwDeptOid = "";
                //选择部门
                dialog.dismiss();
                // The prompt is appended after the industry name until a unit is picked.
                txtDept.append(", 请选择单位！");
                // The unit dialog always follows an industry pick, because showDW needs zwModelOid
                // to have been set here first.
                showDW(view);
            }
        }).show();
    }


    /**
     * Lists units under the current zwModelOid, with a trailing "其他" entry as in showHY. It must
     * run after showHY has set the industry.
     */
    public void showDW(View view) {
        ArrayList<ZWModelEntity> deptModels = BizZW.GetZWModel(getActivity(), zwModelOid);
        String[] deptList = new String[deptModels.size() + 1];
        String[] deptOidList = new String[deptModels.size() + 1];
        int i = 0;
        for (ZWModelEntity objEntity : deptModels) {
            deptList[i] = objEntity.ModelName;
            deptOidList[i] = objEntity.ModelGuid;
            i++;
        }

        deptList[i] = "其他";
        deptOidList[i] = "00000000-0000-0000-0000-000000000001";

        final String[] deptstrs = deptList;
        final String[] deptvals = deptOidList;

        DialogTool.createListDialog2(view.getContext(), 0, "选择单位", deptstrs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                zwDeptOid = deptvals[which];
                // Works because showHY resets tousuDWHY to the bare industry name just before
                // this. For example, "A" plus picking "B" shows "A B".
                tousuDWHY += " " + deptstrs[which];
                txtDept.setText(tousuDWHY);
                dialog.dismiss();
            }
        }).show();
    }

    private void initActionbar(View view) {
        TextView title = (TextView) view.findViewById(R.id.tv_actionbar_title);
        title.setText(getString(R.string.news_complaint));
        ImageView back = (ImageView) view.findViewById(R.id.iv_actionbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        TextView menuView = (TextView) view.findViewById(R.id.tv_actionbar_menu);
        menuView.setText(getString(R.string.submit));
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submit menu item is the only caller of rebellion.
                rebellion();
            }
        });
    }

    /**
     * Checks name, mobile and content in order. The first failure shows a toast and returns
     * without sending anything.
     */
    private void rebellion() {

        // This writes the field itself, so the replacement stays even if a later check fails.
        if (zwDeptOid.equals("")) {
            zwDeptOid = "00000000-0000-0000-0000-000000000000";
        }
        if (etUserName.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (etUserName.getText().length() < 2 || etUserName.getText().length() > 5) {
            Toast.makeText(getActivity(), "姓名不能少于2个字多于5个字", Toast.LENGTH_SHORT).show();
            return;
        }

        // Asterisks are removed before counting, so exactly 11 other characters are needed. For
        // example, "13812345678" passes, while "138****5678" counts 7 and fails.
        if (etUserMobile.getText().toString().equals("") || etUserMobile.getText().toString().replace("*", "").length() != 11) {
            Toast.makeText(getActivity(), "联系手机不能为空，且长度必须为11位数字", Toast.LENGTH_SHORT).show();
            return;
        }

        // The content must be 1 to 500 characters.
        if (etContent.getText().length() == 0 || etContent.getText().length() > 500) {
            Toast.makeText(getActivity(), "内容不能为空，且不长超过500个字", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            PostInfoEntity parmEntity = new PostInfoEntity();
            parmEntity.deptModelOid = zwDeptOid;
            // postType and postZT are fixed strings for every submission from this screen.
            parmEntity.postType = "建议";
            parmEntity.UserName = etUserName.getText().toString();
            parmEntity.UserMobile = etUserMobile.getText().toString();
            parmEntity.postZT = "客户端反馈意见建议";
            parmEntity.lat = lat;
            parmEntity.lng = lng;
            parmEntity.address = address;
            parmEntity.postValue = etContent.getText().toString();
            parmEntity.PostUserOid = mBizGlobal.getUserOid();

            lsPics = new ArrayList<String>();
            final ArrayList<String> imgPaths = new ArrayList<String>();
            // Paths are collected in thumbnail order from left to right, which is the order they
            // are uploaded in.
            for (int i = 0; i < menuLinerLayout.getChildCount(); i++) {
                ImageView image = (ImageView) menuLinerLayout.getChildAt(i);
                //读取Tag
                imgPaths.add(image.getTag().toString());
            }
            // 上传期间不能再次提交
            final View menuView = getView().findViewById(R.id.tv_actionbar_menu);
            // Disabling submit prevents a second upload round while this one runs.
            menuView.setEnabled(false);
            //上传移动图片：后台线程按缩略图的顺序逐张上传，界面不用等待；传完后回到界面线程提交
            Thread t = new Thread() {
                @Override
                public void run() {
                    for (String imgPath : imgPaths) {
                        try {
                            // The P query value is the encrypted string ",clientId,userOid",
                            // URL-encoded as UTF-8. The server's reply is taken as the picture id.
                            String picOid = InternetHelper.uploadFile(mBizGlobal.getServerIP()
                                    + "/UploadInfo.ashx?P="
                                    + URLEncoder.encode(SymmetricMethod.encryptString("," + mBizGlobal.getClienId() + "," + mBizGlobal.getUserOid()), "UTF-8"), imgPath);
                            lsPics.add(picOid);
                        } catch (Exception e) {
                            // A failed upload is only logged, so lsPics ends up shorter than
                            // imgPaths.
                            e.printStackTrace();
                        }
                    }
                    // Posting through menuView moves the rest of the work back to the UI thread,
                    // where the toasts and the request have to run.
                    menuView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Submit is re-enabled before the result check, so after a failure the
                            // user can retry at once. A retry uploads every photo again.
                            menuView.setEnabled(true);
                            // 有图片没有传上去：不提交，提示用户再试
                            if (lsPics.size() < imgPaths.size()) {
                                Toast.makeText(getActivity(), "图片上传失败，请稍候再试", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // pics is set only when every photo has been uploaded.
                            parmEntity.pics = lsPics;

                            mConnectHelper.requestData(BizZW.GetPostInfoCmd(getActivity(), parmEntity), new ResponseCallback() {
                                @Override
                                public void onSuccess(String successContent) {
                                    ResultEntity entity = mConnectHelper.getData(successContent, ResultEntity.class);
                                    // A non-empty ResultStr is treated as success, which closes
                                    // the activity. Any other reply leaves the form in place for
                                    // another try.
                                    if (!TextUtils.isEmpty(entity.ResultStr)) {
                                        Toast.makeText(getActivity(), "提交成功，我们会及时跟进处理", Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                    } else {
                                        Toast.makeText(getActivity(), "提交失败，请稍候再试", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onFailure(ResponseFailure failure) {
                                    SimpleToast.showToast(getActivity(), failure.getFailureDesc());
                                }
                            });
                        }
                    });
                }
            };
            t.start();// 线程启动

        } catch (Exception e) {
            // Covers failures while building the request or starting the thread. Upload failures
            // are handled inside the thread.
            Toast.makeText(getActivity(), "提交失败，请稍候再试" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Handles the three request codes. For both photo sources it saves a reduced copy under a new
     * name and shows its thumbnail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String filePath = FileHelper.GetSavedCachePath() + "ImgTemp/";
        // Each result gets a new file name, separate from the camera's temporary file.
        String fileName = "CPic" + new GuidCreator().toString().replace("-", "") + ".jpg";
        switch (requestCode) {
            //如果是调用相机拍照时
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    ContentResolver cr = getActivity().getContentResolver();
                    Bitmap bitmap;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(cr, this.tmpImgUri);
                        //保存图片
                        File photo = new File(filePath, fileName);
                        // The 800 by 600 copy is the file that gets uploaded later, because
                        // AddImage tags the thumbnail with this path.
                        FileHelper.SaveBitmap(photo, ImageHelper.extractMiniThumb(bitmap, 800, 600, true));
                        //插入图片
                        AddImage(Uri.fromFile(photo), filePath, fileName);
                        // The full-size bitmap is released only after the copy is saved and the
                        // thumbnail added. On an exception it is skipped, and a toast is shown
                        // instead.
                        bitmap.recycle();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "文件读取出错", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            //如果是直接从相册获取
            case 2:
                // The gallery branch needs a non-null Intent, because the picked image's Uri comes
                // from data.getData().
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri imgUri = data.getData();
                    ContentResolver cr = getActivity().getContentResolver();
                    Bitmap bitmap;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(cr, imgUri);
                        //保存图片
                        File photo = new File(filePath, fileName);
                        FileHelper.SaveBitmap(photo, ImageHelper.extractMiniThumb(bitmap, 800, 600, true));
                        //插入图片
                        AddImage(Uri.fromFile(photo), filePath, fileName);
                        bitmap.recycle();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "文件读取出错", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case RequestCode_Location:
                // resultCode is not checked here. Any returned Intent overwrites lat, lng and
                // address and shows the address.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    //获取指定键对应的字符串值
                    lat = bundle.getString("latitude");
                    lng = bundle.getString("longitude");
                    address = bundle.getString("address");
                    tvLocation.setText(address);
                }

                break;
        }
    }


    /**
     * 添加图片
     */
    private void AddImage(Uri imgUri, String urlPath, String fileName) {
        try {
            // The thumbnail has a fixed width of 160 and weight 1, and a left margin of 10 is set
            // below.
            final LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(160, LinearLayout.LayoutParams.FILL_PARENT, 1);
            final ImageView imageView = new ImageView(getActivity());
            ContentResolver cr = getActivity().getContentResolver();
            Bitmap bitmap;
            bitmap = MediaStore.Images.Media.getBitmap(cr, imgUri);
            bitmap = ImageHelper.extractMiniThumb(bitmap, 160, 120);
            imageView.setImageBitmap(bitmap);
            imgLayoutParams.leftMargin = 10;
            imageView.setLongClickable(true);
            // Submit reads this tag to find the file to upload, so it must be the full saved path.
            imageView.setTag(urlPath + fileName);
            //长按触发方法
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //移除
                    RemoveImage(imageView);
                    return true;
                }
            });
            menuLinerLayout.addView(imageView, imgLayoutParams);
        } catch (Exception e1) {
            Toast.makeText(getActivity(), "加载照片失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 移除项
     */
    private void RemoveImage(View imageView) {
        // Only the view is removed. Because submit collects paths from the remaining views, the
        // removed photo is not uploaded, and a slot under the five-photo limit opens up.
        menuLinerLayout.removeView(imageView);
    }
}
