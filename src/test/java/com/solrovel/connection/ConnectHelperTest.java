package com.solrovel.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.SurveyObj;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

// 异步发送（ConnectHelper.requestData）经替身服务器：登录、投票
@RunWith(RobolectricTestRunner.class)
public class ConnectHelperTest {
    static {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static final String VOTE = "F1000000-0000-0000-0000-000000000001";

    /** Sends like the screens do and waits for the callback on the main looper. */
    static Object send(CmdEntity cmd) throws Exception {
        final Object[] result = new Object[1];
        ConnectHelper.getInstance(RuntimeEnvironment.getApplication()).requestData(cmd, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                result[0] = ConnectHelper.getInstance(RuntimeEnvironment.getApplication()).getData(response, ResultEntity.class);
            }

            @Override
            public void onFailure(ResponseFailure failure) {
                result[0] = failure;
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    static CmdEntity login(String password) {
        CmdEntity cmd = BizUser.getCmdEntity((BizGlobal) RuntimeEnvironment.getApplication(), 19004);
        cmd.ListParm.add(new PostParam("MobileNumber", "13800000001", "A01"));
        cmd.ListParm.add(new PostParam("Password", password, "A01"));
        return cmd;
    }

    @Test
    public void loginFailsWithWrongPasswordThenSucceeds() throws Exception {
        ResponseFailure failure = (ResponseFailure) send(login("wrong"));
        assertEquals(ResponseFailure.RESPONSE_FAILURE_BUSINUSS_ERROR, failure.getFailureType());
        assertEquals("密码错误", failure.getFailureDesc());

        ResultEntity ok = (ResultEntity) send(login("123456"));
        UserInfo user = JsonHelper.parseObject(SymmetricMethod.decryptString(ok.ResultStr), UserInfo.class);
        assertEquals("C1000000-0000-0000-0000-000000000001", user.UserId);
        assertEquals("张三", user.ExtColumn1);
    }

    @Test
    public void voteNeedsLoginThenCounts() throws Exception {
        BizGlobal global = (BizGlobal) RuntimeEnvironment.getApplication();
        global.setUserOid("");
        assertEquals("login", ((ResponseFailure) send(BizUser.getToupiaoInfo(VOTE))).getFailureDesc());

        UserInfo user = JsonHelper.parseObject(SymmetricMethod.decryptString(((ResultEntity) send(login("123456"))).ResultStr), UserInfo.class);
        global.setUserOid(user.UserId);
        int before = votes();
        assertTrue(send(BizUser.getToupiaoInfo(VOTE)) instanceof ResultEntity);
        assertEquals(before + 1, votes());
    }

    private static int votes() throws Exception {
        ResultEntity list = (ResultEntity) send(BizUser.getVoteInfo("1", "1", "1", "1", "", "A1000000-0000-0000-0000-000000000004"));
        SurveyObj survey = JsonHelper.parseObject(SymmetricMethod.decryptString(list.ResultList), SurveyObj.class);
        assertEquals(3, survey.lsFilter.size());
        assertEquals(VOTE, survey.voteEntity.get(0).NewsId);
        return Integer.parseInt(survey.voteEntity.get(0).ReadTimes);
    }
}
