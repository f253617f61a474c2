/*
 * Wraps the user profile, favourites, tags, follow list, password and delivery-address endpoints
 * as static methods. Each forwards a JSON parameter object and a result handle to BaseService,
 * using routes from URL_USERINFO. Most go through HttpPost, but avatar and updateUserAddress go
 * through HttpUploadFile. Only getInfo wraps the caller's handle: after passing the server's
 * answer on, it reports this device and the returned uid to CommonService.setClient. Every call
 * here passes true as the last argument.
 */
package com.talmetra.app.service.module;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.MainActivity;
import com.talmetra.app.service.AuthService;
import com.talmetra.app.service.BaseService;
import com.talmetra.app.utils.DataServiceHandle;

public class UserInfoService extends BaseService {
    /**
     * 按照用户名查找用户id
     */
    public static void findPerson(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_USERINFO.findPerson, params, dataServiceHandle, true);
    }

    /**
     * 个人-个人详细
     */
    public static void personalCenter(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_USERINFO.personalCenter, params, dataServiceHandle, true);
    }

    /**
     * 个人-我的收藏
     */
    public static void userFavList(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_USERINFO.userFavList, params, dataServiceHandle, true);
    }

    /**
     * 用户信息-标签设置
     */
    public static void setUserTags(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_USERINFO.setUserTags, params, dataServiceHandle, true);
    }

    /**
     * 个人-获取个人信息
     */
    public static void getInfo(JSONObject params, DataServiceHandle dataServiceHandle) {
        // Substitutes its own handle so it can act after the response, while the caller's handle
        // still receives the same Error and Success calls.
        HttpPost(URL_USERINFO.getInfo, params, new DataServiceHandle() {
            @Override
            public void Error(JSONObject error) {
                dataServiceHandle.Error(error);
            }

            @Override
            public void Success(JSONObject json, String msg) {
                // The caller is told first, so whatever it does on success runs before, and
                // regardless of, the device registration below.
                dataServiceHandle.Success(json, msg);

                JSONObject postData = new JSONObject();
                // device_id is read before the null check, but postData is only sent when json is
                // present.
                postData.put("device_id", AuthService.getGTCID(MainActivity.getMyActivity()));
                // A null payload ends here: the caller has already had Success, and setClient is
                // never called.
                if (json == null) {
                    return;
                }
                // uid comes from this call's own response, so the registration names the user the
                // server just returned. A missing uid key gives a null value in postData.
                postData.put("uid", json.getString("uid"));
                // The type is a fixed literal, sent with every registration from this path.
                postData.put("type", "umeng");

                try {
                    // Both outcomes of setClient are ignored, and any exception it throws is
                    // caught and dropped, so nothing from the registration reaches the caller's
                    // handle.
                    CommonService.setClient(postData, new DataServiceHandle() {
                        @Override
                        public void Error(JSONObject error) {

                        }

                        @Override
                        public void Success(JSONObject json, String msg) {

                        }

                    });
                } catch (Exception e) {

                }

            }

        }, true);
    }

    /**
     * 个人-更换头像
     */
    public static void avatar(JSONObject params, DataServiceHandle dataServiceHandle) {
        // Like updateUserAddress, this goes through HttpUploadFile rather than HttpPost, so it
        // takes the upload path instead of a plain form post.
        HttpUploadFile(URL_USERINFO.avatar, params, dataServiceHandle, true);
    }

    /**
     * 个人-上传用户地址，签名
     */
    public static void updateUserAddress(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpUploadFile(URL_USERINFO.updateUserAddress, params, dataServiceHandle, true);
    }

    /**
     * 个人-更新个人信息
     */
    public static void update(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_USERINFO.update, params, dataServiceHandle, true);
    }

    /**
     * 个人-背景修改
     */
    public static void spacebg(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_USERINFO.spacebg, params, dataServiceHandle, true);
    }

    /**
     * 个人-他的关注
     */
    public static void diguserlist(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_USERINFO.diguserlist, params, dataServiceHandle, true);
    }

    /**
     * 个人-修改密码
     */
    public static void resetpassword(JSONObject params, DataServiceHandle dataServiceHandle) {
        // Unlike PassportService.resetpassword, this posts to the /y/userinfo route.
        HttpPost(URL_USERINFO.resetpassword, params, dataServiceHandle, true);
    }

    /**
     * 获取用户收货地址
     */
    public static void getUserAddr(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_USERINFO.getUserAddr, params, dataServiceHandle, true);
    }

    /**
     * 保存用户收货地址
     */
    public static void saveUserAddr(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_USERINFO.saveUserAddr, params, dataServiceHandle, true);
    }

    /**
     * 删除用户地址
     */
    public static void deleteUserAddr(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_USERINFO.deleteUserAddr, params, dataServiceHandle, true);
    }

    /**
     * 修改用户默认地址
     */
    public static void updateUserAddr(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_USERINFO.updateUserAddr, params, dataServiceHandle, true);
    }

    /**
     * 路由
     */
    public static final class URL_USERINFO {
        /**
         * Declared after the methods that use it; as a static nested class, its position in the
         * file has no effect.
         */
        public static final String findPerson = "/y/userinfo/findPerson";
        public static final String personalCenter = "/y/userinfo/personalCenter";
        public static final String userFavList = "/y/userinfo/userFavList";
        public static final String setUserTags = "/y/userinfo/setUserTags";
        public static final String getInfo = "/y/userinfo/getInfo";
        public static final String avatar = "/y/userinfo/avatar";
        public static final String updateUserAddress = "/y/userinfo/updateUserAddress";
        public static final String update = "/y/userinfo/update";
        public static final String spacebg = "/y/userinfo/spacebg";
        public static final String diguserlist = "/y/userinfo/diguserlist";
        public static final String resetpassword = "/y/userinfo/resetpassword";
        public static final String getUserAddr = "/y/userinfo/getUserAddr";
        public static final String saveUserAddr = "/y/userinfo/saveUserAddr";
        public static final String deleteUserAddr = "/y/userinfo/deleteUserAddr";
        public static final String updateUserAddr = "/y/userinfo/updateUserAddr";

    }


}
