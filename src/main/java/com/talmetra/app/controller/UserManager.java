/*
 * Sends the app's account, profile, feedback, tip, report and chat-user lookups to fixed server
 * paths and hands each outcome to a ContentListener. Each request method first asks NetworkManager
 * whether data is up; if not, it calls listener.onNetWorkError and sends nothing. Otherwise it
 * fills a HashMap of form fields, wraps it in a POST RequestManager for one path, attaches a
 * StringCallback and then calls request(). The callback calls onPreExecute when the request starts
 * and parses the body with BaseManager.parserCallBackSting, which decides between onSuccess and
 * onError. The only shared state is the lazily created singleton.
 */
package com.talmetra.app.controller;

import cn.yohoutils.StringUtil;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.talmetra.app.module.ServiceInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.request.RequestManager;
import com.talmetra.app.request.RequestType;
import com.talmetra.app.utils.NetworkManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class UserManager {

	/**
	 * Single shared instance, null until instance() is first called; the class has no other
	 * fields, so every call on it is independent.
	 */
	private static UserManager instance;

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static UserManager instance() {
		if (instance == null) {
			instance = new UserManager();
		}

		return instance;
	}
	
	/**
	 * 获取验证码
	 * 
	 * @param type
	 * @param mobile
	 */
	public void getAuthCode(int type,String code,String mobile,
			final ContentListener<String> listener) {
		// When data is down the listener gets onNetWorkError straight away, on the calling thread,
		// and never gets onPreExecute, so callers must handle both entry paths.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			// Concatenating with an empty string turns the int into its decimal text, e.g. type 2
			// becomes "2".
			parmars.put("type", type + "");
			// Values go in exactly as passed; HashMap accepts a null value, so a null code is
			// stored under its key rather than being skipped.
			parmars.put("code", code);
			parmars.put("mobile", mobile);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "passport/getMobileCode", parmars);
			// The callback is attached before request() is called, so it is in place when the
			// request starts and its onBefore hook can fire.
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					// A null parse result is reported as the fixed text "Response null"; otherwise
					// the server's success flag picks the branch, and the server message is the
					// payload in both cases.
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						listener.onSuccess(result.getMsg());
					} else {
						listener.onError(result.getMsg());
					}
				}
				
				@Override
				public void onBefore(BaseRequest request) {
					// The listener is told first, before the callback's default onBefore handling
					// runs.
					listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					// With an HTTP response present, the listener gets response.toString() (the
					// response summary, not its body); without one it gets the exception message,
					// which can itself be null. Unlike the other methods, this handler does not
					// pass on to super.onError.
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
				}
			});
			requestManager.request();
		} else {
			// No request object is built on this path.
			listener.onNetWorkError();
		}
	}
	
	
	/**
	 * 注册
	 * 
	 * @param mobile
	 * @param authCode 
	 * @param nickname
	 * @param pwd
	 */
	public void register(String code,final String mobile,String authCode,String nickname,String pwd,
			final ContentListener<User> listener) {
		// Registration posts five fields to passport/register; the verification code goes under
		// the key "verificaCode", not "authCode".
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("code", code);
			parmars.put("mobile", mobile);
			parmars.put("nickname", nickname);
			parmars.put("verificaCode", authCode);
			parmars.put("password", pwd);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "passport/register", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						// The cast expects the data field to be a JSON object; when it is absent,
						// user stays null and onSuccess is still called with null, so listeners
						// must accept a null User on success.
						JSONObject data = (JSONObject) result.getDataResponse();
						User user = null;
						if(data != null){
							user = new User(data);
						}
						listener.onSuccess(user);
					} else {
						listener.onError(result.getMsg());
					}
				}
				
				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					// The listener is notified before the base class handles the error.
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}
	
	
	
	
	
	/**
	 * 验证验证码
	 * 
	 * @param mobile
	 * @param authCode 
	 */
	public void checkAuthCode(String code,final String mobile,String authCode,
			final ContentListener<String> listener) {
		// Asks the server to confirm a mobile verification code; on success the listener receives
		// only the server message, no data.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("code", code);
			parmars.put("mobile", mobile);
			parmars.put("verificaCode", authCode);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "passport/validMobileCode", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						listener.onSuccess(result.getMsg());
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}

			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	


	
	/**
	 * Sends the mobile number, verification code and password to passport/perfect; the result is
	 * the server message, delivered to onSuccess or onError by the server's success flag.
	 */
	public void bindMobile(String code,
			final String mobile, String authCode, String pwd,
			final ContentListener<String> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("code", code);
			parmars.put("mobile", mobile);
			parmars.put("verificaCode", authCode);
			parmars.put("password", pwd);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "passport/perfect", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						listener.onSuccess(result.getMsg());
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}

			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void login(String code,String mobile, String pwd,final ContentListener<User> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("code", code);
			// The mobile number is posted under the key "account", whereas the other methods send
			// it as "mobile".
			parmars.put("account", mobile);
			parmars.put("password", pwd);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "passport/login", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						// Same parsing as register: a JSON data object becomes a User, and a
						// missing one yields onSuccess(null).
						JSONObject data = (JSONObject) result.getDataResponse();
						User user = null;
						if(data != null){
							user = new User(data);
						}
						listener.onSuccess(user);
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
						// An HTTP response is described by its toString(); otherwise the
						// exception's message is passed on.
						if (response != null) {
							listener.onError(response.toString());
						} else {
							listener.onError(e.getMessage());
						}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}
	
	/**
	 * Posts the five third-party login values as given under keys of the same names to
	 * passport/associateLogin, and builds a User from the reply the same way login does.
	 */
	public void thirdLogin(String type,String token,String uid,String openid,String tokenExpire,final ContentListener<User> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("type", type);
			parmars.put("token", token);
			parmars.put("uid", uid);
			parmars.put("openid", openid);
			parmars.put("tokenExpire", tokenExpire);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "passport/associateLogin", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						// The User is built only when data is present; otherwise the listener gets
						// null on success.
						JSONObject data = (JSONObject) result.getDataResponse();
						User user = null;
						if(data != null){
							user = new User(data);
						}
						listener.onSuccess(user);
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}

			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	

	/**
	 * 找回密码
	 * 
	 * @param mobile
	 * @param authCode
	 * @param pwd
	 */
	public void findPwd(String code,String mobile, String authCode,String pwd,
			final ContentListener<String> listener) {
		// Resets a password with a verification code through passport/resetpassword; resetPassword
		// below uses a different path and takes the old password instead.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("code", code);
			parmars.put("mobile", mobile);
			parmars.put("verificaCode", authCode);
			// The new password is posted under "password", alongside the mobile number and the
			// code under "verificaCode".
			parmars.put("password", pwd);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "passport/resetpassword", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						listener.onSuccess(result.getMsg());
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 获取用户的消息信息
	 * 
	 * @param uid
	 */
	public void getMsgInfo(String uid,
			final ContentListener<JSONObject> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			// Only the uid is sent.
			parmars.put("uid", uid);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/getInfo", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						// The data object is passed through unparsed, and it may be null when the
						// reply carries no data.
						JSONObject data = (JSONObject) result.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
				listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
				super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}
	
	
	
	
	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 * 			查询用户的id
	 */
	public void getUserInfo(String uid,
			final ContentListener<User> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			// The looked-up user's id is posted under "to_uid", not "uid".
			parmars.put("to_uid", uid);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/personalCenter", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						// Parsed into a User only when data is present; a reply without data gives
						// onSuccess(null).
						JSONObject data = (JSONObject) result.getDataResponse();
						User user = null;
						if(data != null){
							user = new User(data);
						}
						listener.onSuccess(user);
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
				listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 用户点亮/取消点亮
	 * 
	 * @param uid
	 */
	public void digUser(String uid, final ContentListener<String> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			// Only the uid is sent, with no flag for which way to switch, so the server's message
			// is all the caller learns about the outcome.
			parmars.put("uid", uid);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/diguser", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						listener.onSuccess(result.getMsg());
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
				listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
				super.onError(call, response, e);
				}
				
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 修改用户個人信息，空的字段不提交
	 * 
	 * @param nickname
	 * @param sex
	 * @param address
	 * @param birth
	 * @param desc
	 * @param wechat
	 * @param mail
	 */
	public void updateUserInfo(String nickname, String sex, String address,
			String birth, String desc, String wechat, String mail,
			final ContentListener<String> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			// Each field is added only when StringUtil.isEmpty reports it non-empty. Example:
			// nickname "Ann" with every other argument empty posts just {nickname=Ann}; if all
			// seven are empty, an empty map is posted.
			if (!StringUtil.isEmpty(nickname)) {
				parmars.put("nickname", nickname);
			}
			if (!StringUtil.isEmpty(address)) {
				parmars.put("address", address);
			}
			if (!StringUtil.isEmpty(sex)) {
				parmars.put("sex", sex);
			}
			if (!StringUtil.isEmpty(birth)) {
				parmars.put("birth", birth);
			}
			if (!StringUtil.isEmpty(desc)) {
				parmars.put("desc", desc);
			}
			if (!StringUtil.isEmpty(wechat)) {
				parmars.put("wechat", wechat);
			}
			if (!StringUtil.isEmpty(mail)) {
				// The mail argument is posted under the key "email".
				parmars.put("email", mail);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/update", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						listener.onSuccess(result.getMsg());
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
				listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
				super.onError(call, response, e);
				}
				
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param oldpwd
	 * @param newPwd
	 */
	public void resetPassword(String oldpwd, String newPwd,
			final ContentListener<String> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			// Only the two passwords are in the map; no user id or verification code is sent with
			// this request.
			parmars.put("oldpwd", oldpwd);
			parmars.put("newpwd", newPwd);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/resetpassword", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						listener.onSuccess(result.getMsg());
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
				listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
				super.onError(call, response, e);
				}
				
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 反馈信息
	 * 
	 * @param content
	 */
	public void feedback(String content,
			final ContentListener<String> listener) {
		// Delegates with no extra fields, so only the content, when non-empty, is posted.
		feedback(content,null,listener);
	}

	/**
	 * 反馈信息
	 * 
	 * @param content
	 * @param joData
	 *            附加参数，逐项加入请求参数
	 * @param listener
	 */
	public void feedback(String content, JSONObject joData,
			final ContentListener<String> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			// Empty content is left out of the map instead of being sent as an empty value.
			if(!StringUtil.isEmpty(content)){
				parmars.put("content", content);
			}
			// Every key of joData is copied into the form fields after content, so a "content" key
			// in joData replaces the content argument. Example: content "hi" with
			// {"content":"x","page":3} posts content=x and page=3.
			if (joData != null) {
				Iterator<?> it = joData.keys();
				while (it.hasNext()) {
					String key = (String) it.next().toString();
					// optString turns any value type into text, e.g. the number 3 becomes "3" and
					// a nested object becomes its JSON text.
					String value = joData.optString(key);
					parmars.put(key, value);
				}
			}
			
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "common/feedback", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						listener.onSuccess(result.getMsg());
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
				listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}

			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 提交爆料，可传图片；
	 * 
	 * @param id
	 * @param content
	 * @param imgList
	 * @param listener
	 */
	public void tipsAdd(String id, String content, List<String> imgList,
			final ContentListener<String> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			// Content and tip id are stored without any empty check, unlike updateUserInfo and
			// feedback.
			parmars.put("content", content);
			parmars.put("tip_id", id);
			// The size check guarantees the buffer is non-empty, which the substring(1) below
			// depends on; a null or empty list leaves out the "images" key entirely.
			if (imgList != null && imgList.size() > 0) {
				// 图片以逗号分隔拼接
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < imgList.size(); i++) {
					// Each path is prefixed with a comma, e.g. ["a.jpg","b.jpg"] builds
					// ",a.jpg,b.jpg".
					sb.append(",").append(imgList.get(i));
				}
				// Dropping the first character removes the leading comma, giving "a.jpg,b.jpg".
				String imageStr = sb.toString().substring(1);
				parmars.put("images", imageStr);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/tipAdd", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						listener.onSuccess(result.getMsg());
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 举报的接口
	 * 
	 * @param type
	 * @param oid
	 * @param commentID
	 * @param content
	 */

	public void report(String type, String oid, String commentID,
			String content, final ContentListener<String> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			// All four fields are stored as passed, with the comment id under "comment_id".
			parmars.put("type", type);
			parmars.put("oid", oid);
			parmars.put("comment_id", commentID);
			parmars.put("content", content);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/report", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						listener.onSuccess(result.getMsg());
					} else {
						listener.onError(result.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}

			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}
	
	/**
	 * 提交code
	 * 
	 * @param code
	 * @param listener
	 */
	public void useCode(String code, final ContentListener<String> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			// The code is the only field posted to userinfo/usecode; the result is the server
			// message.
			parmars.put("code", code);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/usecode", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						listener.onSuccess(result.getMsg());
					} else {
						listener.onError(result.getMsg());
					}
				}
				
				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}
				
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
				
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 根据融云的uid，获取本地服务器的user信息
	 * 
	 * @param uid
	 * @param listener
	 */
	public void getUserInfoByRCUid(String uid, final ContentListener<JSONObject> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			// An empty uid is left out, so the request is then posted with no fields at all.
			if(!StringUtil.isEmpty(uid)){
				parmars.put("rong_uid", uid);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "im/getUserinfoByRongId", parmars);
			requestManager.setRequestListener(new StringCallback() {
				
				@Override
				public void onSuccess(String s, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(s);
					if (result == null) {
						listener
								.onError("Response null");
					} else if (result.isSuccess()) {
						// The raw data object is passed on without conversion to a User; it may be
						// null when the reply carries no data.
						JSONObject data = (JSONObject) result.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(result.getMsg());
					}
				}
				
				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}
			
				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}

			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}
	
	
	
}
