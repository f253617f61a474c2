/*
 * Shows the signed-in user's messages as a paged list of JSON objects fetched through
 * NormalManager, loading the next page when scrolling nears the bottom. Tapping an item opens a
 * detail screen chosen by its "type", marks it read locally and then on the server; a long press
 * deletes it after confirmation. The header actions mark everything read or clear everything,
 * changing the local list at once rather than waiting for the server's answer. mInfoList,
 * mCurPage, mTotalPage and isLoading are shared by the listeners, the load callback and the
 * adapter, and init() relies on findViews() having filled vList first.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.module.ServiceInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller that wires the header actions, list gestures and paging to the server
 * requests, and keeps the adapter's data in step with mInfoList after every local change.
 */
public class MsgListActivity extends BaseActivity {

    private ImageView vBack;
    private TextView vSysNum;
    private TextView vSetRead;
    private TextView vClear;
    private LinearLayout vSysMsgLayout;
    private ListView vList = null;
    private MsgListAdapter mAdapter;
    /**
     * Stays null until the first page arrives; it is replaced by page 1, appended to by later
     * pages, and set back to null by clear-all, so every reader checks for null first.
     */
    private List<JSONObject> mInfoList = null;
    /**
     * Number of the next page to request; it starts at 1 and goes up by one only after a
     * successful response with a non-null result.
     */
    private int mCurPage = 1;
    /**
     * Total page count reported by the latest response; paging continues while mCurPage <=
     * mTotalPage, so with 3 pages, requests go out for pages 1, 2 and 3, mCurPage becomes 4 and
     * scrolling stops loading.
     */
    private int mTotalPage = 1;
    private LinearLayout vBlankLayout = null;

    public MsgListActivity() {
        super(R.layout.activity_msglist, false, false);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
        vSysMsgLayout = (LinearLayout) findView(R.id.sys_msg_layout);
        vSysNum = (TextView) findView(R.id.msg_num);
        vSetRead = (TextView) findView(R.id.read_all);
        vClear = (TextView) findView(R.id.del_all);
        vList = (ListView) findView(R.id.list);
        vBlankLayout = (LinearLayout) findView(R.id.blank_layout);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vSysMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(SystemMsgListActivity.class);
            }
        });

        vClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog("清除所有消息？");
            }
        });


        // Sends the mark-all-read request without waiting for it, then clears "is_new" on every
        // loaded item so the highlight disappears at once; the new list holds the same JSON
        // objects in the same order.
        vSetRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readAll();
                if (mInfoList != null) {
                    List<JSONObject> list = new ArrayList<JSONObject>();
                    for (int i = 0; i < mInfoList.size(); i++) {
                        JSONObject jo = mInfoList.get(i);
                        try {
                            jo.put("is_new", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(jo);
                    }
                    mInfoList = list;
                    mAdapter.setDataSource(mInfoList);
                }
            }
        });

        // Bounds check protects against positions that no longer exist, for example after
        // clear-all has set the list to null. A non-empty "jump_error" is shown instead of opening
        // anything, and an unknown type returns before the item is marked read.
        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mInfoList != null && mInfoList.size() > position) {
                    JSONObject jo = mInfoList.get(position);
                    if (jo != null) {
                        Intent intent = new Intent();
                        String type = jo.optString("type");

                        String jump_err = jo.optString("jump_error");
                        if (!StringUtil.isEmpty(jump_err)) {
                            UIUtil.showShortMessage(jump_err);
                            return;
                        }

                        if ("observation".equals(type)) {
                            intent.setClass(getApplicationContext(), ObservedDetailActivity.class);
                        } else if ("research".equals(type)) {
                            intent.setClass(getApplicationContext(), ResearchDetailActivity.class);
                        } else if ("find".equals(type)) {
                            intent.setClass(getApplicationContext(), FindDetailActivity.class);
                        } else if ("notice".equals(type) || "notice_house".equals(type) ||
                                "notice_secondhand".equals(type) || "notice_recruit".equals(type)) {
                            intent.setClass(getApplicationContext(), NoticeDetailActivity.class);
                        } else if ("tip".equals(type)) {
                            intent.setClass(getApplicationContext(), TipsDetailActivity.class);
                        } else if ("ad".equals(type) || "news".equals(type)) {
                            intent.setClass(getApplicationContext(), GenericDetailActivity.class);
                        } else if ("notice_anonymous".equals(type)) {
                            intent.setClass(getApplicationContext(), HoleDetailActivity.class);
                        } else if ("meal".equals(type)) {  // 订餐
                            intent.setClass(getApplicationContext(), FoodDetailActivity.class);
                        } else if ("feed".equals(type)) {  // 资讯
                            intent.setClass(getApplicationContext(), InfoDetailActivity.class);
                        } else {
                            return;
                        }
                        // Every detail screen receives the item's "article_id" under the same "id"
                        // extra.
                        intent.putExtra("id", jo.optString("article_id"));
                        startActivity(intent);

                        // Mark read locally first so the row loses its highlight when the adapter
                        // refreshes; the object is removed and re-inserted at the same index,
                        // keeping the order unchanged.
                        try {
                            jo.putOpt("is_new", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mInfoList.remove(position);
                        mInfoList.add(position, jo);
                        mAdapter.setDataSource(mInfoList);

                        // The server is told afterwards; its callbacks are empty, so a failure
                        // leaves the local read state as it is.
                        setMsgRead(jo.optString("message_id"));
                    }
                }
            }
        });

        // Returns true even when the position is out of range, which consumes the gesture so no
        // normal click follows; it returns false only when the stored item is null.
        vList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (mInfoList != null && mInfoList.size() > position) {
                    final JSONObject jo = mInfoList.get(position);
                    if (jo == null) {
                        return false;
                    }
                    final ConfirmDialog dialog = new ConfirmDialog(MsgListActivity.this, "确认删除此消息?");
                    dialog.setOkBtnClicklistener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete request is sent, and the row at the position captured at
                            // long-press time is removed locally without waiting for the server's
                            // reply.
                            delMsg(jo.optString("message_id"));
                            mInfoList.remove(position);
                            mAdapter.setDataSource(mInfoList);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                return true;
            }
        });

        vList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Starts a load once the last visible row is within five rows of the end: with 20
            // rows, first visible 10 and 6 visible, 16 >= 15 triggers getMsgList(). Because this
            // fires on every scroll event, the isLoading check inside getMsgList() stops repeated
            // requests.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                    if (mCurPage <= mTotalPage)
                        getMsgList();
                }
            }
        });
    }

    /**
     * Builds a custom dialog from view_web_alert through DialogUtil and takes the shown Dialog
     * back from it so the buttons can dismiss it.
     */
    private void showConfirmDialog(String msg) {
        final View rootView = View.inflate(getApplicationContext(),
                R.layout.view_web_alert, null);
        final DialogUtil dialogUtil = new DialogUtil(
                getApplicationContext());
        dialogUtil.showCustomDialog(MsgListActivity.this, rootView);
        final Dialog dialog = dialogUtil.getCurDialog();

        TextView vContent = (TextView) rootView.findViewById(R.id.content);
        vContent.setText(msg);
        TextView vCancel = (TextView) rootView.findViewById(R.id.cancel);
        TextView vOK = (TextView) rootView.findViewById(R.id.ok);

        vCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        vOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming empties the list and adapter right away, before the server replies;
                // the server's success or error text is then shown as a short toast.
                mInfoList = null;
                mAdapter.setDataSource(null);
                NormalManager.instance().clearAll(new ContentListener<String>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(String obj) {
                        UIUtil.showShortMessage(obj);
                    }

                    @Override
                    public void onError(String err) {
                        UIUtil.showShortMessage(err);
                    }
                });
                dialog.dismiss();

            }
        });
    }

    @Override
    protected void init() {
        // The adapter starts with mInfoList, which is still null at this point, and is filled when
        // the first page arrives.
        mAdapter = new MsgListAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mAdapter);
        getMsgList();
    }

    /**
     * Server-side delete; the caller has already removed the row, and the outcome is only reported
     * as a toast message.
     */
    private void delMsg(String msgId) {
        NormalManager.instance().delMsg(msgId, new ContentListener<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String obj) {
                UIUtil.showShortMessage(obj);
            }

            @Override
            public void onError(String err) {
                UIUtil.showShortMessage(err);
            }
        });
    }

    private void readAll() {
        // Passes the fixed argument "2" through to NormalManager unchanged; the result is only
        // shown as a toast.
        NormalManager.instance().readAll("2", new ContentListener<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String obj) {
                UIUtil.showShortMessage(obj);
            }

            @Override
            public void onError(String err) {
                UIUtil.showShortMessage(err);
            }
        });
    }

    /**
     * True from the request's onPreExecute until its success or error callback, so only one page
     * request runs at a time.
     */
    boolean isLoading = false;

    private void getMsgList() {
        if (isLoading)
            return;
        // The page number is read when the request is made, and the callbacks read mCurPage again,
        // so the value stays the same only while no other load changes it.
        NormalManager.instance().getMyMsgList(mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {
                isLoading = true;
                // A blocking loading dialog appears only for the first page while nothing is
                // displayed yet; later pages load silently.
                if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0))
                    vLoadingDialog = DialogUtil.createLoadingDialog(MsgListActivity.this);
            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> info) {
                if (info != null) {
                    // The total page count is refreshed on every response, and a "sysMsg_num" of 0
                    // (including a missing field) hides the system message badge.
                    mTotalPage = info.getTotalPage();
                    int msgNum = info.getExtraInfo().optInt("sysMsg_num");
                    if (msgNum == 0)
                        vSysNum.setVisibility(View.GONE);
                    else {
                        vSysNum.setVisibility(View.VISIBLE);
                        vSysNum.setText("" + msgNum);
                    }

                    // Page 1, or an empty local list, replaces the data; any later page is
                    // appended, so page 2 with 10 items added to 10 existing ones gives 20.
                    if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0)
                        mInfoList = info.getInfoList();
                    else
                        mInfoList.addAll(info.getInfoList());

                    // An empty result shows the blank layout and greys out the header actions;
                    // otherwise the adapter gets the updated list.
                    if (mInfoList == null || mInfoList.size() == 0) {
                        setBlankLayoutStatus(0);
                    } else {
                        setBlankLayoutStatus(1);
                        mAdapter.setDataSource(mInfoList);
                    }

                    mCurPage += 1;

                    if (vLoadingDialog != null)
                        vLoadingDialog.dismiss();
                    isLoading = false;
                }
            }

            @Override
            public void onError(String error) {
                // On error the page number is left unchanged, so the next scroll near the end asks
                // for the same page again.
                if (vLoadingDialog != null)
                    vLoadingDialog.dismiss();
                isLoading = false;
            }
        });
    }

    /**
     * Fire-and-forget read receipt for one message; every callback is empty.
     */
    private void setMsgRead(String id) {
        NormalManager.instance().setRead(id, new ContentListener<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String obj) {
            }

            @Override
            public void onError(String err) {
            }
        });
    }

    /**
     * Status 0 means nothing to show: the blank layout appears and the two header actions turn
     * grey. Status 1 hides it and restores black text, and any other value changes nothing.
     */
    private void setBlankLayoutStatus(int status) {
        switch (status) {
            case 0:
                vBlankLayout.setVisibility(View.VISIBLE);
                vSetRead.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                vClear.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                break;
            case 1:
                vBlankLayout.setVisibility(View.GONE);
                vSetRead.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black0));
                vClear.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black0));
                break;
        }
    }

    /**
     * Row adapter over the same list objects as mInfoList, so changes made by the dig handlers to
     * an item are seen on the next bind without refetching.
     */
    private class MsgListAdapter extends EfficientAdapter<JSONObject> {

        MsgListAdapter(Context mContext, List<JSONObject> list) {
            super(mContext, list);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_msg;
        }

        @Override
        protected void initView(View view) {
            // Finds the row's child views once and stores the holder under the R.id.tag_view key,
            // which bindView reads back with the same key.
            Object viewTag = view.getTag();
            if (viewTag == null) {
                ViewHolder holder = new ViewHolder();
                holder.vAvatar = (ImageView) view.findViewById(R.id.avatar);
                holder.vTime = (TextView) view.findViewById(R.id.time);
                holder.vTitle = (TextView) view.findViewById(R.id.title);
                holder.vDesc = (TextView) view.findViewById(R.id.desc);
                holder.vDigCount = (TextView) view.findViewById(R.id.dig_count);
                holder.vDigStatus = (ImageView) view.findViewById(R.id.dig_status);
                holder.vReply = (TextView) view.findViewById(R.id.reply);

                view.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, int position) {
            final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            if (info != null) {
                // An "is_new" value of 1 gives the row a highlight background; any other value, or
                // a missing field, gives white.
                boolean isNew = info.optInt("is_new") == 1;
                if (isNew)
                    view.setBackgroundColor(Color.parseColor("#F6ECEC"));
                else
                    view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                final String type = info.optString("type");
                // Anonymous notices take the name, icon and a coloured circle background from a
                // nested "user" object, and the text colour follows "is_private"; other types use
                // "nick_name" and a resized "headpic" shown as a circle.
                if (type.equals("notice_anonymous")) {
                    JSONObject joHoleUser = info.optJSONObject("user");
                    if (joHoleUser != null) {
                        GradientDrawable circle = new GradientDrawable();
                        circle.setShape(GradientDrawable.OVAL);
                        circle.setColor(Color.parseColor(joHoleUser.optString("color")));
                        holder.vAvatar.setBackgroundDrawable(circle);
                        ImageLoader.instance().displayImage(holder.vAvatar, joHoleUser.optString("ico"));
                        holder.vTitle.setText(joHoleUser.optString("name"));
                    }

                    boolean isPrivate = info.optInt("is_private") == 1;
                    if (isPrivate)
                        holder.vDesc.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secret_text));
                    else
                        holder.vDesc.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                } else {
                    final String nickName = info.optString("nick_name");
                    final String avatar = ImageUrlUtil.get210Url(info.optString("headpic"));
                    ImageLoader.instance().displayCircleImage(holder.vAvatar, avatar);
                    holder.vTitle.setText(nickName);
                }
                // "time" is in seconds and is turned into milliseconds, e.g. 1500000000 becomes
                // 1500000000000; the product is computed as a long, so it does not overflow.
                holder.vTime.setText(PublicFunction.getPublishTimeByMillis(1000 * info.optLong("time")));
                holder.vDesc.setText(PublicFunction.fromHtml(info.optString("content")));

                int digCount = info.optInt("dig_num");
                boolean isDig = info.optInt("dig_status") == 1;
                setDigStatus(holder, isDig, digCount);

                // Optimistic toggle: with dig_status 0 and dig_num 5, a tap writes status 1 and
                // count 6 into the item, updates the row, then calls digComment with the item's
                // "id". On error only a message is shown, and the local values stay as written.
                holder.vDigStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // current state is read from the item so repeated taps toggle correctly
                        boolean curIsDig = info.optInt("dig_status") == 1;
                        int curDigCount = info.optInt("dig_num");
                        final int newDigCount;
                        if (curIsDig)
                            newDigCount = curDigCount - 1;
                        else
                            newDigCount = curDigCount + 1;

                        final boolean newIsDig = !curIsDig;
                        try {
                            if (newIsDig)
                                info.putOpt("dig_status", 1);
                            else
                                info.putOpt("dig_status", 0);
                            info.putOpt("dig_num", newDigCount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setDigStatus(holder, newIsDig, newDigCount);
                        NormalManager.instance().digComment(info.optString("id"), new ContentListener<ServiceInfo>() {
                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onSuccess(ServiceInfo info) {
                                UIUtil.showShortMessage(info.getMsg());
                            }

                            @Override
                            public void onError(String err) {
                                UIUtil.showShortMessage(err);
                            }
                        });
                    }
                });
                // Tapping the count does exactly what tapping the icon does, so both controls
                // toggle the same stored state and stay consistent with each other.
                holder.vDigCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean curIsDig = info.optInt("dig_status") == 1;
                        int curDigCount = info.optInt("dig_num");
                        final int newDigCount;
                        if (curIsDig)
                            newDigCount = curDigCount - 1;
                        else
                            newDigCount = curDigCount + 1;

                        final boolean newIsDig = !curIsDig;
                        try {
                            if (newIsDig)
                                info.putOpt("dig_status", 1);
                            else
                                info.putOpt("dig_status", 0);
                            info.putOpt("dig_num", newDigCount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        setDigStatus(holder, newIsDig, newDigCount);
                        NormalManager.instance().digComment(info.optString("id"), new ContentListener<ServiceInfo>() {
                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onSuccess(ServiceInfo info) {
                                UIUtil.showShortMessage(info.getMsg());
                            }

                            @Override
                            public void onError(String err) {
                                UIUtil.showShortMessage(err);
                            }
                        });
                    }
                });
                // Opens the reply screen with type 4, the item type, its "article_id", the item
                // "id" as "code" and a prefilled reply prefix.
                holder.vReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), WriteReportActivity.class);
                        intent.putExtra("type", 4);
                        intent.putExtra("typeName", type);
                        intent.putExtra("id", info.optString("article_id"));
                        intent.putExtra("code", info.optString("id"));

                        String name;
                        // The name in the prefix follows the one shown in the row: the nested user
                        // name for anonymous notices when that object exists, otherwise
                        // "nick_name".
                        if (type.equals("notice_anonymous")) {
                            JSONObject joHoleUser = info.optJSONObject("user");
                            if (joHoleUser != null) {
                                name = joHoleUser.optString("name");
                            } else {
                                name = info.optString("nick_name");
                            }
                        } else {
                            name = info.optString("nick_name");
                        }
                        intent.putExtra("info", "回复 " + name + " : ");
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Writes the count text and picks the filled or empty icon, so the bind and the tap
         * handlers draw the dig state the same way.
         */
        private void setDigStatus(ViewHolder holder, boolean isDig, int digCount) {
            holder.vDigCount.setText("" + digCount);
            if (isDig)
                holder.vDigStatus.setImageResource(R.mipmap.ic_msg_dig_y);
            else
                holder.vDigStatus.setImageResource(R.mipmap.ic_msg_dig_n);
        }

        /**
         * Holds the row's child views so bindView does not search the layout on every bind.
         */
        private class ViewHolder {
            private ImageView vAvatar;
            private TextView vTime;
            private TextView vTitle;
            private TextView vDesc;
            private TextView vDigCount;
            private ImageView vDigStatus;
            private TextView vReply;
        }
    }
}
