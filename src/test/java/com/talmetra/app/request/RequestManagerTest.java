/*
 * Checks the listener contract of the older controllers against the test server: each call reports
 * onPreExecute, then one of onSuccess or onError. Heard records the callbacks in order, so tests
 * compare the whole sequence rather than single flags. The calls go through the NormalManager,
 * UserManager and NoticeManager singletons. await polls until a final callback has been recorded,
 * because replies arrive asynchronously.
 */
package com.talmetra.app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.talmetra.app.AppTestCase;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.NoticeManager;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.module.ResultInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The older screens' request layer: controller → RequestManager → server, and back to the listener. */
public class RequestManagerTest extends AppTestCase {

    /** What one call's listener was told, in order. */
    static class Heard<T> extends ContentListener<T> {
        /**
         * Callback names in the order they arrived, so a missing or repeated pre shows up in the
         * equality checks.
         */
        final List<String> calls = new ArrayList<>();
        T result;
        String error;

        @Override
        public void onPreExecute() {
            calls.add("pre");
        }

        @Override
        public void onSuccess(T r) {
            calls.add("success");
            result = r;
        }

        @Override
        public void onError(String msg) {
            calls.add("error");
            error = msg;
        }

        /**
         * Waits until success or error is recorded, not pre, and returns this so a call can be
         * chained.
         */
        Heard<T> await() {
            waitFor(() -> calls.contains("success") || calls.contains("error"));
            return this;
        }
    }

    @Test
    public void aNullParameterIsLeftOutOfTheRequest() {
        oldLogin("612345601", "123456", "+33");
        // A comment that answers no one: reply_id is null, and the server reads no reply_id.
        Heard<JSONObject> h = new Heard<>();
        NormalManager.instance().comment("feed", "102", "还有房吗？", null, h);
        h.await();
        assertEquals(List.of("pre", "success"), h.calls);
        // currentcomment in the reply echoes the stored text, which shows the request went through
        // with the null parameter left out.
        assertEquals("还有房吗？", h.result.optJSONObject("currentcomment").optString("content"));
    }

    @Test
    public void aRefusalReachesOnErrorWithTheServersMessageAndTheSignedInUserIsSent() {
        Heard<JSONObject> refused = new Heard<>();
        // Before anyone signs in, the server refuses, and its message reaches onError unchanged.
        UserManager.instance().getMsgInfo("10001", refused);
        refused.await();
        assertEquals(List.of("pre", "error"), refused.calls);
        assertEquals("请先登录", refused.error);

        // After signing in, the same call succeeds, which shows the signed-in user now goes with
        // the request.
        oldLogin("612345601", "123456", "+33");
        Heard<JSONObject> mine = new Heard<>();
        UserManager.instance().getMsgInfo("10001", mine);
        mine.await();
        assertEquals(List.of("pre", "success"), mine.calls);
        assertEquals("10001", mine.result.optString("uid"));
    }

    @Test
    public void offlineOnlyOnNetWorkErrorIsCalledAndItSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, init stops before sending: the listener hears nothing, not even
        // pre, and the network_error string is shown as a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        Heard<JSONObject> h = new Heard<>();
        NormalManager.instance().init(h);
        // Checked at once, with no await, since nothing was sent.
        assertTrue(h.calls.isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableServerIsAnError() throws Exception {
        Heard<JSONObject> h = new Heard<>();
        // The call is made and awaited inside the block given to restartServer, before that block
        // returns.
        restartServer(() -> {
            NormalManager.instance().init(h);
            h.await();
        });
        assertEquals(List.of("pre", "error"), h.calls);
    }

    @Test
    public void aPagedListIsReadIntoAResultInfoAndTheNextPageFollowsTheLastSign() {
        Heard<ResultInfo<JSONObject>> first = new Heard<>();
        // Three nulls ask for the first page.
        NoticeManager.instance().getInfoList(null, null, null, first);
        first.await();
        ResultInfo<JSONObject> page = first.result;
        assertTrue(page.getTotalCount() > page.getInfoList().size());
        // Total pages is the count divided by the page size, rounded up: for 25 items in pages of
        // 10, (25 + 10 − 1) / 10 = 34 / 10 = 3.
        assertEquals((page.getTotalCount() + page.getInfoList().size() - 1) / page.getInfoList().size(), page.getTotalPage());

        // The last item's sign is sent as the cursor for the next page.
        String last = page.getInfoList().get(page.getInfoList().size() - 1).optString("sign");
        Heard<ResultInfo<JSONObject>> second = new Heard<>();
        NoticeManager.instance().getInfoList(null, null, last, second);
        second.await();
        assertEquals(page.getTotalCount(), second.result.getTotalCount());
        // The next page starts below the cursor parsed as a number, so pages run in descending id
        // order and the sign carries an id.
        assertTrue(Integer.parseInt(second.result.getInfoList().get(0).optString("id")) < Integer.parseInt(last));
    }

    @Test
    public void anUploadSendsTheFilesAndGetsBackWhereTheServerKeepsThem() throws IOException {
        oldLogin("612345601", "123456", "+33");
        // A four-byte temporary file stands for the photo, so its length can be compared after the
        // round trip.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        Heard<JSONObject> h = new Heard<>();
        NormalManager.instance().uploadImage(Collections.singletonList(photo), h);
        h.await();
        assertEquals(List.of("pre", "success"), h.calls);
        // The reply names each uploaded file liaochengimg followed by its index, here 0 for the
        // only file.
        String url = h.result.optString("liaochengimg0");
        assertNotNull(url);
        // Fetching the returned URL and counting 4 bytes shows the server kept the whole file
        // where it says.
        try (java.io.InputStream in = new URL(url).openStream()) {
            assertEquals(4, in.readAllBytes().length);
        }
    }
}
