/*
 * Full-screen video player. The URL comes from the VideoUrl extra, which getBundle builds.
 * Playback starts at once with standard media controls. The screen closes when playback ends or
 * after a toast when an error occurs. Leaving the screen pauses playback.
 */
package com.solrovel;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * 视频播放：全屏播放VideoUrl所指的视频，播完关闭。
 */
public class VideoPlayerActivity extends Activity {
	public static final String EXTRA_VIDEO_URL = "VideoUrl";

	private VideoView mVideoView;

	/**
	 * Builds the extras that onCreate expects, storing the URL under EXTRA_VIDEO_URL.
	 */
	public static Bundle getBundle(String url) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_VIDEO_URL, url);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoplayerlayout);

		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The screen closes as soon as playback completes.
				finish();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VideoPlayerActivity.this, R.string.VideoView_error_text_unknown, Toast.LENGTH_LONG).show();
				finish();
				// Returning true marks the error as handled, so the completion listener is not
				// called as well.
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO_URL)));
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		// Pausing here stops playback while the screen is not in front.
		mVideoView.pause();
		super.onPause();
	}
}
