/*
 * Fragment that shows a profile header and a paged list of that profile's posts, either for the
 * logged-in user or for another user. onCreate reads the target id and page mode from the
 * arguments and registers for EventBus. onCreateView builds the list, wires the adapter's like,
 * favourite and delete callbacks, and requests the first page. onResume fetches the user, and
 * showInfo fills the header from it. getInfoList pages through posts with a cursor (mLastID), an
 * end flag (mHasMore) and an in-flight guard (isLoading). Tapping the background starts a chain:
 * photo picker, UCrop, image upload, background update, then a fresh user fetch.
 */
package com.talmetra.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.NoticeManager;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ColorInfo;
import com.talmetra.app.module.DeleteInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.module.ServiceInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.InfoListAdapter;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.The6ImageSpan;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;
import com.talmetra.app.widget.TagView;
import com.yalantis.ucrop.UCrop;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {
    /**
     * Request code for PhotoSelectActivity. It is kept apart from 0, which is used for
     * InfoDetailActivity, and from UCrop.REQUEST_CROP, so onActivityResult can tell the three
     * returns apart.
     */
    private static final int REQUEST_PHOTO_SELECT = 10;
    /**
     * Loaded posts, in display order. It stays null until the first page arrives. The list-click
     * handler, the adapter callbacks, the DeleteInfo handler and onActivityResult all index or
     * search it, and each change is pushed back through mAdapter.setDataSource.
     */
    private List<JSONObject> mInfoList = null;
    /**
     * Set true in onPreExecute and false in onSuccess or onError. While it is true, getInfoList
     * returns at once, so the scroll listener firing many times near the bottom cannot start
     * duplicate page requests.
     */
    private boolean isLoading = false;
    /**
     * Becomes false when a page comes back null or empty, which stops the scroll listener from
     * asking for more. Any later non-empty page sets it back to true.
     */
    private boolean mHasMore = true;
    /**
     * Paging cursor: the id of the last loaded post, sent with the next request. Null means the
     * next result is a first page.
     */
    private String mLastID = null;

    private SwipeRefreshLayout vSwipeRefreshLayout;
    private InfoListAdapter mAdapter;
    private ImageView vUserBg;
    private View vHead;
    private TextView vNoInfo;
    /**
     * Id whose profile and posts are shown. It starts from the "id" argument. On the main page it
     * is replaced by the logged-in user's id before every load; on another user's page that id is
     * used only when the argument id is empty.
     */
    private String mUid;
    /**
     * True shows the viewer's own page, with settings, edit, level and background change. False
     * shows another user's page, with back and message buttons. It keeps true when there are no
     * arguments, but a bundle without "isFav" makes it false, since getBoolean defaults to false.
     */
    private boolean mIsMainPage = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens before any view exists, so a User event can reach showInfo early;
        // showInfo checks vHead for that reason. onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The adapter is built here, with no data, so onCreateView can attach its click callback
        // before setting it on the list.
        mAdapter = new InfoListAdapter(getActivity(), null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUid = bundle.getString("id");
            mIsMainPage = bundle.getBoolean("isFav");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // The header is inflated with no parent and added to the list below. It scrolls with the
        // posts, and showInfo finds its children each time it refills it.
        vHead = View.inflate(getActivity(), R.layout.view_user_header, null);
        vNoInfo = (TextView) vHead.findViewById(R.id.no_info);

        ListView vList = (ListView) view.findViewById(R.id.list);
        vSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        // The header takes list position 0, so every post position is one higher than its index in
        // mInfoList.
        vList.addHeaderView(vHead);
        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: tapping list position 3 reads mInfoList index 2; tapping the header
                // gives -1 and is ignored. The bounds check also covers a tap before any page has
                // loaded.
                int index = i - 1;
                if (index >= 0 && mInfoList != null && index < mInfoList.size()) {
                    JSONObject info = mInfoList.get(index);
                    if (info != null) {
                        String type = info.optString("type");
                        if ("feed".equals(type)) {
                            Intent intent = new Intent(mContext, InfoDetailActivity.class);
                            intent.putExtra("id", info.optString("id"));
                            // Request code 0 brings the detail screen's result back to
                            // onActivityResult. There the "info" and "isDelete" extras replace or
                            // remove this post in place.
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            }
        });
        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Prefetches before the real end. With 21 rows (header plus 20 posts), first
                // visible 10 and 6 visible, 10 + 6 = 16 >= 21 - 5, so a load starts.
                // totalItemCount includes the header row.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 5 && mHasMore) {
                    getInfoList();
                }
            }
        });
        mAdapter.setClickCallback(new InfoListAdapter.ClickCallback() {
            @Override
            public void dig(final JSONObject info, final String id, final int status, final int pos) {
                // The status from the adapter is passed through unchanged. The server's answer
                // carries the updated post under "object", which replaces the stale copy.
                NormalManager.instance().dig("feed", id, status, new ContentListener<ServiceInfo>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(ServiceInfo result) {
                        UIUtil.showShortMessage(result.getMsg());
                        JSONObject joObject = (JSONObject) result.getDataResponse();
                        joObject = joObject.optJSONObject("object");
                        // Swaps in the server copy at the same index so counts and state redraw.
                        // This relies on pos being the post's index in mInfoList, not its list
                        // row.
                        mInfoList.remove(pos);
                        mInfoList.add(pos,joObject);
                        mAdapter.setDataSource(mInfoList);
                    }

                    @Override
                    public void onError(String msg) {
                        UIUtil.showShortMessage(msg);
                    }
                });
            }

            @Override
            public void fav(JSONObject info, final String id, final int pos) {
                // Same replace-in-place pattern as the like callback, using the post the favourite
                // request returns.
                NormalManager.instance().favInfo("feed", id, new ContentListener<ServiceInfo>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(ServiceInfo result) {
                        UIUtil.showShortMessage(result.getMsg());
                        JSONObject joObject = (JSONObject) result.getDataResponse();
                        joObject = joObject.optJSONObject("object");
                        mInfoList.remove(pos);
                        mInfoList.add(pos,joObject);
                        mAdapter.setDataSource(mInfoList);
                    }

                    @Override
                    public void onError(String msg) {
                        UIUtil.showShortMessage(msg);
                    }
                });
            }

            @Override
            public void del(JSONObject info, final String id, final int pos) {
                // The delete request is sent only after the user confirms in this dialog. Until
                // then nothing changes.
                final ConfirmDialog dialog = new ConfirmDialog(mContext, "确认要删除该条信息吗？", "删除");
                dialog.setOkBtnClicklistener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NormalManager.instance().delInfo(id, new ContentListener<String>() {

                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onSuccess(String result) {
                                UIUtil.showShortMessage(result);
                                dialog.dismiss();
                                // After the local removal, a DeleteInfo with the same id is posted
                                // so other subscribers can drop the post. This fragment's own
                                // DeleteInfo handler then searches a list that no longer holds the
                                // id.
                                mInfoList.remove(pos);
                                mAdapter.setDataSource(mInfoList);

                                DeleteInfo deleteInfo = new DeleteInfo();
                                deleteInfo.setId(id);
                                EventBus.getDefault().post(deleteInfo);
                            }

                            @Override
                            public void onError(String msg) {
                                UIUtil.showShortMessage(msg);
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
        vList.setAdapter(mAdapter);

        // The first load runs as soon as the views exist. With mLastID still null, its result
        // replaces the list.
        getInfoList();

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the end flag lets the scroll listener page again after a refresh, even
                // if the previous pass had reached the last page.
                mHasMore = true;
                mLastID = null;
                getInfoList();
            }
        });
        return view;
    }

    /**
     * Rebuilds the whole header from a user, or shows the logged-out placeholder when given null.
     * It is called from getUserInfo, from User events and, through getUserInfo, after a background
     * upload. Each call rebinds every click listener and looks the views up again.
     */
    public void showInfo(User user) {
        // Before onCreateView there is no header, so an early User event does nothing.
        if (vHead != null) {
            vUserBg = (ImageView) vHead.findViewById(R.id.user_bg);
            ImageView vAvatar = (ImageView) vHead.findViewById(R.id.avatar);
            TextView vNickname = (TextView) vHead.findViewById(R.id.nickname);
            ImageView vAuth = (ImageView) vHead.findViewById(R.id.anther_type);
            ImageView vLevel = (ImageView) vHead.findViewById(R.id.level_type);
            final ImageView vSetting = (ImageView) vHead.findViewById(R.id.setting);
            ImageView vBack = (ImageView) vHead.findViewById(R.id.back);
            ImageView vEdit = (ImageView) vHead.findViewById(R.id.edit);
            RelativeLayout vLevelLayout = (RelativeLayout) vHead.findViewById(R.id.level_layout);
            ProgressBar vLevelBar = (ProgressBar) vHead.findViewById(R.id.level_bg);
            TextView vLevelDesc = (TextView) vHead.findViewById(R.id.level_desc);
            TextView vLevelUpgrade = (TextView) vHead.findViewById(R.id.upgrade_txt);
            TextView vSendMsg = (TextView) vHead.findViewById(R.id.send_msg);
            vSendMsg.setVisibility(View.GONE);
            TextView vGetTip = (TextView) vHead.findViewById(R.id.get_tip);
            TextView vSendTip = (TextView) vHead.findViewById(R.id.send_tip);
            TextView vCityEdit = (TextView) vHead.findViewById(R.id.city_edit);
            final TagView vTagLayout = (TagView) vHead.findViewById(R.id.tag_layout);
            RelativeLayout vTopicLayout = (RelativeLayout) vHead.findViewById(R.id.topic_layout);
            LinearLayout vTypeTitleLayout = (LinearLayout) vHead.findViewById(R.id.type_title_layout);

            // Gives TagView the width it may use: screen width minus 32dp. Example: a 1080px
            // screen at density 3 gives 1080 - 96 = 984px.
            int w = LCApplication.SCREEN_W - SystemUtil.dip2px(getActivity(), 32);
            vTagLayout.setLayoutWidth(w);

            vSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Login is checked when the user taps, not when the header is bound, so it
                    // follows the current session.
                    User user = ConfigManager.getUser();
                    if (user == null) {
                        startActivity(LoginBeforeActivity.class);
                    } else {
                        startActivity(SystemSettingActivity.class);
                    }
                }
            });

            // Logged-out state: default avatar and background, badges and like tips hidden, and
            // the tapped avatar leads to login. Only the adapter is cleared; mInfoList keeps its
            // posts.
            if (user == null) {
                vAvatar.setImageResource(R.mipmap.ic_default_avatar);
                vNickname.setText("点击登录");
                setCount(0);
                vAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(LoginBeforeActivity.class);
                    }
                });
                vUserBg.setImageResource(R.mipmap.img_default_bg);
                vAuth.setVisibility(View.GONE);
                vLevel.setVisibility(View.GONE);
                vLevelUpgrade.setVisibility(View.INVISIBLE);
                vLevelBar.setProgress(0);
                vGetTip.setVisibility(View.INVISIBLE);
                vSendTip.setVisibility(View.INVISIBLE);
                vCityEdit.setVisibility(View.INVISIBLE);
                vTagLayout.setVisibility(View.INVISIBLE);
                mAdapter.setDataSource(null);
            } else {
                // Raw profile JSON. When it is null, this whole block is skipped and only the
                // page-mode visibility, avatar, nickname and topic block below are updated.
                final JSONObject data = user.getData();
                if (data != null) {
                    String userBg = data.optString("space_bg");
                    ImageLoader.instance().displayImage(vUserBg, userBg);

                    JSONObject joAuth = data.optJSONObject("authentication");
                    if (joAuth != null) {
                        String ico = joAuth.optString("ico");
                        if (!StringUtil.isEmpty(ico)) {
                            vAuth.setVisibility(View.VISIBLE);
                            ImageLoader.instance().displayImage(vAuth, ico);
                        } else {
                            vAuth.setVisibility(View.GONE);
                        }
                    } else {
                        vAuth.setVisibility(View.GONE);
                    }
                    JSONObject joLevel = data.optJSONObject("level");
                    String levelIco = joLevel.optString("level_ico");
                    int levelPercentage = joLevel.optInt("level_percentage");
                    // level_percentage feeds the bar directly, and ProgressBar clamps it to its
                    // own range. A missing key reads as 0.
                    vLevelBar.setProgress(levelPercentage);

                    int levelUpgrade = joLevel.optInt("level_upgrade");
                    String show = "还需要" + levelUpgrade + "个赞升级";
                    // Example: a levelUpgrade of 12 makes "还需要12个赞升级". The first "赞" is at index
                    // 6, so the range 6 to 7 covering that one character is passed to
                    // getMultiColor with the like-icon span.
                    int start = show.indexOf("赞");//开始变颜色的位置
                    ImageSpan imageSpan = new The6ImageSpan(getActivity(), R.mipmap.user_page_dig);
                    SpannableStringBuilder ssb = PublicFunction
                            .getMultiColor(show, start, start + 1, imageSpan);
                    vLevelUpgrade.setText(ssb);

                    if (!StringUtil.isEmpty(levelIco)) {
                        vLevel.setVisibility(View.VISIBLE);
                        ImageLoader.instance().displayImage(vLevel, levelIco);
                    } else {
                        vLevel.setVisibility(View.GONE);
                    }
                    vLevelDesc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), UrlActivity.class);
                            intent.putExtra("url", data.optString("update_desc_url"));
                            startActivity(intent);
                        }
                    });

                    //点赞的tip
                    vGetTip.setVisibility(View.VISIBLE);
                    vSendTip.setVisibility(View.VISIBLE);

                    final String getTipNum;
                    final String getTipRes;
                    final String sendTipNum;
                    final String sendTipRes;

                    // Copied into a final local so the click listeners below keep the page mode as
                    // it was when the header was bound.
                    final boolean isMinePage = mIsMainPage;
                    if (isMinePage) {
                        // Both branches read the same two counts; only the label text differs with
                        // the page mode.
                        getTipNum = data.optString("dig_total_dig_me");
                        getTipRes = getTipNum + " 我收到的赞";
                        sendTipNum = data.optString("dig_total_me_dig");
                        sendTipRes = sendTipNum + " 我赞过的人";
                    } else {
                        getTipNum = data.optString("dig_total_dig_me");
                        getTipRes = getTipNum + " TA收到的赞";
                        sendTipNum = data.optString("dig_total_me_dig");
                        sendTipRes = sendTipNum + " TA赞过的人";
                    }

                    List<ColorInfo> infoList = new ArrayList<ColorInfo>();
                    ColorInfo colorInfo = new ColorInfo();
                    // The first ColorInfo spans just the leading count. For "25 我收到的赞" it covers
                    // indices 0 to 2 in black0 with fontSize 0, and the icon range starts at index
                    // 7.
                    colorInfo.start = 0;
                    colorInfo.end = getTipNum.length();
                    colorInfo.color = ContextCompat
                            .getColor(getActivity(), R.color.black0);
                    colorInfo.fontSize = 0;
                    infoList.add(colorInfo);

                    start = getTipRes.indexOf("赞");//开始变颜色的位置
                    SpannableStringBuilder sbGet = PublicFunction
                            .getMultiColor(getTipRes, start, start + 1, imageSpan, infoList);
                    vGetTip.setText(sbGet);
                    vGetTip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), DigUserListActivity.class);
                            String title;
                            if (isMinePage) {
                                title = "我收到的赞";
                            } else {
                                title = "TA收到的赞";
                            }
                            intent.putExtra("typeName", title);
                            // Both like lists get the shown profile's id. The sent-likes list also
                            // adds "type" "1", which is the only extra that tells the two lists
                            // apart.
                            intent.putExtra("id", mUid);
                            startActivity(intent);
                        }
                    });

                    // The same ColorInfo object and list are reset for the sent-likes label, so
                    // its span covers that label's own count length.
                    infoList.clear();
                    colorInfo.start = 0;
                    colorInfo.end = sendTipNum.length();
                    colorInfo.color = ContextCompat
                            .getColor(getActivity(), R.color.black0);
                    colorInfo.fontSize = 0;
                    infoList.add(colorInfo);
                    start = sendTipRes.indexOf("赞");//开始变颜色的位置
                    SpannableStringBuilder sbSend = PublicFunction
                            .getMultiColor(sendTipRes, start, start + 1,
                                    imageSpan, infoList);
                    vSendTip.setText(sbSend);
                    vSendTip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), DigUserListActivity.class);
                            String title;
                            if (isMinePage) {
                                title = "我赞过的人";
                            } else {
                                title = "TA赞过的人";
                            }
                            intent.putExtra("typeName", title);
                            intent.putExtra("id", mUid);
                            intent.putExtra("type", "1");
                            startActivity(intent);
                        }
                    });

                    vSendMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            User user = ConfigManager.getUser();
                            if (user == null) {
                                startActivity(LoginBeforeActivity.class);
                            } else {
                                // Opens a RongIM private chat, using rong_uid as the target and
                                // the nickname as the title. Login is checked at tap time.
                                String rongID = data.optString("rong_uid");
                                String nickName = data.optString("nickname");
                                Bundle bundle = new Bundle();
                                bundle.putString("uid",data.optString("uid"));
                                bundle.putString("title",nickName);
                                bundle.putString("targetId",rongID);
                                RongIM.getInstance().startPrivateChat(getActivity(), rongID, nickName);
                            }
                        }
                    });

                    vCityEdit.setVisibility(View.VISIBLE);

                    vTagLayout.setVisibility(View.VISIBLE);
                    final LinearLayout vTagMainLayout = (LinearLayout) vHead.findViewById(R.id.tag_main_layout);
                    final TextView vAddTag = (TextView) vHead.findViewById(R.id.add_tag);
                    JSONArray jaTag = data.optJSONArray("tags");
                    List<BaseInfo<JSONObject>> dataList = new ArrayList<BaseInfo<JSONObject>>();
                    // With no tags, the section shows only on the main page. With tags, TagView
                    // receives every non-null tag, keyed by its "id", and all of them are marked
                    // selected.
                    if (jaTag == null || jaTag.length() == 0) {
                        if (mIsMainPage) {
                            vTagMainLayout.setVisibility(View.VISIBLE);
                        } else {
                            vTagMainLayout.setVisibility(View.GONE);
                        }
                        vAddTag.setVisibility(View.VISIBLE);
                    } else {
                        vTagMainLayout.setVisibility(View.VISIBLE);
                        if (mIsMainPage) {
                            vAddTag.setVisibility(View.VISIBLE);
                        } else {
                            vAddTag.setVisibility(View.GONE);
                        }
                        vAddTag.setVisibility(View.GONE);
                        vTagLayout.setShowType(0);
                        for (int i = 0; i < jaTag.length(); i++) {
                            JSONObject tag = jaTag.optJSONObject(i);
                            if (tag != null) {
                                BaseInfo<JSONObject> baseInfo = new BaseInfo<JSONObject>(tag.optString("id"), tag);
                                dataList.add(baseInfo);
                            }
                        }
                        vTagLayout.setDataSource(dataList);
                        vTagLayout.setSelectedData(dataList);
                    }
                    // A separate copy of the tag list, captured by the city, add-tag and edit
                    // listeners. They hand it to the next screen through LCApplication.mHashMap
                    // under "list", not through intent extras.
                    final List<BaseInfo<JSONObject>> selectData = new ArrayList<BaseInfo<JSONObject>>(dataList);

                    if (mIsMainPage) {
                        // On the viewer's own page, the profile address also becomes the app's
                        // current city each time the header is filled, with the label showing the
                        // address plus an edit suffix.
                        vCityEdit.setText(data.optString("address") + " | 编辑");
                        CityInfo cityInfo = new CityInfo();
                        cityInfo.nameCn = data.optString("address");
                        cityInfo.id = data.optString("city_id");
                        ConfigManager.saveCurCity(cityInfo);
                    }
                    vCityEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), TagsActivity.class);
                            // TagsActivity reads its preselected tags from the shared map. The
                            // extras only supply its two title fragments.
                            LCApplication.mHashMap.put("list", selectData);
                            intent.putExtra("type", "小伙伴可以在");
                            intent.putExtra("typeName", "找到你");
                            startActivity(intent);
                        }
                    });
                    vAddTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), TagsActivity.class);
                            LCApplication.mHashMap.put("list", selectData);
                            intent.putExtra("type", "小伙伴可以在");
                            intent.putExtra("typeName", "找到你");
                            startActivity(intent);
                        }
                    });

                    vEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            User user = ConfigManager.getUser();
                            if (user == null) {
                                startActivity(LoginBeforeActivity.class);
                            } else {
                                LCApplication.mHashMap.put("list", selectData);
                                startActivity(EditInfoActivity.class);
                            }
                        }
                    });
                }

                // Visibility is switched by page mode here, even when data is null. The own page
                // gets settings, edit, level and city; another user's page gets back and message.
                if (mIsMainPage) {
                    vBack.setVisibility(View.GONE);
                    vSendMsg.setVisibility(View.GONE);
                    vLevelLayout.setVisibility(View.VISIBLE);
                    vSetting.setVisibility(View.VISIBLE);
                    vEdit.setVisibility(View.VISIBLE);
                    vCityEdit.setVisibility(View.VISIBLE);
                    // Only the own page can change its background. The chosen photo comes back
                    // under REQUEST_PHOTO_SELECT, and onActivityResult continues the
                    // crop-and-upload chain.
                    vUserBg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), PhotoSelectActivity.class);
                            intent.putExtra("type",true);
                            startActivityForResult(intent,REQUEST_PHOTO_SELECT);
                        }
                    });
                } else {
                    vBack.setVisibility(View.VISIBLE);
                    vSendMsg.setVisibility(View.VISIBLE);
                    vLevelLayout.setVisibility(View.GONE);
                    vSetting.setVisibility(View.GONE);
                    vEdit.setVisibility(View.GONE);
                    vCityEdit.setVisibility(View.GONE);
                    vBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getActivity().finish();
                        }
                    });
                }

                final String avatar = user.getAvatar();
                ImageLoader.instance().displayRoundedImage(vAvatar, avatar);
                vNickname.setText(user.getNickname());
                int num = user.getUnReadMsgNum();
                setCount(num);
                vAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), PicShowActivity.class);
                        List<String> mPicUrls = new ArrayList<String>();
                        mPicUrls.add(avatar);
                        // PicShowActivity takes its pictures and start index from the shared map.
                        // Here it is a one-item list holding the avatar, shown at index 0.
                        LCApplication.mHashMap.put("list", mPicUrls);
                        LCApplication.mHashMap.put("index", 0);
                        startActivity(intent);
                    }
                });

                LinearLayout vTypeLayout = (LinearLayout)vHead.findViewById(R.id.type_layout);
                vTopicLayout.setVisibility(View.VISIBLE);
                vTypeTitleLayout.setVisibility(View.VISIBLE);
                TextView vTypeTitle = (TextView) vHead.findViewById(R.id.type_title);
                ImageView vTopicAvatar = (ImageView) vHead.findViewById(R.id.topic_avatar);
                TextView vTopicName = (TextView)vHead.findViewById(R.id.topic_name);
                TextView vTopicDesc = (TextView)vHead.findViewById(R.id.topic_desc);
                TextView vTopicCity = (TextView)vHead.findViewById(R.id.topic_city);

                // A bound find entry wins over a bound column. When data is null, both are null
                // and the topic row is hidden.
                JSONObject joFind = data != null ? data.optJSONObject("bind_find") : null;
                JSONObject joColumn = data != null ? data.optJSONObject("bind_column") : null;
                if (joFind != null) {
                    ImageLoader.instance().displayImage(vTopicAvatar, joFind.optString("thumb"));
                    vTopicName.setText(joFind.optString("title"));
                    vTopicDesc.setText(joFind.optString("open_desc"));
                    vTopicCity.setText(joFind.optString("visible_address"));
                    final String id = joFind.optString("id");
                    vTypeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), FindDetailActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }
                    });
                } else if (joColumn != null) {
                    ImageLoader.instance().displayImage(vTopicAvatar, joColumn.optString("thumb"));
                    vTopicName.setText(joColumn.optString("name"));
                    vTopicDesc.setText(joColumn.optString("desc"));
                    // Columns carry no city, so the city text is hidden for them. The find branch
                    // opens FindDetailActivity by id; the column branch opens its url.
                    vTopicCity.setVisibility(View.GONE);
                    final String url = joColumn.optString("url");
                    vTypeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), UrlActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    });
                } else {
                    if (joFind == null && joColumn == null) {
                        vTypeLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Loads one page of the shown user's posts, unless a request is already in flight. The uid is
     * resolved first: the main page always uses the logged-in id (or null when logged out);
     * another user's page keeps its argument id and falls back to the logged-in id only when that
     * is empty. With no uid, no request is sent.
     */
    private void getInfoList() {
        if (!isLoading) {
            if (mIsMainPage) {
                User user = ConfigManager.getUser();
                if (user != null) {
                    mUid = user.getId();
                } else {
                    mUid = null;
                }
            } else {
                if (StringUtil.isEmpty(mUid)) {
                    User user = ConfigManager.getUser();
                    if (user != null) {
                        mUid = user.getId();
                    }
                }
            }
            if (!StringUtil.isEmpty(mUid)) {
                final String requestCursor = mLastID;
                // The second argument is always null here; mLastID is the paging cursor. Its value
                // is captured in requestCursor so the reply is judged by the cursor it was sent
                // with, even if a refresh clears mLastID meanwhile.
                NoticeManager.instance().getInfoList(mUid, null, mLastID, new ContentListener<ResultInfo<JSONObject>>() {
                    private Dialog vLoadingDialog = null;
                    @Override
                    public void onPreExecute() {
                        // The blocking loading dialog appears only while the list is empty. Later
                        // pages and refreshes rely on the swipe spinner alone.
                        if (mInfoList == null || mInfoList.size() == 0) {
                            vLoadingDialog = DialogUtil.createLoadingDialog(getActivity());
                        }
                        isLoading = true;
                    }

                    @Override
                    public void onSuccess(ResultInfo<JSONObject> result) {
                        isLoading = false;
                        if (result != null) {
                            List<JSONObject> infoList = result.getInfoList();
                            // A null or empty page marks the end of the data, which stops
                            // scroll-triggered loads.
                            if (infoList == null || infoList.size() == 0) {
                                mHasMore = false;
                            } else {
                                mHasMore = true;
                            }
                            // A null requestCursor, the cursor the request was sent with, means a
                            // first page or a refresh, so the result replaces the list. Otherwise the
                            // page is appended. The onRefresh and CityInfo handlers reset mLastID to
                            // null to force a replace.
                            if (requestCursor == null) {
                                // A replace can set mInfoList to null when the page itself is
                                // null. The empty branch below then shows the no-posts text.
                                mInfoList = infoList;
                            } else {
                                if (mInfoList == null) {
                                    mInfoList = new ArrayList<JSONObject>();
                                }
                                if (infoList != null) {
                                    mInfoList.addAll(infoList);
                                }
                            }
                            if (mInfoList != null && mInfoList.size() > 0) {
                                mAdapter.setDataSource(mInfoList);
                                JSONObject lastInfo = mInfoList.get(mInfoList.size() - 1);
                                // The next cursor is the id of the last loaded post. Example: if
                                // the list ends with a post whose id is "105", the next request
                                // sends "105".
                                mLastID = lastInfo.optString("id");
                                vNoInfo.setVisibility(View.GONE);
                            } else {
                                // The adapter gets the empty or null list, and the no-posts text
                                // in the header becomes visible.
                                mAdapter.setDataSource(mInfoList);
                                vNoInfo.setVisibility(View.VISIBLE);
                            }
                        }
                        // The spinner and the dialog are cleared on both success and error, so
                        // neither stays on screen after a reply.
                        vSwipeRefreshLayout.setRefreshing(false);
                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // On error the list, cursor and end flag stay as they were, so the next
                        // scroll near the bottom retries the same page.
                        isLoading = false;
                        vSwipeRefreshLayout.setRefreshing(false);
                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    int i = 0;

    private void setCount(int num) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(User user) {
        showInfo(user);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteInfo info) {
        if (info != null && mInfoList != null) {
            final String delId = info.getId();
            for (int i = 0; i < mInfoList.size(); i++) {
                JSONObject jo = mInfoList.get(i);
                if (jo == null) {
                    return;
                }
                String id = jo.optString("id");
                if (id.equals(delId)) {
                    mInfoList.remove(i);
                    mAdapter.setDataSource(mInfoList);
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        getUserInfo();
        super.onResume();
    }

    /**
     * Resolves the uid by the same rules as getInfoList. With no uid it shows the logged-out
     * header; otherwise it fetches the user and passes the result to showInfo. On error the header
     * is left as it was.
     */
    private void getUserInfo(){
        if (mIsMainPage) {
            User user = ConfigManager.getUser();
            if (user != null) {
                mUid = user.getId();
            } else {
                mUid = null;
            }
        } else {
            if (StringUtil.isEmpty(mUid)) {
                User user = ConfigManager.getUser();
                if (user != null) {
                    mUid = user.getId();
                }
            }
        }
        if (StringUtil.isEmpty(mUid)) {
            showInfo(null);
        } else {
            UserManager.instance()
                    .getUserInfo(mUid, new ContentListener<User>() {

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onError(String msg) {

                        }

                        @Override
                        public void onSuccess(User result) {
                            showInfo(result);
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are handled. A cancelled picker, detail screen or crop leaves
        // everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            List<String> photos;
            JSONObject info;
            boolean isDelete;
            switch (requestCode) {
                case REQUEST_PHOTO_SELECT:
                    photos = null;
                    // PhotoSelectActivity hands its selection back through the shared map under
                    // "SelectPhotos". The entry is removed once read so a later return cannot
                    // reuse it, and only the first photo is cropped.
                    if (LCApplication.mHashMap.containsKey("SelectPhotos")) {
                        photos = (List<String>) LCApplication.mHashMap.get("SelectPhotos");
                        LCApplication.mHashMap.remove("SelectPhotos");
                    }
                    if (photos != null && photos.size() > 0) {
                        String localPath = photos.get(0);
                        if (!StringUtil.isEmpty(localPath)) {
                            startPhotoZoom(localPath);
                        }
                    }
                    break;
                case 0:
                    // The return from InfoDetailActivity carries the post as a JSON string. The
                    // first post with the same id is removed when "isDelete" is true, or else
                    // replaced in place. A JSONException is printed and leaves the list as is.
                    if (mInfoList != null && mInfoList.size() != 0) {
                        isDelete = data.getBooleanExtra("isDelete", false);
                        String strInfo = data.getStringExtra("info");
                        try {
                            info = new JSONObject(strInfo);
                            String id = info.optString("id");
                            for (int i = 0; i < mInfoList.size(); i++) {
                                JSONObject jo = mInfoList.get(i);
                                if (jo != null) {
                                    if (id.equals(jo.optString("id"))) {
                                        if (isDelete) {
                                            mInfoList.remove(i);
                                        } else {
                                            mInfoList.remove(i);
                                            mInfoList.add(i, info);
                                        }
                                        mAdapter.setDataSource(mInfoList);
                                        return;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // The crop output is the file Uri set in startPhotoZoom. Its path is handed on
                    // for upload.
                    final Uri resultUri = UCrop.getOutput(data);
                    setPicToView(resultUri);
                    break;
                case UCrop.RESULT_ERROR:
                    final Throwable cropError = UCrop.getError(data);
                    break;
                default:
                    break;
            }
        }
    }

    public void startPhotoZoom(String fileName) {
        File file = new File(fileName);
        Uri sourceUri;
        // The crop always writes to the same file in the app cache directory, so each new crop
        // overwrites the last.
        Uri mDestinationUri = Uri.fromFile(new File(getActivity().getCacheDir(), "SampleCropImage.jpeg"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sourceUri = FileProvider.getUriForFile(getActivity(), "com.talmetra.app.fileProvider", file);//通过FileProvider创建一个content类型的Uri
        } else {
            sourceUri = Uri.fromFile(file);
        }
        // Locks the crop to a 1080:480 (9:4) frame and caps the output at 1080×480 pixels, the
        // shape used for the profile background.
        startActivityForResult(UCrop.of(sourceUri, mDestinationUri)
                .withAspectRatio(1080, 480)
                .withMaxResultSize(1080, 480)
                .getIntent(getActivity()), UCrop.REQUEST_CROP);
    }

    private void setPicToView(Uri imageUri) {
        // getPath works here because the crop output is a file Uri, not a content Uri.
        String fileName = imageUri.getPath();
        uploadImages(fileName);
    }

    private void uploadImages(String filePath) {
        List<File> fileList = new ArrayList<File>();
        File file = new File(filePath);
        if (file.exists()) {
            // The cropped file is first compressed to a local copy by zoomPhoto2Local. That copy,
            // not the crop output, goes into the upload list.
            String localPath = PublicFunction.zoomPhoto2Local(filePath);
            if (!StringUtil.isEmpty(localPath)) {
                file = new File(localPath);
                fileList.add(file);
            }
            NormalManager.instance().uploadImage(fileList, new ContentListener<JSONObject>() {
                @Override
                public void onPreExecute() {
                    // Uses the vLoadingDialog field declared below. Both callbacks dismiss it.
                    vLoadingDialog = DialogUtil.createLoadingDialog(getActivity());
                }

                @Override
                public void onSuccess(JSONObject result) {
                    // The server path of the uploaded image is read from the "liaochengimg0" key.
                    // uploadUserBg does nothing when that path is empty.
                    String path = result.optString("liaochengimg0");
                    uploadUserBg(path);
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(String msg) {
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Loading dialog shared by the background-upload callbacks. It is separate from the dialog
     * held inside getInfoList's listener.
     */
    private Dialog vLoadingDialog = null;
    private void uploadUserBg(String filePath) {
        if (!StringUtil.isEmpty(filePath)) {
            NormalManager.instance().uploadUserBg(filePath, new ContentListener<String>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onSuccess(String result) {
                    if (!StringUtil.isEmpty(result)) {
                        UIUtil.showShortMessage(result);
                    }
                    // The user is fetched again so the header picks up the new background through
                    // showInfo.
                    getUserInfo();
                }

                @Override
                public void onError(String msg) {
                    UIUtil.showShortMessage(msg);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CityInfo event) {
        mHasMore = true;
        mLastID = null;
        getInfoList();
    }
}
