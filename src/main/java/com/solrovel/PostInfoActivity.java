/*
 * Drives a report form where the user picks an industry, then a unit under that industry, then a
 * report type, and types a name, mobile number, title and body. Up to five photos can be attached
 * from the camera or gallery, and a switch can turn on location updates. The two pick dialogs
 * store their choices in zwModelOid and zwDeptOid, and picking an industry clears the unit. The
 * image strip's child views are the attachment list, each tagged with its file path. Submitting
 * validates on the UI thread, then in doAsync uploads each photo, sends the post and finishes the
 * screen when the reply is "OK".
 */
package com.solrovel;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.base.BaseActivity;
import com.solrovel.base.Callback;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.biz.BizZW;
import com.solrovel.controls.SwitchButton;
import com.solrovel.entity.PostInfoEntity;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.FileHelper;
import com.solrovel.helper.GuidCreator;
import com.solrovel.helper.ImageHelper;
import com.solrovel.helper.InternetHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.connection.SymmetricMethod;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class PostInfoActivity extends BaseActivity {

	/**
	 * Oids picked in the dialogs; an empty string means nothing picked yet. txtDept checks
	 * zwModelOid before listing units, and rebellion replaces an empty zwDeptOid before sending.
	 */
	private String zwModelOid = "";
	private String zwDeptOid = "";
	
	private Button btn_Camera;
	private Button btn_Select;
	private Button btn_Delete;
	
	private TextView txtXy;
	private TextView txtDept;
	private TextView txtType;
	private TextView txtPics;
	private TextView txtLocal;
	private EditText etUserName;
	private EditText etUserMobile;
	private EditText etTitle;
	private EditText etContent;
	private LinearLayout menuLinerLayout;
	private LinearLayout.LayoutParams menuLinerLayoutParames;
	private SwitchButton getlocal;
	/**
	 * The camera writes to the EXTRA_OUTPUT file, so onActivityResult reads the shot back through
	 * this Uri rather than from the result Intent.
	 */
	private Uri tmpImgUri;
	private LocationManager locationManager;
	 private ArrayList<Uri> allImages;
	private int PicNum=0;
	/**
	 * Latest fix from listener; submission uses it only while the switch is on, and it stays null
	 * until the first update arrives.
	 */
	private Location nowLocation;
	private boolean isDeleteing=false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bllayout);
		
		this.initActionbar();	
		allImages=new ArrayList<Uri>();
        txtXy=(TextView)this.findViewById(R.id.txt_xy);
        txtDept=(TextView)this.findViewById(R.id.item_dept);
        txtType=(TextView)this.findViewById(R.id.item_type);
        etUserName=(EditText)this.findViewById(R.id.txt_Name);
        etUserMobile=(EditText)this.findViewById(R.id.txt_Num);
        etTitle=(EditText)this.findViewById(R.id.txt_Title);
        etContent=(EditText) this.findViewById(R.id.txt_Desc);
        locationManager=(LocationManager) this.getSystemService(Context.LOCATION_SERVICE); 
        BizGlobal objGlobal=(BizGlobal)this.getApplicationContext();
        // Prefills the contact fields only when both config flags are "1" and the stored user id
        // is 36 characters long.
        if (objGlobal.getSystemConfig().isAutoLog.equals("1") &&
        	objGlobal.getSystemConfig().IsReg.equals("1")) {
        	UserInfo uSysUserInfo=BizUser.GetUserInfo(this);
        	if (uSysUserInfo.UserId!="" &&
        		uSysUserInfo.UserId.length()==36) {
        		etUserName.setText(uSysUserInfo.ExtColumn1);
        		etUserMobile.setText(uSysUserInfo.UserMobile);
        	}
        }
       
        
        // One extra slot is kept after the fetched models for a fixed "其他" entry, so strs and vals
        // stay index-aligned; three models give four entries, with "其他" at index 3.
        ArrayList<ZWModelEntity> newsModels=BizZW.GetZWModel(this,"00000000-0000-0000-0000-000000000000"); 
		String[] ModelList=new String[newsModels.size()+1];		
		String[] ModelOidList=new String[newsModels.size()+1];
		int i=0;
		for (ZWModelEntity objEntity:newsModels) {
			ModelList[i]=objEntity.ModelName;
			ModelOidList[i]=objEntity.ModelGuid;
			i++;
		}
		ModelList[i]="其他";
		ModelOidList[i]="00000000-0000-0000-0000-000000000001";
		final String[] strs=ModelList;
		final String[] vals=ModelOidList;
        txtXy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
			    DialogTool.createListDialog2(v.getContext(), 0, "选择行业",   strs, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing an industry clears any unit picked before it, because units are
						// listed per industry.
						zwModelOid=vals[which];
						txtXy.setText(strs[which]);
						txtDept.setText("");
						zwDeptOid="";
						dialog.dismiss();
					}
				}).show();
            }
        });
        
        txtDept.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				if (zwModelOid.equals("")) {
					Toast.makeText(PostInfoActivity.this, "请先选择一个行业", Toast.LENGTH_SHORT).show();
				}else {
					// Units are fetched on each click using the current industry oid, so the list
					// follows the latest industry choice.
					ArrayList<ZWModelEntity> deptModels=BizZW.GetZWModel(PostInfoActivity.this,zwModelOid); 
					String[] deptList=new String[deptModels.size()+1];		
					String[] deptOidList=new String[deptModels.size()+1];
					int i=0;
					for (ZWModelEntity objEntity:deptModels) {
						deptList[i]=objEntity.ModelName;
						deptOidList[i]=objEntity.ModelGuid;
						i++;
					}
					deptList[i]="其他";
					deptOidList[i]="00000000-0000-0000-0000-000000000001";
					final String[] deptstrs=deptList;
					final String[] deptvals=deptOidList;
	
					   DialogTool.createListDialog2(v.getContext(), 0, "选择单位",   deptstrs, new DialogInterface.OnClickListener() {
							
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							zwDeptOid=deptvals[which];
							txtDept.setText(deptstrs[which]);
							dialog.dismiss();
						}
					}).show();
				}
			}
		});
        
        final String[] strTypes=new String[]{"投诉","报料"};
        txtType.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				   DialogTool.createListDialog2(v.getContext(), 0, "选择上报类型",   strTypes, new DialogInterface.OnClickListener() {
						
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						txtType.setText(strTypes[which]);
						dialog.dismiss();
					}
				}).show();
				
			}
		});
        
        btn_Camera=(Button)this.findViewById(R.id.btn_camera);
        btn_Camera.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v) {
				// The child count of the image strip is the attachment count; the limit is checked
				// before launching, so a sixth photo is never requested.
				if (menuLinerLayout.getChildCount()>=5){
					Toast.makeText(PostInfoActivity.this, "最多一次可以上传5张照片", Toast.LENGTH_SHORT).show();
				}else {			
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					// Each capture gets a fresh GUID-based file name in the cache ImgTemp folder,
					// so captures don't overwrite one another.
					String guid=new GuidCreator().toString().replace("-", "").toUpperCase();
					File photo=new File(FileHelper.GetSavedCachePath()+"ImgTemp/"
							,"CPic"+guid+".jpg");
			        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photo));  
			        tmpImgUri=Uri.fromFile(photo);
			        // Request code 1 marks a camera capture and 2 a gallery pick; onActivityResult
			        // switches on these codes.
			        startActivityForResult(intent, 1);
				}		
			}
		});
        	
        btn_Select=(Button)this.findViewById(R.id.btn_local);
        btn_Select.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (menuLinerLayout.getChildCount()>=5){
					Toast.makeText(PostInfoActivity.this, "最多一次可以上传5张照片", Toast.LENGTH_SHORT).show();
				}else {		
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		            startActivityForResult(i,2);
				}
			}
		});
        // The click handlers above read menuLinerLayout only when clicked, after this line has
        // assigned it.
        menuLinerLayout = (LinearLayout) this.findViewById(R.id.ll_images); 
	    menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
	    menuLinerLayoutParames = new LinearLayout.LayoutParams(
	        LinearLayout.LayoutParams.WRAP_CONTENT,
	        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
	    menuLinerLayoutParames.gravity = Gravity.CENTER_HORIZONTAL;
	    txtPics=(TextView)this.findViewById(R.id.txt_pics);
	    txtLocal=(TextView)this.findViewById(R.id.tv_tousu_dingwei);
	    getlocal=(SwitchButton)this.findViewById(R.id.switchButton1);
	    getlocal.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				 if (isChecked){
					    boolean network_enabled = locationManager
				          .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					    boolean gps_enabled = locationManager
				          .isProviderEnabled(LocationManager.GPS_PROVIDER);
					    // With no provider enabled, the user is sent to system location settings
					    // and no updates are requested.
					    if (!gps_enabled && !network_enabled) {
					    	enableLocationSettings();
					    }else{
					    	// GPS is preferred; the network provider is used only when GPS is off.
					    	// Updates come at most every 10000 ms and after 10 m of movement.
					    	if (gps_enabled){
					    		locationManager.requestLocationUpdates(
					                    LocationManager.GPS_PROVIDER, 
					                    10000, 
					                    10,	listener);
					    	}else if (network_enabled) {
					    		locationManager.requestLocationUpdates(
					                    LocationManager.NETWORK_PROVIDER, 
					                    10000, 
					                    10,	listener);
							}
					    }    
					   
					}else {
						// Turning the switch off stops updates and clears the shown position.
						locationManager.removeUpdates(listener);
						txtLocal.setText("");
					}
			}
		});
	    

    }
	
	@Override
	protected void onDestroy() {
		// 关闭界面时停止定位
		locationManager.removeUpdates(listener);
		super.onDestroy();
	}
	
	private void initActionbar() {
		ActionBar actionBar=this.getActionBar();
		int flags=ActionBar.DISPLAY_SHOW_CUSTOM
				|ActionBar.DISPLAY_SHOW_TITLE
				|ActionBar.DISPLAY_SHOW_HOME
				|ActionBar.DISPLAY_USE_LOGO;
		// XOR against the mask toggles each of the four flags. If HOME and TITLE were on and
		// CUSTOM and LOGO off, change holds CUSTOM|LOGO, so setDisplayOptions clears HOME and
		// TITLE and sets CUSTOM and LOGO.
		int change=actionBar.getDisplayOptions()^flags;
		actionBar.setDisplayOptions(change, flags);

		actionBar.setCustomView(R.layout.actionbar_personal);
		TextView textView=(TextView)this.findViewById(R.id.tv_actionbar_title);
		textView.setText(this.getTitle());
		ImageView imageView=(ImageView)this.findViewById(R.id.iv_actionbar_back);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PostInfoActivity.this.finish();
			}
		});
		TextView menuView=(TextView)this.findViewById(R.id.tv_actionbar_menu);
		menuView.setText(this.getString(R.string.submit));
		menuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rebellion();
			}
		});
	}
	
	private void rebellion(){
		
		// A missing unit is replaced with a fixed oid before any check, so a validated request
		// never carries an empty unit oid.
		if (zwDeptOid.equals("")){
			zwDeptOid="00000000-0000-0000-0000-000000000000";
		}
		// Checks run in order, and the first failure shows a toast and returns without sending
		// anything.
		if (txtType.getText().toString().equals("")) {
			Toast.makeText(PostInfoActivity.this, "请选择一个上报类型",Toast.LENGTH_SHORT).show();
			return;
		}
		if (etUserName.getText().toString().equals("")) {
			Toast.makeText(PostInfoActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Name must be 2 to 5 characters inclusive.
		if (etUserName.getText().length()<2 ||
			etUserName.getText().length()>5) {
			Toast.makeText(PostInfoActivity.this, "姓名不能少于2个字多于5个字", Toast.LENGTH_SHORT).show();
			return;
		}
		// Asterisks are removed before counting and only the length is checked: "13812345678"
		// passes, and "1381234567*" counts as 10 and fails.
		if (etUserMobile.getText().toString().equals("") ||
			etUserMobile.getText().toString().replace("*","").length()!=11) {
			Toast.makeText(PostInfoActivity.this, "联系手机不能为空，且长度必须为11位数字", Toast.LENGTH_SHORT).show();
			return;
		}
		if (etTitle.getText().toString().equals("")) {
			Toast.makeText(PostInfoActivity.this, "主题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Title must be 3 to 10 characters, and the body 1 to 500.
		if (etTitle.getText().toString().length()<3 ||
			etTitle.getText().toString().length()>10) {
			Toast.makeText(PostInfoActivity.this, "主题不能不能少于3个字多与10个字", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (etContent.getText().length() ==0 ||
			etContent.getText().length() > 500) {
			Toast.makeText(PostInfoActivity.this, "内容不能为空，且不长超过500个字", Toast.LENGTH_SHORT).show();
			return;
		}
		try{
			// The Callable's returned string is handed to the Callback below; any exception inside
			// call becomes that string via its message.
			this.doAsync(new Callable<String>() { 
				@Override
				public String call() throws Exception {
					String s;
					try {
					 BizGlobal objGlobal=(BizGlobal)PostInfoActivity.this.getApplicationContext();		
					 PostInfoEntity parmEntity=new PostInfoEntity();
					 parmEntity.deptModelOid=zwDeptOid;
					 parmEntity.postType=(String) txtType.getText();
					 parmEntity.UserName=etUserName.getText().toString();
					 parmEntity.UserMobile=etUserMobile.getText().toString();
					 parmEntity.postZT=etTitle.getText().toString();
					 parmEntity.postValue=etContent.getText().toString();
					 parmEntity.PostUserOid=objGlobal.getUserOid();
					 // 开着定位但还没有定位结果时不带位置
					 parmEntity.JWD=getlocal.isChecked() && nowLocation!=null?String.valueOf(nowLocation.getLatitude())+":"+String.valueOf(nowLocation.getLongitude()):"";
					 parmEntity.pics=new ArrayList<String>();
					 // Each image view's tag holds the full path of its saved 800x600 file, set in
					 // AddImage, and that file is what gets uploaded.
					 for(int i=0;i<menuLinerLayout.getChildCount();i++){
						 ImageView image=(ImageView)menuLinerLayout.getChildAt(i);
						 String imgPath=image.getTag().toString();
						 String md5="";
					     // The P query parameter is the encrypted "md5,clientId,userOid" string,
					     // URL-encoded as UTF-8.
					     String picOid=InternetHelper.uploadFile(objGlobal.getServerIP()+"/UploadInfo.ashx?P="+
					    		 URLEncoder.encode(SymmetricMethod.encryptString(md5+","+objGlobal.getClienId()+","+objGlobal.getUserOid()),"UTF-8")
					    		 ,imgPath);
					     // Only a 36-character reply is kept as a picture oid, so an upload with
					     // any other reply is left out of pics without stopping the post.
					     if (picOid.length()==36){
					    	 parmEntity.pics.add(picOid);
					     }
					 }
					 // The post is sent only after all uploads have finished, so pics holds every
					 // accepted oid.
					 RealResultEntity objEntity=CmdHelper.GetResult(BizZW.GetPostInfoCmd(PostInfoActivity.this,parmEntity), PostInfoActivity.this);				     
					 s=objEntity.resultEntity.ResultStr;
					 return s;
					}catch(Exception err){
						 s=err.getMessage();
					}
					return s;
				}
			}, new Callback<String>(){
				public void onCallback(String resu) {
					// Only the exact reply "OK" counts as success and closes the screen; any other
					// text, including an error message, is appended to the failure toast.
					if (resu!=null && resu.equals("OK")) {
						Toast.makeText(PostInfoActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						PostInfoActivity.this.finish();
					} else {
						Toast.makeText(PostInfoActivity.this, "提交失败，请稍候再试"+resu, Toast.LENGTH_SHORT).show();
					}	
				}
			});
		}catch(Exception err) {
			// Catches exceptions thrown while starting doAsync, not those inside call.
			Toast.makeText(PostInfoActivity.this, "提交失败，请稍候再试", Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Shared by both providers and by onDestroy, so one removeUpdates call stops whichever
	 * provider was requested.
	 */
	private final LocationListener listener=new LocationListener(){

		@Override
		public void onLocationChanged(Location location) {
			// The label uses "lat,lon", while the submitted JWD uses "lat:lon".
			nowLocation=location;
			txtLocal.setText("当前位置："+String.valueOf(location.getLatitude())+","+String.valueOf(location.getLongitude()));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Only the label is cleared; nowLocation keeps its last value.
			Toast.makeText(PostInfoActivity.this, "位置服务已关闭", Toast.LENGTH_SHORT).show();
			txtLocal.setText("");
		}
		
		
	};
	
	
	/**
	 * 跳入定位设置界面
	 */
	private void enableLocationSettings() {
	    Intent settingsIntent = new Intent(
	            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    startActivity(settingsIntent);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String filePath=FileHelper.GetSavedCachePath()+"ImgTemp/";
		// A new GUID-based name is made on every result, so the scaled copy never overwrites the
		// camera's original file.
		String fileName="CPic"+new GuidCreator().toString().replace("-", "")+".jpg";
	    switch (requestCode) {
	       case 1:
	    	 if(resultCode == RESULT_OK){
		         ContentResolver cr = this.getContentResolver();
		         try {
		         // Both branches decode the full image, save an 800x600 version with
		         // extractMiniThumb and then add it to the strip; any failure shows a read-error
		         // toast and adds nothing.
		         Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, this.tmpImgUri);
				 File photo=new File(filePath,fileName);  
				 FileHelper.SaveBitmap(photo, ImageHelper.extractMiniThumb(bitmap, 800, 600, true));
				 AddImage(Uri.fromFile(photo),filePath,fileName);
				 bitmap.recycle();
		      	 } catch (Exception e) {
		      	      Toast.makeText(this, "文件读取出错", Toast.LENGTH_SHORT).show();
		              
		         }
		    }
		    break;
	      case 2:
			  // A gallery pick returns its Uri in data, so a null Intent is skipped.
			  if (resultCode == RESULT_OK && null != data) {
		            Uri imgUri = data.getData();
		            ContentResolver cr = this.getContentResolver();
		            try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, imgUri);
						File photo=new File(filePath,fileName);  
						FileHelper.SaveBitmap(photo, ImageHelper.extractMiniThumb(bitmap, 800, 600, true));
						AddImage(Uri.fromFile(photo),filePath,fileName);
						bitmap.recycle();
						} catch (Exception e) {
		      			    Toast.makeText(this, "文件读取出错", Toast.LENGTH_SHORT).show();
		              
					}
			        
			  }
			     break;
	     default : break;
	    }
	}	
			
	private void AddImage(Uri imgUri,String urlPath,String fileName) {				
		try {			
		 // Each thumbnail is 160 px wide with a 10 px left margin; the shown bitmap is a 160x120
		 // copy of the saved file.
		 LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
		          160, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);			 	 
		  final ImageView imageView=new ImageView(this);
		  ContentResolver cr = this.getContentResolver();
		  imageView.setImageBitmap(ImageHelper.extractMiniThumb(MediaStore.Images.Media.getBitmap(cr, imgUri), 160, 120));
		  imgLayoutParams.leftMargin=10;
		  imageView.setLongClickable(true);
		  // The tag is the saved file path that rebellion uploads.
		  imageView.setTag(urlPath+fileName);
		  // A long press removes this view, which also drops it from the upload list.
		  imageView.setOnLongClickListener(new OnLongClickListener(){
			  public boolean onLongClick(View v) {
				  RemoveImage(imageView);
				  return true;
			  }
		  });
		  menuLinerLayout.addView(imageView,imgLayoutParams);
		} catch (Exception e) {
  		    Toast.makeText(this, "加载照片失败", Toast.LENGTH_SHORT).show();
    		         
		}    
		// The count is refreshed even when loading failed, so it always matches the strip.
		txtPics.setText("共添加了"+String.valueOf(menuLinerLayout.getChildCount())+"张照片,长按照片可直接删除");
			        			
	}
	
	private void RemoveImage(View view) {
		// Removing the view is enough to drop the photo, because submission walks the strip's
		// children.
		menuLinerLayout.removeView(view);
		txtPics.setText("共添加了"+String.valueOf(menuLinerLayout.getChildCount())+"张照片,长按照片可直接删除");
	}
}
