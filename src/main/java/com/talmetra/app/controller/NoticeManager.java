/*
 * Wraps content endpoints behind a shared instance: getting an anonymous identity, publishing
 * notices and anonymous posts, and paging notice and feed lists. Each public method first asks
 * NetworkManager whether data is up and calls onNetWorkError if not. Otherwise it builds a form
 * map, posts it through RequestManager, and relays the OkGo callbacks to the caller's
 * ContentListener. Every response body goes through BaseManager.parserCallBackSting, and a null
 * result or an isSuccess() of false becomes onError; the list methods unpack data.total,
 * data.totalPage and data.list into a ResultInfo.
 */
package com.talmetra.app.controller;

import cn.yohoutils.StringUtil;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.talmetra.app.ConfigManager;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.module.ServiceInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.request.RequestManager;
import com.talmetra.app.request.RequestType;
import com.talmetra.app.utils.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeManager {

    /**
     * Holds the single shared instance, created on the first call to instance() and reused
     * afterwards.
     */
    private static NoticeManager instance;

    public static NoticeManager instance() {
        if (instance == null)
            instance = new NoticeManager();
        return instance;
    }

    /**
     * Posts to content/getAnonymous with no parameters and hands the response's data object to the
     * listener on success.
     */
    public void getHoleID(final ContentListener<JSONObject> listener) {
        if (NetworkManager.instance().isDataUp()) {
            RequestManager requestManager = new RequestManager(RequestType.POST, "content/getAnonymous");
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String response, Call call, Response response2) {
                    // A null ServiceInfo only comes from an empty body, so "Response null" means
                    // the server sent nothing.
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(response);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            // The data field is expected to be a JSON object here; when it is
                            // absent, onSuccess receives null rather than an error.
                            JSONObject jo = (JSONObject) serviceInfo.getDataResponse();
                            listener.onSuccess(jo);
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest request) {
                    // onBefore runs before the request is sent, letting the listener show progress
                    // ahead of any success or error callback.
                    listener.onPreExecute();
                    super.onBefore(request);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // A non-null response means the server answered but the request still failed,
                    // so its text is reported; otherwise the exception message describes the
                    // failure.
                    if (response != null)
                        listener.onError(response.toString());
                    else
                        listener.onError(e.getMessage());
                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * Builds one form for three notice kinds and picks the endpoint by type, which must be
     * non-null because equals is called on it. Optional strings are sent only when non-empty,
     * contact_name and type2 are always sent, and on success the server's message string goes to
     * the listener.
     */
    public void publishNotice(String type, String cid, String title, String content, String phone, String email,
                              String wechat, String qq, String contact, List<String> images,
                              int type2, String address, int type3, String date, String duration, int sex, List<BaseInfo<String>> tags,
                              final ContentListener<String> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> parmars = new HashMap<>();
            if (!StringUtil.isEmpty(title))
                parmars.put("title", title);
            if (!StringUtil.isEmpty(content))
                parmars.put("content", content);
            if (!StringUtil.isEmpty(cid))
                parmars.put("cid", cid);
            if (!StringUtil.isEmpty(phone))
                parmars.put("mobile", phone);
            if (!StringUtil.isEmpty(email))
                parmars.put("email", email);
            if (!StringUtil.isEmpty(wechat))
                parmars.put("wechat", wechat);
            if (!StringUtil.isEmpty(qq))
                parmars.put("qq", qq);
            // An empty contact falls back to the current user's nickname, so contact_name is
            // always present in the form.
            if (StringUtil.isEmpty(contact))
                contact = ConfigManager.getUser().getNickname();
            parmars.put("contact_name", contact);
            // Integers are sent as decimal text, so type2 = 3 becomes "3".
            parmars.put("type2", type2 + "");
            // Tag ids are joined with commas by prefixing each with "," and dropping the first
            // character; tags holding "4" and "9" give ",4,9" and then "4,9".
            if (tags != null && tags.size() > 0) {
                StringBuffer tagIDS = new StringBuffer();
                for (int i = 0; i < tags.size(); i++) {
                    BaseInfo<String> info = tags.get(i);
                    // Null tag entries are skipped, so a list containing only nulls leaves the
                    // buffer empty.
                    if (info != null)
                        tagIDS.append(",").append(info.getInfo());
                }
                // This check matters because all entries may have been skipped; calling
                // substring(1) on an empty string would throw.
                if (tagIDS.length() > 0) {
                    String temp = tagIDS.toString().substring(1);
                    parmars.put("tags", temp);
                }
            }
            // Image ids are joined the same way as tags, but every element is appended, so the
            // non-empty list alone guarantees a leading comma to strip.
            if (images != null && images.size() > 0) {
                StringBuffer imageIDS = new StringBuffer();
                for (int i = 0; i < images.size(); i++) {
                    imageIDS.append(",").append(images.get(i));
                }
                String temp = imageIDS.toString().substring(1);
                parmars.put("images", temp);
            }

            // The house endpoint is the default, so a type matching none of the three constants
            // still posts there, only without the house-specific fields.
            String url = "content/publishHouse";
            // Only house notices add position, start_time and time_desc when non-empty, and always
            // add type3 and sex as decimal text.
            if (type.equals(ConfigManager.NOTICE_HOUSE)) {
                url = "content/publishHouse";
                if (!StringUtil.isEmpty(address))
                    parmars.put("position", address);
                parmars.put("type3", type3 + "");
                parmars.put("sex", sex + "");
                if (!StringUtil.isEmpty(date))
                    parmars.put("start_time", date);
                if (!StringUtil.isEmpty(duration))
                    parmars.put("time_desc", duration);
            } else if (type.equals(ConfigManager.NOTICE_SECOND)) {
                url = "content/publishSecondhand";
            } else if (type.equals(ConfigManager.NOTICE_RECRUIT)) {
                url = "content/publishRecruit";
            }

            RequestManager requestManager = new RequestManager(RequestType.POST, url, parmars);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String response, Call call, Response response2) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(response);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            String msg = serviceInfo.getMsg();
                            listener.onSuccess(msg);
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest request) {
                    listener.onPreExecute();
                    super.onBefore(request);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null)
                        listener.onError(response.toString());
                    else
                        listener.onError(e.getMessage());
                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * Convenience overload that passes null for order and last id, which drops those two keys from
     * the form; lastReplyTime is forwarded as last_reply_time.
     */
    public void getNoticeListByType(int page, String cid, int type2, int time, List<BaseInfo<String>> tags, String lastReplyTime,
                                    final ContentListener<ResultInfo<JSONObject>> listener) {
        getNoticeListByType(page, cid, type2, time, null, null, tags, lastReplyTime, listener);
    }

    /**
     * Pages notices from content/notice2 and delivers a ResultInfo built from the response's data
     * object.
     */
    public void getNoticeListByType(int page, String cid, int type2, int time, String order, String lastID,
                                    List<BaseInfo<String>> tags, String tempTime,
                                    final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> parmars = new HashMap<>();
            parmars.put("page", page + "");
            // The category is sent under the key "tid" and, like page, type2, time and
            // last_reply_time, is put even when empty or null; only order, last_id and tags are
            // conditional.
            parmars.put("tid", cid);
            parmars.put("type2", type2 + "");
            parmars.put("time", time + "");
            if (!StringUtil.isEmpty(order))
                parmars.put("order", order);
            if (!StringUtil.isEmpty(lastID))
                parmars.put("last_id", lastID);
            parmars.put("last_reply_time", tempTime);
            if (tags != null && tags.size() > 0) {
                StringBuffer tagIDS = new StringBuffer();
                for (int i = 0; i < tags.size(); i++) {
                    BaseInfo<String> info = tags.get(i);
                    if (info != null)
                        tagIDS.append(",").append(info.getInfo());
                }
                // As in publishNotice, all-null tags leave the buffer empty, so no tags key is
                // sent.
                if (tagIDS.length() > 0) {
                    String temp = tagIDS.toString().substring(1);
                    parmars.put("tags", temp);
                }
            }

            RequestManager requestManager = new RequestManager(RequestType.POST, "content/notice2", parmars);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String response, Call call, Response response2) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(response);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> info = new ResultInfo<>();
                            // A successful status without a data object is still reported through
                            // onError, carrying the server's message.
                            JSONObject data = (JSONObject) serviceInfo.getDataResponse();
                            if (data != null) {
                                info.setMessage(serviceInfo.getMsg());
                                // optInt yields 0 when total or totalPage is missing or not
                                // numeric.
                                info.setTotalCount(data.optInt("total"));
                                info.setTotalPage(data.optInt("totalPage"));
                                // Without a list array the info list is never set, yet onSuccess
                                // still fires with the counts.
                                JSONArray array = data.optJSONArray("list");
                                if (array != null) {
                                    JSONObject obj;
                                    List<JSONObject> list = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        obj = array.optJSONObject(i);
                                        // Entries that are not JSON objects are dropped, so the
                                        // list may be shorter than the raw array.
                                        if (obj == null)
                                            continue;

                                        list.add(obj);
                                    }
                                    info.setInfoList(list);
                                }
                                listener.onSuccess(info);
                            } else {
                                listener.onError(serviceInfo.getMsg());
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest request) {
                    listener.onPreExecute();
                    super.onBefore(request);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null)
                        listener.onError(response.toString());
                    else
                        listener.onError(e.getMessage());
                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * Pages the feed from feed/list, filtered by user and keyword, and parses the result the same
     * way as getNoticeListByType.
     */
    public void getInfoList(String userID, String keyWord, String lastID, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> parmars = new HashMap<>();
            if (!StringUtil.isEmpty(userID))
                parmars.put("to_uid", userID);
            // The paging cursor lastID is sent under the key "sign"; empty values omit it, which
            // requests the first page.
            if (!StringUtil.isEmpty(lastID))
                parmars.put("sign", lastID);
            if (!StringUtil.isEmpty(keyWord))
                parmars.put("q", keyWord);

            RequestManager requestManager = new RequestManager(RequestType.POST, "feed/list", parmars);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String response, Call call, Response response2) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(response);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> info = new ResultInfo<>();
                            JSONObject data = (JSONObject) serviceInfo.getDataResponse();
                            if (data != null) {
                                info.setMessage(serviceInfo.getMsg());
                                info.setTotalCount(data.optInt("total"));
                                info.setTotalPage(data.optInt("totalPage"));
                                JSONArray array = data.optJSONArray("list");
                                if (array != null) {
                                    JSONObject obj;
                                    List<JSONObject> list = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        obj = array.optJSONObject(i);
                                        if (obj == null)
                                            continue;

                                        list.add(obj);
                                    }
                                    info.setInfoList(list);
                                }
                                listener.onSuccess(info);
                            } else {
                                listener.onError(serviceInfo.getMsg());
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest request) {
                    listener.onPreExecute();
                    super.onBefore(request);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null)
                        listener.onError(response.toString());
                    else
                        listener.onError(e.getMessage());
                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * Publishes anonymous content to content/publishAnonymous and passes the server's message to
     * the listener on success.
     */
    public void publishHole(String cid, String content, String holeID, List<String> images,
                            final ContentListener<String> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> parmars = new HashMap<>();
            if (!StringUtil.isEmpty(cid))
                parmars.put("cid", cid);
            if (!StringUtil.isEmpty(content))
                parmars.put("content", content);
            // The anonymous identity goes under anonymous_id and is omitted when holeID is empty.
            if (!StringUtil.isEmpty(holeID))
                parmars.put("anonymous_id", holeID);
            if (images != null && images.size() > 0) {
                StringBuffer imageIDS = new StringBuffer();
                for (int i = 0; i < images.size(); i++) {
                    imageIDS.append(",").append(images.get(i));
                }
                // Dropping the leading comma turns ids "a" and "b" from ",a,b" into "a,b".
                String temp = imageIDS.toString().substring(1);
                parmars.put("images", temp);
            }

            RequestManager requestManager = new RequestManager(RequestType.POST, "content/publishAnonymous", parmars);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String response, Call call, Response response2) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(response);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            String msg = serviceInfo.getMsg();
                            listener.onSuccess(msg);
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest request) {
                    listener.onPreExecute();
                    super.onBefore(request);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null)
                        listener.onError(response.toString());
                    else
                        listener.onError(e.getMessage());
                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

}
