/*
 * Shows a city's store-visit card screen: the user's card number and nickname, a horizontal strip
 * of recommended images, and a list of finds for the selected city. onCreateView binds the views,
 * registers for events, sets up the top bar and the list adapter, then loads data. initData posts
 * the city id and the stored coordinates to contentService.lcCard and fills the views from the
 * reply on the UI thread. curCity is shared by initData and onEvent: a city event sets it and
 * reloads, and without one a built-in default city is used. Tapping a recommendation opens its
 * URL, tapping a list row opens a detail fragment by id, and the city button opens a city picker.
 */
package com.talmetra.app.ui.home.lccard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Feed;
import com.talmetra.app.pojo.LCCity;
import com.talmetra.app.pojo.LCCityFind;
import com.talmetra.app.pojo.Opentime;
import com.talmetra.app.pojo.RecommenFind;
import com.talmetra.app.pojo.User;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.MyNineGridLayout;
import com.talmetra.app.ui.components.MyRadiusImageView;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.CommonUIutils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LCCardMainFragment extends BaseFragment {
    private static final String TAG = LCCardMainFragment.class.getSimpleName();
    @BindView(R.id.text_cardno_title)
    TextView textCardnoTitle;
    @BindView(R.id.text_cardno)
    TextView textCardno;
    @BindView(R.id.text_nickname)
    TextView textNickname;
    @BindView(R.id.recommen_finds)
    LinearLayout recommenFinds;
    @BindView(R.id.recommen_finds_view)
    HorizontalScrollView recommenFindsView;
    @BindView(R.id.text_city)
    TextView textCity;
    @BindView(R.id.btn_choose_location)
    TextView btnChooseLocation;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.text_noservice)
    TextView textNoservice;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_choose_city)
    LinearLayout btnChooseCity;
    /**
     * Created in initRecycleView and only filled later by initData's reply handler, which calls
     * setData on it, so it has to exist before any reply arrives.
     */
    private BaseRecyclerAdapter<LCCityFind> mAdapter;
    // 选择城市
    private LCCity curCity;


    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lc_card, null);
        ButterKnife.bind(this, view);
        // Registered after ButterKnife.bind so the view fields are set. Because onEvent is sticky,
        // a city event posted before this fragment opened can be delivered during this call, which
        // runs onEvent, and so initData, before the setup calls below.
        EventBus.getDefault().register(this);
        initTopbar();
        initRecycleView();
        initData();
        return view;
    }

    /**
     * Only the key ebus_refresh_lccard_city is handled. Its payload is a JSON string parsed into
     * an LCCity, and a null parse result is ignored. The state change and reload are posted to the
     * UI thread because the event is delivered on whichever thread posted it.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        if (msg.getKey().equals("ebus_refresh_lccard_city")) {
            String json = (String) msg.getMsg();
            LCCity city = JSONObject.parseObject(json, LCCity.class);
            if (city != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        curCity = city;
                        textCity.setText(city.getCity_name());
                        initData();
                    }
                });
            }
        }
    }

    private void initTopbar() {
        topbar.setTitle("撩城探店·");
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreateView, so events stop reaching this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads the card screen for curCity, falling back to a fixed default id and name when no city
     * has been chosen. It updates the city label and title, then sends city_id, lat and lng; lat
     * and lng stay empty strings when no location is stored.
     */
    private void initData() {
        JSONObject params = new JSONObject();

        if (curCity == null) {
            LCCity city = new LCCity();
            city.setCity_id("27");
            city.setCity_name("斯图加特");
            curCity = city;
        }
        String curCityId = "";
        if (curCity != null) {
            curCityId = curCity.getCity_id();
            textCity.setText(curCity.getCity_name());
            topbar.setTitle("撩城探店·" + curCity.getCity_name());
        }
        params.put("city_id", curCityId);

        String lat = "";
        String lng = "";
        // The stored location is read as "lng,lat": for "10.5,20.25", lng becomes "10.5" and lat
        // becomes "20.25". A value with no comma leaves both empty.
        String location = (String) SPStorageUtils.get(getContext(), "storage_current_location", "");
        if (StringUtils.isNotEmpty(location)) {
            String[] array = location.split(",");
            if (array != null && array.length > 1) {
                lng = array[0];
                lat = array[1];
            }
        }
        params.put("lat", lat);
        params.put("lng", lng);

        // Both Success and Error hide this loading indicator.
        showLoading(getContext());
        HttpService.contentService.lcCard(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject json, String msg) {
                hideLoading();
                // Each part of the reply is a JSON string field parsed on its own. Parsing happens
                // on the callback's thread, and only the view changes are posted to the UI thread.
                List<RecommenFind> recommenFindList = JSONArray.parseArray(json.getString("recommen_finds"), RecommenFind.class);
                List<LCCityFind> cityFinds = JSONArray.parseArray(json.getString("city_finds"), LCCityFind.class);
                User userInfo = JSONObject.parseObject(json.getString("user_info"), User.class);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textCardno.setText(userInfo.getLiao_id());
                        textNickname.setText(userInfo.getNickname());
                        // A non-empty city_finds hides the no-service text and replaces the
                        // list; otherwise the text is shown and the list is cleared.
                        if (cityFinds != null && cityFinds.size() != 0) {
                            textNoservice.setVisibility(View.GONE);
                            mAdapter.setData(cityFinds);
                        } else {
                            textNoservice.setVisibility(View.VISIBLE);
                            mAdapter.setData(new ArrayList<LCCityFind>());
                        }
                        // 推荐内容
                        if (recommenFindList != null && recommenFindList.size() > 0) {
                            recommenFindsView.setVisibility(View.VISIBLE);
                            // Old icons are removed first, so a reload such as the one after a
                            // city change does not append duplicates.
                            recommenFinds.removeAllViews();
                            int screenWidth = QMUIDisplayHelper.getScreenWidth(getContext());
                            // 按每屏显示2.5个
                            int iconWidth = (int) (screenWidth / 2.5);
                            for (RecommenFind r : recommenFindList) {
                                MyImageView myImageView = new MyImageView(getContext());
                                myImageView.setRadius(QMUIDisplayHelper.dpToPx(5));
                                myImageView.setImageURL(r.getFind_image());
                                myImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        go2Webview(r.getUrl());
                                    }
                                });
                                LinearLayout.LayoutParams mLayout = new LinearLayout.LayoutParams(iconWidth, iconWidth / 2);
                                int marginWidth = QMUIDisplayHelper.dpToPx(5);
                                mLayout.setMargins(marginWidth, marginWidth, marginWidth, marginWidth);
                                recommenFinds.addView(myImageView, mLayout);
                            }
                        } else {
                            recommenFindsView.setVisibility(View.GONE);
                        }

                    }
                });
            }

            @Override
            public void Error(JSONObject error) {
                hideLoading();
            }
        });


    }


    /**
     * Opens the city picker. In this class curCity changes only in initData and in onEvent, which
     * sets it and reloads.
     */
    @OnClick(R.id.btn_choose_city)
    public void chooseCity() {

        BaseFragment fragment = new LCCardCityFragment();
        startFragment(fragment);
    }


    private void initRecycleView() {
        // The overridden default params apply to row views that arrive without LayoutParams of
        // their own, making them MATCH_PARENT in both directions.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);

        // Starts with a null list; initData's reply supplies the rows through setData.
        mAdapter = new BaseRecyclerAdapter<LCCityFind>(getContext(), null) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_lccard_find;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, LCCityFind item) {
                MyRadiusImageView itemImage = (MyRadiusImageView) holder.getImageView(R.id.item_pic);
                itemImage.setImageURL(item.getThumb());
                holder.setText(R.id.item_title, item.getTitle());
                holder.setText(R.id.item_distance, item.getDistance());
                holder.setText(R.id.item_location, item.getAddress_desc());
                // Tapping either the address text or the location icon copies project_address, not
                // the address_desc that is shown, to the clipboard with a confirmation message.
                holder.setClickListener(R.id.item_location, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUIutils.copyToClipboard(getContext(), item.getProject_address(), "地址已复制到剪切板");
                    }
                });
                holder.setClickListener(R.id.icon_location, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUIutils.copyToClipboard(getContext(), item.getProject_address(), "地址已复制到剪切板");
                    }
                });
                holder.setText(R.id.item_consume_desc, item.getConsume_desc());
                holder.setText(R.id.item_store_desc, item.getStore_desc());
                String lcDesc = item.getLc_desc();
                // Newlines in lc_desc become spaces so it reads as one run of text; the regex \n
                // matches a line feed.
                if (StringUtils.isNotEmpty(lcDesc)) {
                    holder.setText(R.id.item_lc_desc, lcDesc.replaceAll("\\n", " "));
                }

                // 填充资讯信息
                Feed feed = item.getFeed_info();
                // The feed block is shown only when the find carries a feed. Its images go into a
                // nine-grid with 4 dp spacing that does not show every image.
                if (feed != null) {
                    holder.getView(R.id.item_feed_view).setVisibility(View.VISIBLE);
                    holder.setText(R.id.item_feed_content, item.getFeed_info().getContent());
                    // 图片处理
                    MyNineGridLayout myNineGridLayout = (MyNineGridLayout) holder.getView(R.id.item_feed_imgs);
                    myNineGridLayout.setIsShowAll(false);
                    myNineGridLayout.setSpacing(QMUIDisplayHelper.dpToPx(4));
                    myNineGridLayout.setUrlList(feed.getImages());

                } else {
                    holder.getView(R.id.item_feed_view).setVisibility(View.GONE);
                }

                // 营业时间
                if (item.getOpening() == 1) { // 营业中
                    List<Opentime> openTimes = item.getOpentime();
                    for (Opentime opt : openTimes) {
                        if (opt.getIs_today() == 1) {
                            List<String> timeList = opt.getTime();
                            String endTime = timeList.get(timeList.size() - 1);
                            if (StringUtils.isNotEmpty(endTime)) {
                                String[] ts = endTime.split("-");
                                if (ts != null && ts.length > 0) {
                                    holder.setText(R.id.item_open, "营业至" + ts[ts.length - 1]);
                                }
                            }
                        }
                    }
                } else {
                    holder.setText(R.id.item_open, item.getOpen_desc());
                }


            }
        };

        mRecyclerView.setAdapter(mAdapter);
        // Keeps up to 50 off-screen row views cached so scrolling back rebinds fewer rows. The
        // drawing cache is also enabled at high quality.
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The row's id is passed as the "id" argument to the detail fragment; any
                // exception is printed and the click then does nothing.
                try {
                    LCCityFind item = mAdapter.getItem(position);

                    Bundle mArgs = new Bundle();
                    mArgs.putString("id", item.getId());
                    BaseFragment fragment = new LCCardFindDetailFragment();
                    fragment.setArguments(mArgs);
                    startFragment(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Posts the change to the UI thread, replacing the list when refresh is true and otherwise
     * appending datas after the current rows.
     */
    private void updateView(final List<LCCityFind> datas, boolean refresh) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    mAdapter.setData(datas);
                } else {
                    mAdapter.append(datas);
                }
            }
        });

    }

}
