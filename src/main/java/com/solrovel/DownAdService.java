/*
 * Runs on the IntentService worker thread and asks the server for the current ad pictures. It goes
 * ahead only when the server returns both a version string and a JSON array of picture URLs. Each
 * picture is downloaded into the AdPics cache folder. Only when every download finishes does it
 * hand the local paths to BizSystem.SaveAdPics, so ShowPicsActivity never sees a partial set.
 */
package com.solrovel;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.solrovel.biz.BizSystem;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.FileHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.UpdateService;

import java.io.File;

/**
 * 下载广告图片（9/90009）：服务器有新版本时，把图片下载到本地缓存并记入tgpicshead/tgpicsdetail，
 * 下次启动时由ShowPicsActivity显示。
 */
public class DownAdService extends IntentService {

	public DownAdService() {
		super("DownAdService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultEntity result = CmdHelper.GetResult(BizSystem.GetAdPicsCmd(this), this).resultEntity;
		// ResultStr为新版本号，为空表示没有新图片；ResultList为图片地址的JSON数组
		if (result.isError || TextUtils.isEmpty(result.ResultStr) || TextUtils.isEmpty(result.ResultList)) {
			return;
		}
		// ResultList holds a JSON array of strings, and each element is one picture URL.
		String[] urls = JsonHelper.parseObject(result.ResultList, String[].class);
		String[] paths = new String[urls.length];
		File dir = new File(FileHelper.GetSavedCachePath() + "AdPics/");
		dir.mkdirs();
		try {
			for (int i = 0; i < urls.length; i++) {
				// Files are named by version and index, so version "12" with two URLs gives
				// AdPics/12_0 and AdPics/12_1, and a newer version never overwrites the older
				// files.
				File file = new File(dir, result.ResultStr + "_" + i);
				UpdateService.download(urls[i], file, null);
				// paths keeps the same order as urls, so index i of each array refers to the same
				// picture.
				paths[i] = file.getAbsolutePath();
			}
		} catch (Exception e) {
			// 有图片下载失败时不保存，下次再取
			Log.i("DownAdService", "download: " + e);
			// One failed picture drops the whole batch. Pictures that already downloaded stay on
			// disk but are never recorded.
			return;
		}
		BizSystem.SaveAdPics(this, result.ResultStr, paths);
	}
}
