/*
 * Shows a paged list of people fetched from the server, with pull-down to reload and pull-up to
 * append. onCreateView binds views and sets up the top bar. It then starts a background request
 * for the current user's profile and configures the list, which fires the first load. Paging uses
 * the sign field as a cursor: each non-empty page stores the last user's sign, a refresh resets it
 * to empty, and load-more sends the stored value. Row taps open a person page by posting a sticky
 * event with the user id, and the contact button reads the profile kept by the earlier request.
 */
package com.talmetra.app.ui.home.find;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.flexbox.FlexboxLayout;
import com.talmetra.app.R;
import com.talmetra.app.pojo.User;
import com.talmetra.app.pojo.UserInfo;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.MsgService;
import com.talmetra.app.service.module.UserInfoService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FindPersonFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.pull_layout)
    QMUIPullLayout mPullLayout;

    /**
     * Type value sent by readAll when marking messages as read.
     */
    public static final int TYPE_MSG = 2;

    /**
     * Paging cursor sent as "sign"; empty asks for the first page, otherwise it holds the sign of
     * the last user in the latest non-empty page.
     */
    private String sign = "";

    private BaseRecyclerAdapter<User> mAdapter;

    /**
     * Filled asynchronously by initCurUserInfo; stays null until that request succeeds, and stays
     * null if it fails or no user is stored.
     */
    private UserInfo curUserInfo;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_find_person, null);
        ButterKnife.bind(this, root);
        initTopbar();
        initData();
        return root;
    }

    private void initTopbar(){
        mTopBar.setTitle("找人");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving also posts a sticky event with type 1 under the search-data key, so a
                // subscriber that registers later still receives it.
                popBackStack();
                JSONObject temp = new JSONObject();
                temp.put("type", 1);
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_search_data", temp));
            }
        });
    }

    private void initData() {
        // The profile request is only started here, not awaited, so the list may load and be
        // tapped before curUserInfo is set.
        initCurUserInfo();
        initRecycleView();
    }

    private void initCurUserInfo() {
        final User curUser = SPStorageUtils.getCurUser(getContext());
        if (curUser != null){
            JSONObject params = new JSONObject();
            params.put("to_uid", curUser.getUid());
            HttpService.userInfoService.personalCenter(params, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String msg) {
                    // The response object is serialised back to a string and parsed into a
                    // UserInfo.
                    UserInfo info = JSONObject.parseObject(data.toString(), UserInfo.class);
                    curUserInfo = info;
                }

                @Override
                public void Error(JSONObject data) {
                }
            });
        }
    }

    private void setSign(String s){
        sign = s;
    }

    /**
     * Sends one findPerson request with the current cursor; isRefresh shows a loading dialog and
     * later replaces the adapter contents, while false appends. Success and error both hide the
     * loading dialog and end the pull animation.
     */
    private void onDataLoaded(final boolean isRefresh) {
        try {
            JSONObject params = new JSONObject();
            params.put("sign", sign);
            if (isRefresh) {
                showLoading(getContext());
            }
            HttpService.userInfoService.findPerson(params, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String msg) {
                    hideLoading();
                    finishPullAction(mPullLayout);
                    List<User> list = JSON.parseArray(data.getJSONArray("list").toString(), User.class);
                    // For a page of 10 users the cursor becomes the sign of the 10th; an empty
                    // page leaves cursor and list untouched and only shows a toast, so a repeated
                    // load-more resends the same cursor.
                    if (list.size() > 0){
                        setSign(list.get(list.size()-1).getSign());
                        updateView(list, isRefresh);
                    }else{
                        ToastUtil.showWithLooper(getContext(), "没有更多数据了");
                    }
                }

                @Override
                public void Error(JSONObject data) {
                    hideLoading();
                    finishPullAction(mPullLayout);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRefreshData() {
        // The cursor must be cleared before onDataLoaded runs, because it reads sign while
        // building the request; the scroll to the top happens right away, not after the response.
        setSign("");
        onDataLoaded(true);
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore() {
        onDataLoaded(false);
    }

    private void initRecycleView() {
        mPullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(final QMUIPullLayout.PullAction pullAction) {
                // Both edges wait 3000 ms before the request is started; the action is then handed
                // to setPullAction, and finishPullAction in the response callbacks ends it.
                mPullLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 2 = top edge (refresh), 8 = bottom edge (load more)
                        if (pullAction.getPullEdge() == 2) {
                            onRefreshData();
                        } else if (pullAction.getPullEdge() == 8) {
                            onLoadMore();
                        }
                        setPullAction(pullAction);
                    }
                }, 3000);
            }
        });
        // Default layout params make each row fill the parent in both directions.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            }
        });
        (mAdapter = new BaseRecyclerAdapter<User>(getContext(), null) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_find_person;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, User item) {
                holder.setNetImage(R.id.person_avatar, item.getHeadpic());
                holder.setText(R.id.person_name, item.getNickname());
                holder.setText(R.id.person_city, item.getAddress());
                holder.setText(R.id.person_age, item.getTag_age());
                // Sex "1" sets the girl icon and "2" the boy icon; any other value sets no icon
                // here.
                if ("1".equals(item.getSex())) {
                    holder.setImage(R.id.person_sex, ContextCompat.getDrawable(getContext(), R.mipmap.sex_girl));
                } else if ("2".equals(item.getSex())) {
                    holder.setImage(R.id.person_sex, ContextCompat.getDrawable(getContext(), R.mipmap.sex_boy));
                }
                // Null or empty tag lists clear the tag layout instead of rebuilding it.
                if (item.getTags() != null && item.getTags().size() > 0) {
                    FlexboxLayout flex = (FlexboxLayout) holder.getView(R.id.person_tags);
                    initTags(flex, item.getTags());
                } else {
                    ((FlexboxLayout) holder.getView(R.id.person_tags)).removeAllViews();
                }
                holder.setClickListener(R.id.btn_contact, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps made before the profile request has succeeded are ignored.
                        if (curUserInfo == null) {
                            return;
                        }
                        // Levels below 3 open the upgrade description page in a web view; at level
                        // 3 or above the tap does nothing here.
                        int level = curUserInfo.getLevel().getLevel();
                        //去升级页面
                        if (level < 3){
                            go2Webview("http://www.app-host.example/m/default/common/upgradedesc");
                        }
                    }
                });
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Any exception from the item lookup or the navigation is caught and printed,
                    // so a bad tap does not crash the list.
                    User person = mAdapter.getItem(position);
                    startFragment(new PersonCenterFragment());
                    // The user id is posted as a sticky event, so PersonCenterFragment still
                    // receives it when it registers after being started.
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_userid", person.getUid()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Keeps up to 50 detached rows bound before they go to the shared recycled pool.
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // First page load; the cursor is still empty here, so this requests the first page.
        onDataLoaded(true);
    }

    private void updateView(final List<User> datas, final boolean isRefresh) {
        // Adapter changes are posted to the UI thread rather than run directly in the request
        // callback; getActivity() must still be non-null when the callback fires.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRefresh) {
                    mAdapter.setData(datas);
                } else {
                    mAdapter.append(datas);
                }
            }
        });
    }

    /**
     * Clears the layout before adding one button per tag, so a recycled row never keeps tags from
     * a previous user.
     */
    public void initTags(FlexboxLayout flex, List<String> data) {
        flex.removeAllViews();
        for (String tag : data) {
            QMUIRoundButton btn = createTags(tag);
            flex.addView(btn);
        }
    }

    public QMUIRoundButton createTags(String text) {
        QMUIRoundButton btn = new QMUIRoundButton(getContext());
        btn.setText(text);
        // Text and stroke share the middle-gray color.
        int color = getResources().getColor(R.color.colorMiddleGray);
        btn.setTextColor(color);
        ColorStateList mColor = ColorStateList.valueOf(color);
        btn.setStrokeColors(mColor);
        btn.setStrokeData(QMUIDisplayHelper.dpToPx(1), mColor);
        ((QMUIRoundButtonDrawable) btn.getBackground()).setCornerRadius(QMUIDisplayHelper.dpToPx(3));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, 10 above and below and 20 on the right, unlike the dp-converted
        // stroke, corner and padding.
        lp.setMargins(0, 10, 20, 10);
        btn.setLayoutParams(lp);
        // Both setter pairs are zeroed because TextView and View keep separate minimums, so short
        // tags shrink to their text.
        btn.setMinWidth(0);
        btn.setMinimumWidth(0);
        btn.setMinHeight(0);
        btn.setMinimumHeight(0);
        btn.setTextSize(12);
        // Padding is 10 dp horizontally and 5 dp vertically.
        int pdv = QMUIDisplayHelper.dpToPx(5);
        int pdh = QMUIDisplayHelper.dpToPx(10);
        btn.setPadding(pdh, pdv, pdh, pdv);
        return btn;
    }

    /**
     * Marks messages of type TYPE_MSG as read on the server, then toasts the server message on
     * success or the error's "message" field on failure.
     */
    public void readAll(){
        try {
            JSONObject params = new JSONObject();
            params.put("type", TYPE_MSG);
            HttpService.msgService.readAll(params, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String msg) {
                    ToastUtil.showWithLooper(getContext(), msg);
                }

                @Override
                public void Error(JSONObject data) {
                    ToastUtil.showWithLooper(getContext(), data.getString("message"));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
