/*
 * Checks how a service call hands a server reply to its DataServiceHandle. Each test starts one
 * call with an Outcome as the handler, blocks on its latch until a callback fires, then asserts
 * which branch ran and what JSON and message it got. The cases are object data, array data, a code
 * other than 200, the first IM call answered with 401, and a server that cannot be reached. The
 * array test must sign in first and store that reply under storage_cur_user before asking for
 * addresses; the IM test empties that key before its call.
 */
package com.talmetra.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.service.module.CommonService;
import com.talmetra.app.service.module.IMService;
import com.talmetra.app.service.module.PassportService;
import com.talmetra.app.service.module.UserInfoService;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The reply rules every server call rests on (BaseService over CommonHttpUtils). */
public class BaseServiceTest extends AppTestCase {

    /** What one call's handler got: "success" or "error", and the JSON handed to it. */
    static class Outcome implements DataServiceHandle {
        /**
         * Counted down by whichever callback runs first, so await returns as soon as either branch
         * has fired; a later callback would overwrite the recorded fields.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String branch;
        JSONObject json;
        String message;

        @Override
        public void Success(JSONObject json, String message) {
            branch = "success";
            this.json = json;
            this.message = message;
            done.countDown();
        }

        @Override
        public void Error(JSONObject json) {
            // Error leaves message null, so tests of the error branch read only json.
            branch = "error";
            this.json = json;
            done.countDown();
        }

        Outcome await() throws InterruptedException {
            // Fails after ten seconds instead of hanging when neither callback runs; returning
            // this lets a caller chain straight to a field, as login.await().branch does.
            assertTrue("no reply", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private static JSONObject params(String... pairs) {
        JSONObject p = new JSONObject();
        // Reads the arguments as key, value pairs: params("a", "1", "b", "2") gives {a:1, b:2}; an
        // odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) p.put(pairs[i], pairs[i + 1]);
        return p;
    }

    @Test
    public void objectDataReachesTheHandlerAlone() throws Exception {
        Outcome o = new Outcome();
        CommonService.init(new JSONObject(), o);
        o.await();
        assertEquals("success", o.branch);
        assertNotNull(o.json.getJSONObject("city"));
        assertEquals("success", o.message);
    }

    @Test
    public void arrayDataHandsOnTheWholeReply() throws Exception {
        Outcome login = new Outcome();
        PassportService.login(params("account", "612345601", "password", "123456", "code", "+33"), login);
        assertEquals("success", login.await().branch);
        // The whole login reply is stored as the current user before the address call, which is
        // made only after the sign-in; the storage call is given a null context.
        SPStorageUtils.put(null, "storage_cur_user", login.json.toString());

        Outcome o = new Outcome();
        UserInfoService.getUserAddr(new JSONObject(), o);
        o.await();
        assertEquals("success", o.branch);
        assertEquals(200, o.json.getIntValue("code"));
        assertNotNull(o.json.getJSONArray("data"));
    }

    @Test
    public void aCodeOtherThan200IsAnError() throws Exception {
        Outcome o = new Outcome();
        PassportService.login(params("account", "612345601", "password", "wrong", "code", "+33"), o);
        o.await();
        assertEquals("error", o.branch);
        assertEquals("账号或密码错误", o.json.getString("message"));
    }

    @Test
    public void firstImIsASuccessEvenWhenRefused() throws Exception {
        // With an empty current user stored, the IM reply carries code 401, yet it still arrives
        // on the success branch with an empty message.
        SPStorageUtils.put(null, "storage_cur_user", "");
        Outcome o = new Outcome();
        IMService.firstIM(new JSONObject(), o);
        o.await();
        assertEquals("success", o.branch);
        assertEquals(401, o.json.getIntValue("code"));
        assertEquals("", o.message);
    }

    @Test
    public void anUnreachableServerIsATransportError() throws Exception {
        Outcome o = new Outcome();
        // The call and its wait both run inside the lambda given to restartServer;
        // InterruptedException is wrapped in an AssertionError so the lambda throws nothing
        // checked.
        restartServer(() -> {
            CommonService.init(new JSONObject(), o);
            try {
                o.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("error", o.branch);
        // The transport failure reaches Error with isError set in the JSON rather than with a
        // server code.
        assertTrue(o.json.getBooleanValue("isError"));
    }
}
