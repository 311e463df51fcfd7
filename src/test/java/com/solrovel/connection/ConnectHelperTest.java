/*
 * Drives the asynchronous send path through login and vote commands. Each reply from send is cast
 * to ResponseFailure when the server refuses and to ResultEntity when it accepts. An accepted
 * reply carries encrypted JSON, so it goes through SymmetricMethod.decryptString before
 * JsonHelper.parseObject. The vote test depends on the user ID held in BizGlobal: it clears the ID
 * to get the refusal, then sets it from the login reply before voting again.
 */
package com.solrovel.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrovel.TestKit;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.SurveyObj;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.ResultEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// 异步发送（ConnectHelper.requestData）经替身服务器：登录、投票
@RunWith(RobolectricTestRunner.class)
public class ConnectHelperTest extends TestKit {

    /**
     * The vote item both tests use; votes() also checks that it is the first entry of the vote
     * list, so the count read there belongs to this item.
     */
    static final String VOTE = "F1000000-0000-0000-0000-000000000001";

    @Test
    public void loginFailsWithWrongPasswordThenSucceeds() throws Exception {
        ResponseFailure failure = (ResponseFailure) send(loginCmd("wrong"));
        assertEquals(ResponseFailure.RESPONSE_FAILURE_BUSINUSS_ERROR, failure.getFailureType());
        assertEquals("密码错误", failure.getFailureDesc());

        ResultEntity ok = (ResultEntity) send(loginCmd(PASSWORD));
        UserInfo user = JsonHelper.parseObject(SymmetricMethod.decryptString(ok.ResultStr), UserInfo.class);
        assertEquals("C1000000-0000-0000-0000-000000000001", user.UserId);
        assertEquals("张三", user.ExtColumn1);
    }

    @Test
    public void voteNeedsLoginThenCounts() throws Exception {
        BizGlobal global = app();
        global.setUserOid("");
        assertEquals("login", ((ResponseFailure) send(BizUser.getToupiaoInfo(VOTE))).getFailureDesc());

        UserInfo user = JsonHelper.parseObject(SymmetricMethod.decryptString(((ResultEntity) send(loginCmd(PASSWORD))).ResultStr), UserInfo.class);
        // The vote is counted only once the logged-in user's ID is in BizGlobal; the before/after
        // pair then expects exactly one added vote.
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
