/*
 * Activity that uploads one local file as a multipart/form-data POST and then reports the result.
 * onCreate reads the file path and target URL from the launching Intent and starts an Upload task.
 * onPreExecute shows the progress dialog built in onCreateDialog. doInBackground streams the file
 * while publishing percentages. onPostExecute closes the dialog and shows a result alert whose
 * button finishes the Activity. The task returns null for success and an exception message
 * otherwise.
 */
package com.solrovel.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.solrovel.R;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class AsyncUpload extends Activity {
    private ProgressDialog mProgressDialog;

    /* 进度条的Key */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

    public static final String LOG_TAG = "test";

    TextView showtext = null;

    Intent inte = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asyncupload);
        showtext = (TextView) findViewById(R.id.txt_SearchText);
        inte = this.getIntent();
        String FileName = inte.getStringExtra("FileNameList");
        String Url = inte.getStringExtra("UpLoadUrl");
        // The upload starts as soon as the Activity is created; the path becomes params[0] and the
        // URL becomes params[1].
        new Upload().execute(FileName, Url);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        // Only this id creates a dialog. Its maximum of 100 matches the 0–100 percentages the task
        // publishes.
        case DIALOG_DOWNLOAD_PROGRESS: // 进度条
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("正在上传，请稍等……");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            return mProgressDialog;
        default:
            return null;
        }
    }

    public class Upload extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String end = "\r\n";
            String twoHyphens = "--";
            // A random UUID serves as the multipart boundary, which makes it unlikely to appear
            // inside the file data.
            String boundary = UUID.randomUUID().toString();
            DataOutputStream ds = null;
            FileInputStream fStream = null;
            try {
                fStream = new FileInputStream(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                // If the file cannot be opened, no connection is made and the exception message
                // becomes the result.
                return e.getMessage();
            }
            try {
                URL url = new URL(params[1]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setRequestMethod("POST");
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Charset", "UTF-8");
                con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                ds = new DataOutputStream(con.getOutputStream());
                // The body is laid out as "--boundary", the part headers, an empty line, the raw
                // file bytes, then CRLF and the closing "--boundary--".
                ds.writeBytes(twoHyphens + boundary + end);
                // The filename sent is the whole local path from params[0], not just its last
                // segment.
                ds.writeBytes("Content-Disposition: form-data; name=\"Filedata\";filename=\"" + params[0] + "\"" + end);
                ds.writeBytes(end);
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                long total = 0;
                int percent = 0;
                // available() supplies the byte count for the percentage. For an empty file, read
                // returns -1 at once, so the division below never runs with zero.
                int lenghtOfFile = fStream.available();
                while ((length = fStream.read(buffer)) != -1) {
                    total += length;
                    // total is a long, so total * 100 does not overflow for large files. For
                    // example, a 2500-byte file reports 40, then 81, then 100 across its three
                    // reads.
                    percent = (int) ((total * 100) / lenghtOfFile);
                    publishProgress(new String[] { "" + percent });
                    ds.write(buffer, 0, length);
                }
                ds.writeBytes(end);
                ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
                ds.flush();
                // Reading the response completes the request. HttpURLConnection's getInputStream
                // throws for 4xx and 5xx statuses, which turns those into a failure message; the
                // collected body itself is not used.
                InputStream is = con.getInputStream();
                int ch;
                StringBuffer b = new StringBuffer();
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
                // null tells onPostExecute that the upload succeeded.
                return null;
            } catch (Exception e) {
                return e.getMessage();
            } finally {
                try {
                    if (ds != null) {
                        ds.close();
                    }
                    if (fStream != null) {
                        fStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // result为null即上传成功，否则是出错信息
            showtext.setText(result == null ? "上传完毕！" : "上传失败！");
            // The dialog was created through showDialog in onPreExecute, so it exists by the time
            // the task finishes.
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
            // 结果提示
            AlertDialog.Builder builder = new AlertDialog.Builder(AsyncUpload.this);
            builder.setTitle("发送结果");
            builder.setMessage(result == null ? "上传成功！" : "上传失败：" + result);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {  
                    finish();
                }
            });
            builder.create().show();  

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs before doInBackground, so mProgressDialog is set before the first
            // onProgressUpdate uses it.
            showtext.setText("上传开始！请稍等！");
            // 准备开始上传之前的提示框显示
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is the percentage text published by doInBackground, parsed back to an int
            // for the dialog.
            Log.d(LOG_TAG, values[0]);
            // 设置进度条显示位置
            mProgressDialog.setProgress(Integer.parseInt(values[0]));
        }
    }
}
