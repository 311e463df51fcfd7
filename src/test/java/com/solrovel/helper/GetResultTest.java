/*
 * Exercises the synchronous path, where CmdHelper.GetResult takes a command built by a Biz* helper
 * and returns a RealResultEntity. Its resultList holds parsed entities, and its resultEntity holds
 * the raw reply string and an isError flag. Several tests read a counter, change it and read it
 * again, so they rely on the server keeping state between calls within one test. The BizGlobal
 * application object serves as the Context for every command, and its user ID decides whose tasks
 * are listed.
 */
package com.solrovel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizPush;
import com.solrovel.biz.BizZW;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.entity.MyTaskEntity;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.PostInfoEntity;
import com.solrovel.entity.TopPicNews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

// 同步发送（CmdHelper.GetResult）经替身服务器：新闻分页、点赞、调查投票、投诉、任务
@RunWith(RobolectricTestRunner.class)
public class GetResultTest extends TestKit {

    private final BizGlobal global = app();

    /**
     * The same object as global, typed as Context for the command builders.
     */
    private final Context ctx = global;

    @Test
    public void newsPagesAndHeaderPictures() {
        RealResultEntity page1 = CmdHelper.GetResult(BizNews.GetNewsCmd(HEADLINES, "1", ctx), ctx);
        assertEquals(10, page1.resultList.size());
        assertEquals("城市轨道交通三号线今日开通", ((NewsEntity) page1.resultList.get(0)).NewsTitle);
        // Page 1 gives 10 headlines and page 2 gives 2; MainActivityTest expects the same 10 and
        // then 12 rows.
        assertEquals(2, CmdHelper.GetResult(BizNews.GetNewsCmd(HEADLINES, "2", ctx), ctx).resultList.size());

        TopPicNews top = (TopPicNews) CmdHelper.GetResult(BizNews.GetPicNewsCmd(ctx, HEADLINES), ctx).resultList.get(0);
        assertTrue(top.NewsImgPath.startsWith(global.getServerIP()));
    }

    @Test
    public void praiseRaisesTheCountTheNextLoadReturns() {
        String id = "D1000000-0000-0000-0000-000000000008";
        // ResultStr is a comma-separated pair. The test expects the first field to grow by one
        // after the call with "2" and the second field to stay the same, so the calls with "1"
        // only read the counts.
        String[] before = CmdHelper.GetResult(BizNews.UpdateNewsSupport(ctx, id, "1", "2"), ctx).resultEntity.ResultStr.split(",");
        CmdHelper.GetResult(BizNews.UpdateNewsSupport(ctx, id, "2", "2"), ctx);
        String[] after = CmdHelper.GetResult(BizNews.UpdateNewsSupport(ctx, id, "1", "2"), ctx).resultEntity.ResultStr.split(",");
        assertEquals(Integer.parseInt(before[0]) + 1, Integer.parseInt(after[0]));
        assertEquals(before[1], after[1]);
    }

    @Test
    public void surveyVoteNeedsTheVerificationCode() throws Exception {
        String id = "E1000000-0000-0000-0000-000000000002";
        String captcha = CmdHelper.GetResult(BizNews.getSurveyVoteVerificationCmd(ctx), ctx).resultEntity.ResultStr;
        // The first 32 characters of the captcha reply are used as its verification ID; a wrong
        // code ("x") must give an error reply.
        String verificationId = captcha.substring(0, 32);
        assertTrue(CmdHelper.GetResult(BizNews.getSurveyVoteCmd(ctx, id, "1", verificationId, "x"), ctx).resultEntity.isError);

        int before = Integer.parseInt(CmdHelper.GetResult(BizNews.getSurveyVoteNumberCmd(ctx, id), ctx).resultEntity.ResultStr.split(",")[0]);
        captcha = CmdHelper.GetResult(BizNews.getSurveyVoteVerificationCmd(ctx), ctx).resultEntity.ResultStr;
        verificationId = captcha.substring(0, 32);
        // outbox returns the code issued for this fresh verification ID, and the vote must carry
        // that code to succeed and raise the count by one.
        String code = outbox(verificationId);
        assertEquals("投票成功", CmdHelper.GetResult(BizNews.getSurveyVoteCmd(ctx, id, "1", verificationId, code), ctx).resultEntity.ResultStr);
        assertEquals(before + 1, Integer.parseInt(CmdHelper.GetResult(BizNews.getSurveyVoteNumberCmd(ctx, id), ctx).resultEntity.ResultStr.split(",")[0]));
    }

    @Test
    public void complaintCarriesTheUploadedPicture() throws Exception {
        File pic = File.createTempFile("CPic", ".jpg");
        FileOutputStream out = new FileOutputStream(pic);
        out.write(new byte[] {1, 2, 3});
        out.close();
        // The P parameter carries the encrypted string of an empty first field, the client ID and
        // the user ID, URL-encoded so it stays one query value.
        String picOid = InternetHelper.uploadFile(global.getServerIP() + "/UploadInfo.ashx?P="
                + URLEncoder.encode(SymmetricMethod.encryptString("," + global.getClienId() + "," + global.getUserOid()), "UTF-8"), pic.getPath());
        assertEquals(36, picOid.length());

        PostInfoEntity post = new PostInfoEntity();
        post.deptModelOid = "B1000000-0000-0000-0000-000000000011";
        post.postType = "投诉";
        post.postValue = "路灯坏了";
        post.pics = new ArrayList<String>();
        post.pics.add(picOid);
        assertEquals("OK", CmdHelper.GetResult(BizZW.GetPostInfoCmd(ctx, post), ctx).resultEntity.ResultStr);
        // A picture ID the server never issued turns the same post into an error, so the post is
        // checked against uploaded pictures.
        post.pics.set(0, "00000000-0000-0000-0000-00000000dead");
        assertTrue(CmdHelper.GetResult(BizZW.GetPostInfoCmd(ctx, post), ctx).resultEntity.isError);
    }

    @Test
    public void uploadScreenTellsAFailedUpload() throws Exception {
        Intent intent = new Intent(ctx, AsyncUpload.class).putExtra("FileNameList", "/no/such/picture.jpg")
                .putExtra("UpLoadUrl", global.getServerIP() + "/UploadInfo.ashx?P=");
        AsyncUpload upload = Robolectric.buildActivity(AsyncUpload.class, intent).setup().get();
        final TextView shown = (TextView) upload.findViewById(R.id.txt_SearchText);
        // The screen first shows the start text. Waiting for that text to change lets the upload
        // of the nonexistent file finish before the result text and dialog are read.
        waitUntil(() -> !"上传开始！请稍等！".equals(shown.getText().toString()));
        assertEquals("上传失败！", shown.getText().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("上传失败"));
    }

    @Test
    public void handledTaskMovesToProcessed() {
        global.setUserOid("C1000000-0000-0000-0000-000000000002");
        // Pending tasks (true) are filtered by a date range and processed ones (false) use empty
        // dates. Handling one task should move it from the first list to the second.
        RealResultEntity pending = CmdHelper.GetResult(BizPush.GetMyTaskCmd(ctx, "1", true, "2024-5-1", "2024-5-31"), ctx);
        MyTaskEntity task = (MyTaskEntity) pending.resultList.get(0);
        int processed = CmdHelper.GetResult(BizPush.GetMyTaskCmd(ctx, "1", false, "", ""), ctx).resultList.size();

        assertEquals("处理成功", CmdHelper.GetResult(BizPush.PostDoTaskCmd(ctx, task.oid, "已处理", "1"), ctx).resultEntity.ResultStr);
        assertEquals(pending.resultList.size() - 1,
                CmdHelper.GetResult(BizPush.GetMyTaskCmd(ctx, "1", true, "2024-5-1", "2024-5-31"), ctx).resultList.size());
        assertEquals(processed + 1, CmdHelper.GetResult(BizPush.GetMyTaskCmd(ctx, "1", false, "", ""), ctx).resultList.size());
    }
}
