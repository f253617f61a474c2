/*
 * Maps a profile reply onto fields and keeps the whole reply as a string so it survives
 * serialization.
 */
package com.talmetra.app.module;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The signed-in user, or a profile from the server (keys uid, sessionCode, nickname, avatar,
 * mobile, email, birth, sex, desc, realname, wechat, ...). ConfigManager serializes it to a file,
 * so the raw reply is kept as text and parsed again by getData. account is the mobile number the
 * user signs in with; sex is 1 for a man and 2 for a woman.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String sessionCode;
    private String account;
    private int sex;
    private String nickname;
    private String mobile;
    private String desc;
    private String birth;
    private String realname;
    private String wechat;
    private String mail;
    private String avatar;
    private int unReadMsgNum;
    private String data;

    public User() {
    }

    /**
     * Missing keys read as "" for strings and 0 for numbers, so a profile without sex has sex 0,
     * which is neither value documented above. A null object leaves every field null or 0, and
     * data stays null.
     */
    public User(JSONObject data) {
        if (data != null) {
            id = data.optString("uid");
            sessionCode = data.optString("sessionCode");
            mobile = data.optString("mobile");
            // account starts as a copy of the mobile number; setAccount and setMobile change them
            // separately afterwards.
            account = mobile;
            sex = data.optInt("sex");
            nickname = data.optString("nickname");
            desc = data.optString("desc");
            birth = data.optString("birth");
            realname = data.optString("realname");
            wechat = data.optString("wechat");
            mail = data.optString("email");
            avatar = data.optString("avatar");
            // The unread count comes from the key "unReadMessage" and has no setter, so it changes
            // only when a new User is built from a fresh reply.
            unReadMsgNum = data.optInt("unReadMessage");
            this.data = data.toString();
        }
    }

    public String getId() {
        return id;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUnReadMsgNum() {
        return unReadMsgNum;
    }

    /**
     * The reply this user was built from, or null for a user built without one.
     */
    public JSONObject getData() {
        // Each call parses the stored text again and returns a new object, so changes made to the
        // result are not kept. Text that fails to parse also yields null.
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }
}
