/*
 * Keeps app-wide state in static fields and persists the signed-in user, current city, dialing
 * code, last location and raw profile JSON as serialized objects under the app's internal files
 * directory. getUser lazily loads the user into mUser and drops any record lacking an id or
 * session code; the saveNew setters load that cache, change one field and write it back through
 * setUser. setUser saves the user and, when no RongCloud token is cached or a refresh is asked
 * for, requests a token, connects RongIM and fills its user info cache. City and dialing code
 * reads fall back to built-in defaults that are saved on first use.
 */
package com.talmetra.app;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;

import cn.yohoutils.Model.VersionBaseInfo;
import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;

import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    public static final int REQUEST_DETAIL = 0;
    public static VersionBaseInfo versionInfo;
    public static String mClientid = null;
    /**
     * SD card paths are built once when the class loads; the files this class reads and writes go
     * to the internal files directory instead, via getAppFilePath.
     */
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
    public static final String ROOT = SDCARD_PATH + File.separator + "Liaocheng" + File.separator;
    public static final String DATA_PATH = ROOT + "Data" + File.separator;
    public static String IMG_PATH = ROOT + "Img" + File.separator;
    public static String NOTICE_HOUSE = "1000046";
    public static String NOTICE_SECOND = "1000047";
    public static String NOTICE_RECRUIT = "1000048";
    public static String NOTICE_HOLE = "1000091";
    public static int COMMENT_MAX_COUNT = 6;
    public static String NEW_FLAG = "NEW_FLAG";
    /**
     * Cache for the signed-in user; null means either not loaded yet or no valid user on disk, so
     * the getters re-read the file each time it is null.
     */
    private static User mUser = null;
    public static String mTargetID = null;
    /**
     * Cached after a successful fetch in setUser; while it is empty, every setUser call tries to
     * fetch a new one.
     */
    public static String mRongYunToken = null;
    private static final String USER_INFO = "manaodie.bin";
    private static final String CITY_FILE = "city.bin";
    private static final String CODE_FILE = "code.bin";
    private static final String LOCATION = "location.bin";
    private static final String USER_JSON = "USR_JSON.bin";
    /**
     * True from a token request's onPreExecute until its success or error callback, so setUser
     * calls in between don't start a second request.
     */
    private static boolean isLoading = false;
    /**
     * getLocation writes parsed coordinates into this shared object and returns it, so every
     * caller gets the same instance.
     */
    public static Location DEFAULT_LOCATION = null;

    /**
     * Goes through getUser, so an invalid stored record yields null rather than an id.
     */
    public static String getUserID() {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            return mUser.getId();
        }
        return null;
    }

    /**
     * Returns the cache when set; otherwise deserializes the user file and keeps it only if both
     * id and session code are non-empty, so a logged-out file holding just the account reads as
     * null.
     */
    public static User getUser() {
        if (mUser != null) {
            return mUser;
        }
        String strPath = getAppFilePath(LCApplication.getContext(), USER_INFO);
        mUser = (User) StorageUtil.FileToObject(strPath);
        if (mUser != null) {
            String userId = mUser.getId();
            String sessionCode = mUser.getSessionCode();
            if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(sessionCode)) {
                mUser = null;
            }
        }
        return mUser;
    }

    /**
     * Always re-reads the user file, replacing the cache, and returns its account even when the
     * record is then rejected for lacking an id or session code; this is how the account stays
     * readable after logout. The ctx argument is not used.
     */
    public static String getAccount(Context ctx) {
        String account = null;
        String strPath = getAppFilePath(LCApplication.getContext(), USER_INFO);
        mUser = (User) StorageUtil.FileToObject(strPath);
        if (mUser != null) {
            String userId = mUser.getId();
            account = mUser.getAccount();
            String sessionCode = mUser.getSessionCode();
            if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(sessionCode)) {
                mUser = null;
            }
        }
        return account;
    }

    /**
     * Each saveNew setter follows the same pattern: load the cached or stored user, change one
     * field, then persist with getTk 0, which fetches a RongCloud token only if none is cached.
     * Nothing is saved when no valid user exists.
     */
    public static void saveNewUserSex(int sex) {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            mUser.setSex(sex);
            setUser(mUser, 0);
        }
    }

    /**
     * Empty names are ignored, leaving the stored nickname unchanged.
     */
    public static void saveNewNickname(String name) {
        if (!StringUtil.isEmpty(name)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                mUser.setNickname(name);
                setUser(mUser, 0);
            }
        }
    }

    /**
     * Same as the one-argument version but passes getTk through, so 1 forces a RongCloud token
     * request even when a token is cached.
     */
    public static void saveNewNickname(String name, int getTk) {
        if (!StringUtil.isEmpty(name)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                mUser.setNickname(name);
                setUser(mUser, getTk);
            }
        }
    }

    public static void saveNewMobile(String mobile) {
        if (!StringUtil.isEmpty(mobile)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                mUser.setMobile(mobile);
                setUser(mUser, 0);
            }
        }
    }

    public static void saveNewUserDesc(String desc) {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            mUser.setDesc(desc);
            setUser(mUser, 0);
        }
    }

    public static void saveNewBirth(String birth) {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            mUser.setBirth(birth);
            setUser(mUser, 0);
        }
    }

    public static void saveNewRealname(String realName) {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            mUser.setRealname(realName);
            setUser(mUser, 0);
        }
    }

    public static void saveNewWechat(String wechat) {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            mUser.setWechat(wechat);
            setUser(mUser, 0);
        }
    }

    public static void saveNewMail(String mail) {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            mUser.setMail(mail);
            setUser(mUser, 0);
        }
    }

    /**
     * Falls back to a fixed default city and saves it when the file is missing or the stored city
     * lacks nameCn or id; for example a city saved by saveInfo with an empty address is replaced
     * by the default on the next read.
     */
    public static CityInfo getCurCity() {
        String strPath = getFilePath(CITY_FILE);
        CityInfo cityInfo = (CityInfo) StorageUtil.FileToObject(strPath);
        if (cityInfo == null || StringUtil.isEmpty(cityInfo.nameCn) || StringUtil.isEmpty(cityInfo.id)) {
            cityInfo = new CityInfo();
            cityInfo.id = "24";
            cityInfo.name = "Berlin";
            cityInfo.nameCn = "柏林";
            cityInfo.lat = 52.518611111111d;
            cityInfo.lng = 13.408333333333d;
            saveCurCity(cityInfo);
        }
        return cityInfo;
    }

    public static void saveCurCity(CityInfo cityInfo) {
        String strPath = getFilePath(CITY_FILE);
        StorageUtil.SerializeToFile(cityInfo, strPath);
        PublicFunction.getUserAgent(LCApplication.getContext());
    }

    /**
     * The dialing prefix is kept in nameCn, here "+49"; unlike getCurCity, only a missing file
     * triggers the default, so an empty stored prefix is returned as is.
     */
    public static CityInfo getCurCode() {
        String strPath = getFilePath(CODE_FILE);
        CityInfo cityInfo = (CityInfo) StorageUtil.FileToObject(strPath);
        if (cityInfo == null) {
            cityInfo = new CityInfo();
            cityInfo.name = "德国";
            cityInfo.nameCn = "+49";
            saveCurCode(cityInfo);
        }
        return cityInfo;
    }

    public static void saveCurCode(CityInfo cityInfo) {
        String strPath = getFilePath(CODE_FILE);
        StorageUtil.SerializeToFile(cityInfo, strPath);
    }

    public static void saveLocation(Location cityInfo) {
        // Null locations are ignored, keeping the previously stored value.
        if (cityInfo != null) {
            String strPath = getFilePath(LOCATION);
            // stored as "<lat>A<lng>"
            String loc = String.valueOf(cityInfo.getLatitude()) + "A" + String.valueOf(cityInfo.getLongitude());
            StorageUtil.SerializeToFile(loc, strPath);
            PublicFunction.getUserAgent(LCApplication.getContext());
        }
    }

    /**
     * Parses the stored string, e.g. "52.5A13.4" splits into latitude 52.5 and longitude 13.4;
     * with no stored string the DEFAULT_LOCATION object is returned unchanged.
     */
    public static Location getLocation() {
        String strPath = getFilePath(LOCATION);
        String arg = (String) StorageUtil.FileToObject(strPath);
        Location cityInfo = DEFAULT_LOCATION;
        if (!StringUtil.isEmpty(arg)) {
            String[] latlng = arg.split("A");
            cityInfo.setLatitude(Double.valueOf(latlng[0]).doubleValue());
            cityInfo.setLongitude(Double.valueOf(latlng[1]).doubleValue());
        }
        return cityInfo;
    }

    /**
     * Replaces the stored user with a fresh one carrying only the account, saved with isLogout so
     * the Getui client id is bound again; getUser then rejects that record for lacking id and
     * session code, while getAccount can still read the account. The cache is cleared afterwards
     * in every case.
     */
    public static void logout(Context mContext) {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            String account = mUser.getAccount();
            mUser = new User();
            mUser.setAccount(account);
            setUser(mUser, true, 0);
        }
        mUser = null;
    }

    /**
     * Stores the JSON in its string form; null objects are skipped, leaving the old file in place.
     */
    public static void saveUserJson(JSONObject object) {
        if (object != null) {
            String strPath = getFilePath(USER_JSON);
            String data = object.toString();
            StorageUtil.SerializeToFile(data, strPath);
            PublicFunction.getUserAgent(LCApplication.getContext());
        }
    }

    /**
     * Returns null when nothing is stored or the stored text is not valid JSON.
     */
    public static JSONObject getUserJson() {
        String strPath = getFilePath(USER_JSON);
        String json = (String) StorageUtil.FileToObject(strPath);
        JSONObject obj = null;
        if (json == null) {
            return obj;
        }
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Copies profile fields from the given user into the stored one; the first nickname call uses
     * getTk 1 to force a RongCloud token request, the later setters use 0. Each setter writes the
     * user file separately.
     */
    public static void saveInfo(User user) {
        saveNewNickname(user.getNickname(), 1);
        saveNewNickname(user.getNickname());
        saveNewUserSex(user.getSex());
        saveNewRealname(user.getRealname());
        saveNewUserDesc(user.getDesc());
        saveNewBirth(user.getBirth());
        saveNewWechat(user.getWechat());
        saveNewMail(user.getMail());
        saveNewMobile(user.getMobile());
        saveUserAvatar(user.getAvatar());
        JSONObject data = user.getData();
        saveUserJson(data);
        // The current city is rebuilt from the profile JSON with only nameCn and id set; optString
        // gives "" for missing keys, which getCurCity later treats as no city and replaces with
        // the default.
        CityInfo cityInfo = new CityInfo();
        cityInfo.nameCn = data.optString("address");
        cityInfo.id = data.optString("city_id");
        saveCurCity(cityInfo);
    }

    /**
     * The one-argument form asks for a fresh RongCloud token (getTk 1).
     */
    public static void setUser(User user) {
        setUser(user, false, 1);
    }

    public static void setUser(User user, int getTk) {
        setUser(user, false, getTk);
    }

    /**
     * Writes the user file first, then optionally rebinds the push client id and fetches a token;
     * the network callbacks run later, so the file is already current when they fire.
     */
    public static void setUser(User user, boolean isLogout, int getTk) {
        mUser = user;
        String strPath = getAppFilePath(LCApplication.getContext(), USER_INFO);
        StorageUtil.SerializeToFile(mUser, strPath);
        if (isLogout) {
            NormalManager.instance().bindGetuiClientID(mClientid, new ContentListener<String>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onSuccess(String message) {
                }

                @Override
                public void onError(String error) {
                }
            });
        }
        // fetch a new RongCloud token when none is cached or one is explicitly requested
        if ((StringUtil.isEmpty(mRongYunToken) || getTk == 1) && !isLoading) {
            // E.g. with a cached token and getTk 0 no request is made; with getTk 1 the request is
            // sent unless one is already loading.
            NormalManager.instance().getRongyunToken(new ContentListener<JSONObject>() {
                @Override
                public void onPreExecute() {
                    ConfigManager.isLoading = true;
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // On success the token is cached, RongIM is connected with it, and the profile
                    // for the returned rong_uid is fetched into RongIM's user cache; isLoading is
                    // cleared on both outcomes.
                    if (jsonObject != null) {
                        String token = jsonObject.optString("token");
                        ConfigManager.mRongYunToken = token;
                        ConfigManager.connect(token);
                        ConfigManager.getUserByRCUid(jsonObject.optString("rong_uid"));
                    }
                    ConfigManager.isLoading = false;
                }

                @Override
                public void onError(String error) {
                    ConfigManager.isLoading = false;
                }
            });
        }
    }

    /**
     * Connects only when the current process name equals the package name, so other processes of
     * the app never open a RongIM connection.
     */
    private static void connect(String token) {
        if (LCApplication.getContext().getApplicationInfo().packageName.equals(LCApplication.getCurProcessName(LCApplication.getContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    UIUtil.showShortMessage("onTokenIncorrect");
                }

                @Override
                public void onSuccess(String userid) {
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                    // The provider returns null and starts an asynchronous profile fetch instead;
                    // RongIM gets the data later through refreshUserInfoCache in getUserByRCUid.
                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public UserInfo getUserInfo(String uid) {
                            ConfigManager.getUserByRCUid(uid);
                            return null;
                        }
                    }, true);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    UIUtil.showShortMessage("onError" + errorCode.getMessage());
                }
            });
        }
    }

    /**
     * Fetches avatar and nickname for a RongCloud uid and pushes them into RongIM's cache; a
     * missing avatar gives an empty string, parsed into an empty Uri. Errors are shown as a short
     * message.
     */
    private static void getUserByRCUid(final String uid) {
        UserManager.instance().getUserInfoByRCUid(uid, new ContentListener<JSONObject>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    String headImg = jsonObject.optString("avatar");
                    String nickname = jsonObject.optString("nickname");
                    Uri uri = Uri.parse(headImg);
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(uid, nickname, uri));
                }
            }

            @Override
            public void onError(String error) {
                UIUtil.showShortMessage(error);
            }
        });
    }

    /**
     * Empty avatars are ignored; otherwise the avatar is saved like the other profile fields.
     */
    public static void saveUserAvatar(String avatar) {
        if (!StringUtil.isEmpty(avatar)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                mUser.setAvatar(avatar);
                setUser(mUser, 0);
            }
        }
    }

    /**
     * Empty names fall back to "temp.bin"; e.g. "city.bin" becomes "<filesDir>/city.bin" via
     * getAppFilePath.
     */
    public static String getFilePath(String fileName) {
        if (StringUtil.isEmpty(fileName)) {
            fileName = "temp.bin";
        }
        return getAppFilePath(LCApplication.getContext(), fileName);
    }

    public static String getAppFilePath(Context context, String fileName) {
        if (StringUtil.isEmpty(fileName)) {
            fileName = "temp.bin";
        }
        return getAppFolder(context) + "/" + fileName;
    }

    /**
     * Uses the app's internal files directory, so these files are private to the app.
     */
    public static String getAppFolder(Context context) {
        return context.getFilesDir().getPath();
    }
}
