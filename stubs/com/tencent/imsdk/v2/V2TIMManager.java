/*
 * STAND-IN for the Tencent IM SDK (com.tencent.imsdk, native, not runnable on the JVM): 
 * the SDK's entry: user profiles and the managers the app uses.
 */
package com.tencent.imsdk.v2;

import com.tencent.imsdk.LocalIMService;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return V2TIMOfflinePushManager.getInstance();
    }

    public static V2TIMConversationManager getConversationManager() {
        return V2TIMConversationManager.getInstance();
    }

    /** The profiles of the known users among userIDList; an error when none of them is known. */
    public void getUsersInfo(List<String> userIDList, final V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        LocalIMService.Result r = LocalIMService.checkSession();
        final List<V2TIMUserFullInfo> list = r.ok() ? LocalIMService.getUsersInfo(userIDList) : new ArrayList<V2TIMUserFullInfo>();
        final int code = !r.ok() ? r.code : list.isEmpty() ? LocalIMService.ERR_INVALID_USER : 0;
        final String desc = !r.ok() ? r.desc : "no such user";
        LocalIMService.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess(list);
                } else {
                    callback.onError(code, desc);
                }
            }
        });
    }
}
