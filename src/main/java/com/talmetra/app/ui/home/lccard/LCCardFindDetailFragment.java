/*
 * Shows the detail page for one place identified by the "id" argument. A single request fetches
 * its data, and the response fills the text views, map marker, picture strip, feed preview and tag
 * chips. curDetail holds the loaded record and is shared by the click handlers, which return early
 * while it is still null. Clicks open an opening-hours popup, open a further detail fragment, open
 * the phone dialer, or copy the address to the clipboard. The embedded map view gets resume, pause
 * and destroy calls from this fragment's own lifecycle.
 */
package com.talmetra.app.ui.home.lccard;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.android.flexbox.FlexboxLayout;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Evaluate;
import com.talmetra.app.pojo.Feed;
import com.talmetra.app.pojo.LCCityFind;
import com.talmetra.app.pojo.Opentime;
import com.talmetra.app.pojo.Tag;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.components.MyNineGridLayout;
import com.talmetra.app.ui.components.MyRadiusImageView;
import com.talmetra.app.ui.components.RadarView;
import com.talmetra.app.ui.home.find.StoreDetailFragment;
import com.talmetra.app.ui.third.imagezoom.util.ImageZoom;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.DateUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.CommonUIutils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class LCCardFindDetailFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.btn_rule)
    QMUIRoundLinearLayout btnRule;
    @BindView(R.id.item_score)
    TextView itemScore;
    @BindView(R.id.store_name)
    TextView storeName;
    @BindView(R.id.item_type)
    TextView itemType;
    @BindView(R.id.item_open)
    TextView itemOpen;
    @BindView(R.id.btn_opentime)
    ImageView btnOpentime;
    @BindView(R.id.item_distance)
    TextView itemDistance;
    @BindView(R.id.item_address)
    TextView itemAddress;
    @BindView(R.id.bmapView)
    MapView bmapView;
    @BindView(R.id.comment_num)
    TextView commentNum;
    @BindView(R.id.tags_view)
    FlexboxLayout tagsView;
    @BindView(R.id.store_desc)
    TextView storeDesc;
    @BindView(R.id.store_pics)
    LinearLayout storePics;
    @BindView(R.id.store_pics_view)
    HorizontalScrollView storePicsView;

    /**
     * Read from the arguments in onCreateView, sent as the request key, and passed on again in
     * lookMore.
     */
    private String id;
    /**
     * Stays null until the request succeeds, so taps on opening hours, phone or address do nothing
     * before that.
     */
    private LCCityFind curDetail;
    private List<Tag> tags;
    @BindView(R.id.item_lc_desc)
    TextView itemLcDesc;
    @BindView(R.id.item_feed_content)
    TextView itemFeedContent;
    @BindView(R.id.item_feed_view)
    LinearLayout itemFeedView;

    @BindView(R.id.item_feed_imgs)
    MyNineGridLayout itemFeedImgs;


    public LCCardFindDetailFragment() {
        super();
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lc_card_find_detail, null);
        // Binding must come before initTopbar and updateView, which use the bound fields.
        ButterKnife.bind(this, root);
        if (getArguments() != null) {
            // Read before initData, which sends it; without arguments it stays null.
            this.id = getArguments().getString("id");
        }
        initTopbar();
        initData();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The map view holds its own resources, so its destroy is forwarded here, and onResume and
        // onPause forward rendering state the same way.
        bmapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        bmapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        bmapView.onPause();
    }

    /**
     * 初始化顶部栏
     */
    private void initTopbar() {
        QMUIAlphaImageButton btn = topbar.addLeftBackImageButton();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the stack.
                popBackStack();
            }
        });
    }

    protected void initData() {
        JSONObject param = new JSONObject();
        param.put("id", id);
        // The stored value is read as "lng,lat", so "116.40,39.90" gives lng "116.40" and lat
        // "39.90". When nothing is stored, both keys are left out of the request.
        String location = (String) SPStorageUtils.get(getContext(), "storage_current_location", "");
        if (StringUtils.isNotEmpty(location)) {
            String[] parts = location.split(",");
            param.put("lng", parts[0]);
            param.put("lat", parts[1]);
        }
        // The current time as 14 digits, from year down to seconds.
        param.put("time", DateUtil.getDateFromatString(new Date(), "yyyyMMddHHmmss"));

        // Both callbacks hide the loading indicator, so a failed request does not leave it on
        // screen.
        showLoading(getContext());
        HttpService.contentService.mealDetail(param, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String msg) {
                LCCardFindDetailFragment.this.hideLoading();
                // The record comes from the "find_detail" key and the tag list from "tags".
                // curDetail is set before updateView, so the click handlers see the same record
                // the views show.
                LCCityFind store = JSONObject.parseObject(data.getString("find_detail"), LCCityFind.class);
                List<Tag> tags = JSONArray.parseArray(data.getString("tags"), Tag.class);
                curDetail = store;
                updateView(store, tags);
            }

            @Override
            public void Error(JSONObject error) {
                LCCardFindDetailFragment.this.hideLoading();
            }
        });
    }

    public void updateView(LCCityFind store, List<Tag> tags) {
        // View updates are posted to the main thread, so they work whichever thread delivers the
        // response.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storeName.setText(store.getTitle());
                itemType.setText(store.getProject_type_desc());
                // The opening state and the current opening time are joined with no separator.
                itemOpen.setText(store.getOpen_desc() + store.getCurrent_open_time());
                itemDistance.setText(store.getDistance());
                itemAddress.setText(store.getProject_address());
                storeDesc.setText(store.getStore_desc());
                // Skipped when either coordinate is empty, which leaves the map unmarked.
                addMarker(store.getLng(), store.getLat());
                itemScore.setText(store.getExponential());
                String desc = store.getLc_desc();
                // An empty description leaves whatever text the view already had.
                if (StringUtils.isNotEmpty(desc)) {
                    // The pattern matches each newline character, so "a\nb\nc" becomes "a b c" on
                    // one line.
                    String newDesc = desc.replaceAll("\\n", " ");
                    itemLcDesc.setText(newDesc);
                }
                Feed feedInfo = store.getFeed_info();
                // Without a feed preview the whole block is hidden; its text and images are set
                // only when one exists.
                if (feedInfo != null) {
                    itemFeedContent.setText(store.getFeed_info().getContent());
                    itemFeedImgs.setIsShowAll(false);
                    itemFeedImgs.setSpacing(QMUIDisplayHelper.dpToPx(4));
                    itemFeedImgs.setUrlList(feedInfo.getImages());
                } else {
                    itemFeedView.setVisibility(View.GONE);
                }
                initPics(store.getImages());
                initTags(tagsView, tags);
            }
        });
    }

    private void initPics(List<String> list) {
        // Cleared first, so a later call replaces the strip instead of appending to it.
        storePics.removeAllViews();
        for (String pic : list) {
            MyRadiusImageView imgView = new MyRadiusImageView(getContext());
            imgView.setCornerRadius(QMUIDisplayHelper.dpToPx(2));
            imgView.setBorderWidth(1);
            imgView.setBorderColor(getResources().getColor(R.color.colorMiddleGray));
            imgView.setImageURL(pic);
            // Each picture is 150 by 105 dp with 5 dp top, right and bottom margins and none on
            // the left, so neighbours sit 5 dp apart.
            LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(QMUIDisplayHelper.dpToPx(150),
                    QMUIDisplayHelper.dpToPx(105));
            int margin = QMUIDisplayHelper.dpToPx(5);
            ivLayoutParams.setMargins(0, margin, margin, margin);
            storePics.addView(imgView, ivLayoutParams);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zoom viewer gets the tapped URL together with the whole list.
                    ImageZoom.show(getContext(), pic, list);
                }
            });
        }
    }

    /**
     * Each radar label is the value appended directly to its name, so name "Taste" with value
     * "4.5" gives "Taste4.5" and data point 4.5. Each value must parse as a double or parseDouble
     * throws, and the scale tops out at 5.
     */
    private void setRadar(RadarView radar, List<Evaluate> list) {
        List<String> texts = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (Evaluate evaluate : list) {
            texts.add(evaluate.getName() + evaluate.getVal());
            values.add(Double.parseDouble(evaluate.getVal()));
        }
        radar.setMaxValue(5);
        radar.setTitles(texts);
        radar.setData(values);
    }

    private void addMarker(String lng, String lat) {
        if (StringUtils.isEmpty(lat) || StringUtils.isEmpty(lng)) {
            return;
        }
        // LatLng takes latitude first, so the two strings are swapped relative to this method's
        // parameter order.
        LatLng storeAddress = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        //定义地图状态
        new BaiduMapOptions();
        // The map is first centred on the point, then set to zoom level 18 by a second status
        // update, and finally the marker icon is placed at the same point.
        MapStatusUpdate m = MapStatusUpdateFactory.newLatLng(storeAddress);
        bmapView.getMap().setMapStatus(m);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(18.0f);
        bmapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.taglocation);
        MarkerOptions option = new MarkerOptions()
                .position(storeAddress)
                .icon(bitmap);
        bmapView.getMap().addOverlay(option);
    }

    @OnClick(R.id.btn_opentime)
    public void showOpentime(View view) {
        if (curDetail == null) {
            return;
        }
        // Each entry becomes one row holding its name and its time ranges.
        List<Opentime> list = curDetail.getOpentime();

        QMUIWindowInsetLayout root = (QMUIWindowInsetLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_find_store_opentime, null);
        LinearLayout div = root.findViewById(R.id.opentime_div);
        for (Opentime opentime : list) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_find_store_opentime_detail, null);
            TextView name = linearLayout.findViewById(R.id.opentime_name);
            name.setText(opentime.getName());
            List<String> times = opentime.getTime();
            TextView timeDiv = linearLayout.findViewById(R.id.opentime_time);
            String time = "";
            // Every range ends with a newline, so ["09:00-12:00","14:00-18:00"] gives
            // "09:00-12:00\n14:00-18:00\n", with a trailing line break.
            for (String e : times) {
                time += e + "\n";
            }
            timeDiv.setText(time);
            div.addView(linearLayout);
        }


        // The popup is 80% of the screen width, so 1080 px gives 864 px, and its height wraps the
        // content.
        int width = (new Double(QMUIDisplayHelper.getScreenWidth(getContext()) * 0.8)).intValue();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Constraining all four sides to the parent (id 0) centres the popup content.
        layoutParams.leftToLeft = 0;
        layoutParams.rightToRight = 0;
        layoutParams.topToTop = 0;
        layoutParams.bottomToBottom = 0;


        QMUIFullScreenPopup qmuiFullScreenPopup = QMUIPopups.fullScreenPopup(getContext())
                .addView(root, layoutParams)
                .dimAmount(0.6f)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .animStyle(3)
                .onBlankClick(new QMUIFullScreenPopup.OnBlankClickListener() {
                    // Tapping outside the content closes the popup.
                    @Override
                    public void onBlankClick(QMUIFullScreenPopup popup) {
                        popup.dismiss();
                    }
                });
        // The tapped button is passed as the view the popup is shown from.
        qmuiFullScreenPopup.show(view);
    }

    public void initTags(FlexboxLayout tagsDiv, List<Tag> list) {
        // Cleared first so repeated loads do not duplicate chips.
        tagsDiv.removeAllViews();
        for (Tag tag : list) {
            // Each chip reads the name, a space, then the count, so "Quiet" with 12 gives "Quiet
            // 12".
            QMUIRoundButton tagBtn = createTags(tag.getName() + " " + tag.getNum());
            tagsDiv.addView(tagBtn);
        }
    }

    public QMUIRoundButton createTags(String title) {
        QMUIRoundButton tagBtn = new QMUIRoundButton(getContext());
        tagBtn.setText(title);
        int tagColor = getResources().getColor(R.color.app_order_select);
        tagBtn.setTextColor(getResources().getColor(R.color.app_order_select_border));

        // Stroke and background share one colour, while the text uses another.
        ColorStateList c = ColorStateList.valueOf(tagColor);
        tagBtn.setStrokeColors(c);
        tagBtn.setStrokeData(QMUIDisplayHelper.dpToPx(1), c);
        ((QMUIRoundButtonDrawable) tagBtn.getBackground()).setBgData(c);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, while the padding below is converted from dp.
        lp.setMargins(0, 10, 20, 10);
        tagBtn.setLayoutParams(lp);
        // Minimum sizes are zeroed on both the button and the base View, so the chip shrinks to
        // its text plus padding.
        tagBtn.setMinWidth(0);
        tagBtn.setMinimumWidth(0);
        tagBtn.setMinHeight(0);
        tagBtn.setMinimumHeight(0);
        tagBtn.setTextSize(12);
        int verticalPadding = QMUIDisplayHelper.dpToPx(5);
        int horizontalPadding = QMUIDisplayHelper.dpToPx(10);
        tagBtn.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        return tagBtn;
    }


    @OnClick(R.id.btn_look_more)
    public void lookMore() {
        Bundle bundle = new Bundle();
        // Passes type 2 and the same id to the store detail fragment.
        bundle.putInt("type", 2);
        bundle.putString("id", id);
        StoreDetailFragment storeDetailFragment = new StoreDetailFragment();
        storeDetailFragment.setArguments(bundle);
        startFragment(storeDetailFragment);
    }

    @OnClick(R.id.btn_tel)
    public void go2Tel() {
        if (curDetail == null) {
            return;
        }
        if (StringUtils.isNotEmpty(curDetail.getContact_phone())) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + curDetail.getContact_phone());
            intent.setData(data);
            startActivity(intent);
        } else {
            // When no number is present, a toast is shown instead.
            ToastUtil.show(getContext(), "商家未提供电话号码");
        }
    }

    @OnClick(R.id.btn_nav)
    public void go2Nav() {
        if (curDetail == null) {
            return;
        }
        // Copies the address and shows the given confirmation text.
        CommonUIutils.copyToClipboard(getContext(), curDetail.getProject_address(), "地址已复制到剪切板");
    }

}
