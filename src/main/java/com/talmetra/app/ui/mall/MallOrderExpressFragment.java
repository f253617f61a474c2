/*
 * Shows the delivery tracking for one order. onCreateView binds the views, registers with
 * EventBus, reads the tracking number from the "expressNo" argument, sets up the top bar and an
 * empty timeline list, and then sends one tracking request through HttpService.mallService. A
 * successful reply is parsed into an Express object and stored in curData. updateView then fills
 * the HTML block in the WebView and hands the track entries to the list adapter. The timeline
 * adapter has to exist before the reply arrives, because updateView writes into it. When the
 * tracking number contains the literal marker checked in initData, the copy and website buttons
 * are hidden and no HTML is loaded.
 */
package com.talmetra.app.ui.mall;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Express;
import com.talmetra.app.pojo.ExpressTrack;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.common.QDWebView;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.CommonUIutils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallOrderExpressFragment extends BaseFragment {


    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.express_title)
    TextView expressTitle;
    @BindView(R.id.express_num)
    TextView expressNum;
    @BindView(R.id.btn_copy)
    TextView btnCopy;
    @BindView(R.id.btn_towebsite)
    QMUIRoundButton btnTowebsite;
    @BindView(R.id.webview)
    QDWebView webview;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Created in initRecycleView with no rows; updateView replaces its whole data set with the
     * track entries from the reply.
     */
    private BaseRecyclerAdapter<ExpressTrack> mAdapter;

    /**
     * Set only from the "expressNo" argument. It is sent as the request parameter, shown in
     * expressNum, and checked for the marker text in both initData and updateView.
     */
    private String trackingNumber;

    /**
     * Stays null until the first successful reply, so go2Web ignores taps on the website button
     * before data has loaded.
     */
    private Express curData;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_order_express, null);
        ButterKnife.bind(this, root);
        // Paired with unregister in onDestroy. Because onEvent is a sticky subscriber, EventBus
        // delivers any sticky EventBusMsg that is already posted as soon as this call registers
        // the fragment.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            trackingNumber = getArguments().getString("expressNo");
        }

        initTopbar();
        initData();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTopbar() {
        mTopBar.setTitle("订单追踪");
        mTopBar.addLeftBackImageButton().setOnClickListener(v -> popBackStack());
    }

    private void initData() {
        expressNum.setText(trackingNumber);

        // Orders whose number carries this marker hide both buttons; updateView also skips the
        // HTML block for them.
        if (trackingNumber.contains("店家配送")) {
            btnCopy.setVisibility(View.GONE);
            btnTowebsite.setVisibility(View.GONE);
        }

        // Runs before the request so that mAdapter is not null when updateView runs after the
        // reply.
        initTimeline();

        onDataLoaded(true);
    }

    private void onDataLoaded(boolean force) {
        try {
            JSONObject param = new JSONObject();
            param.put("tracking_number", trackingNumber);

            // The loading indicator shown here is hidden in both Success and Error, so a failed
            // request does not leave it on screen.
            showLoading(getContext()); //网络，loading
            HttpService.mallService.tracking(param, new DataServiceHandle() {
                @Override
                public void Success(com.alibaba.fastjson.JSONObject json, String message) {

                    hideLoading();

                    // The fastjson object is written back to a JSON string and parsed again with
                    // Gson, so the field mapping into Express follows Gson's rules.
                    curData = new Gson().fromJson(json.toJSONString(), Express.class);

                    updateView();
                }

                @Override
                public void Error(com.alibaba.fastjson.JSONObject json) {
                    hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateView() {
        // The view changes are posted through runOnUiThread, so they run on the main thread
        // whichever thread delivered the callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Uses the same marker test as initData; for marked orders the WebView stays empty
                // and only the timeline is filled.
                if (!trackingNumber.contains("店家配送")) {
                    initRichText(curData.getStoreinfo().getWlcontent());
                }

                mAdapter.setData(curData.getTracking_info());
            }
        });
    }

    private void initRichText(String richText) {

        // Any link tapped inside the HTML is opened through go2Webview. Returning true stops the
        // WebView from navigating away from the loaded content.
        webview.setWebViewClient(new QMUIWebViewClient(true, true) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                go2Webview(url);
                return true;
            }
        });

        webview.setFitsSystemWindows(true);
        // The HTML string is rendered directly as UTF-8 text/html, with an empty base URL and no
        // history URL.
        webview.loadDataWithBaseURL("", richText, "text/html", "utf-8", null);
    }

    private void initTimeline() {
        initRecycleView();
    }

    private void initRecycleView() {

        // The override gives every timeline row full width and a height that wraps its content,
        // whatever the item layout declares as its root size.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        // Starts with null data, so the list shows nothing until updateView supplies the track
        // entries.
        mAdapter = new BaseRecyclerAdapter<ExpressTrack>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, ExpressTrack item) {
                // The date and the details are joined with "--". For example, the date "A" and the
                // details "B" display as "A--B".
                String track = item.getDate() + "--" + item.getDetails();
                holder.setText(R.id.time, track);
                holder.setText(R.id.desc, item.getStatusDescription());

                // Only the row at position 0 gets the timeline_dot_cur drawable; every other row
                // keeps whatever image item_timeline defines.
                if (position == 0) {
                    holder.setImage(R.id.image, getResources().getDrawable(R.drawable.timeline_dot_cur));
                }

            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_timeline;
            }
        };

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Keeps up to 50 off-screen rows built, so scrolling back through a long track list does
        // not rebind them.
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    @OnClick(R.id.btn_copy)
    public void copyExpressNo() {
        // Copies the text currently shown in expressNum, which initData set to the tracking
        // number.
        CommonUIutils.copyToClipboard(getContext(), expressNum.getText().toString());
    }

    @OnClick(R.id.btn_towebsite)
    public void go2Web() {
        if (curData != null) {
            go2Webview(curData.getUrl());
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg event) {

    }


}
