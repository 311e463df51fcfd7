/*
 * A camera shot is written into the media store entry kept in mCameraUri, and that uri goes to the
 * path callback. A gallery pick passes the picked uri instead. Either uri can then go to
 * startCropForResult, whose result or fallback reaches the bitmap callback. Each callback has to
 * be set before a result that uses it arrives.
 */
package com.solrovel.utils;

import java.io.InputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.solrovel.presenter.BaseCallback;

/**
 * 选图片：拍照或从相册选一张，再裁成正方形。各步都由 activity 启动，结果须经 activity 的
 * onActivityResult 交给 {@link #onActivityResult(int, int, Intent)}。选中的图片交给路径回调，
 * 裁好的图交给图片回调。
 */
public class LoadPictureUtil {

	private static final String TAG = "LoadPictureUtil";
	/**
	 * onActivityResult uses these codes to claim its own results, so the activity's other request
	 * codes have to differ from them.
	 */
	private static final int REQUEST_CODE_CAMERA = 0x3301;
	private static final int REQUEST_CODE_GALLERY = 0x3302;
	private static final int REQUEST_CODE_CROP = 0x3303;
	/** 裁剪后的边长(像素) */
	private static final int CROP_SIZE = 200;

	private final Activity mActivity;
	private BaseCallback<Uri> mPathCallback = null;
	private BaseCallback<Bitmap> mBitmapCallback = null;
	/** 拍照时照片写入的位置 */
	private Uri mCameraUri = null;

	public LoadPictureUtil(Activity activity) {
		mActivity = activity;
	}

	public void setPathCallback(BaseCallback<Uri> callback) {
		mPathCallback = callback;
	}

	public void setBitmapCallback(BaseCallback<Bitmap> callback) {
		mBitmapCallback = callback;
	}

	/**
	 * 选择图片来源：拍照或相册。
	 */
	public void showSelectPicDialog(String title) {
		new AlertDialog.Builder(mActivity).setTitle(title)
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// The camera writes into a new media store entry, a content uri it may open.
							mCameraUri = mActivity.getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
							mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							mActivity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
						}
					}
				}).show();
	}

	/**
	 * 裁剪图片。没有裁剪界面时就地取中间的正方形。
	 */
	public void startCropForResult(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// These extras ask the crop screen for a 1:1 frame of CROP_SIZE pixels, returned inside
		// the result intent as "data".
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("return-data", true);
		try {
			mActivity.startActivityForResult(intent, REQUEST_CODE_CROP);
		} catch (ActivityNotFoundException e) {
			// When no screen handles the crop action, the fallback runs at once and the bitmap
			// callback fires before this method returns; an image that cannot be read gives no
			// callback.
			Bitmap bitmap = cropCenter(uri);
			if (bitmap != null) {
				mBitmapCallback.execute(bitmap);
			}
		}
	}

	/**
	 * 处理本类启动的界面的结果。
	 * 
	 * @return 是本类的请求时返回true
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other code belongs to the caller, which gets false and handles the result itself.
		if (requestCode != REQUEST_CODE_CAMERA && requestCode != REQUEST_CODE_GALLERY
				&& requestCode != REQUEST_CODE_CROP) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA && mCameraUri != null) {
				// 没拍照，删掉空的条目
				mActivity.getContentResolver().delete(mCameraUri, null, null);
			}
			// Returns true even for a cancelled result, so the caller does not handle this class's
			// codes itself; no callback runs.
			return true;
		}
		if (requestCode == REQUEST_CODE_CAMERA) {
			// The photo is already written at mCameraUri, so the result intent is not needed here.
			mPathCallback.execute(mCameraUri);
		} else if (requestCode == REQUEST_CODE_GALLERY) {
			if (data != null && data.getData() != null) {
				mPathCallback.execute(data.getData());
			}
		} else if (data != null) {
			// The crop screen normally returns the bitmap inline under "data"; when it only
			// returns a uri, the image is cropped here instead.
			Bitmap bitmap = data.getParcelableExtra("data");
			if (bitmap == null && data.getData() != null) {
				bitmap = cropCenter(data.getData());
			}
			if (bitmap != null) {
				mBitmapCallback.execute(bitmap);
			}
		}
		return true;
	}

	/** 读出图片，取中间的正方形并缩放到裁剪边长；读不出时返回null */
	private Bitmap cropCenter(Uri uri) {
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			Bitmap source;
			try {
				// The finally block closes the stream even when decoding throws.
				source = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (source == null) {
				return null;
			}
			// e.g. a 400x300 image gives size 300 with offsets 50 and 0, and that 300x300 square
			// is then scaled to 200x200.
			int size = Math.min(source.getWidth(), source.getHeight());
			Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
					(source.getHeight() - size) / 2, size, size);
			return Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
		} catch (Exception e) {
			// Any exception while opening, decoding or cutting the image is logged and turned into
			// a null result.
			Log.e(TAG, "cropCenter " + uri, e);
			return null;
		}
	}
}
