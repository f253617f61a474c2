/*
 * Shows one store's detail page. On creation it reads the store id and a display type from the
 * fragment arguments, then asks ContentService.findDetail for the record, adding the saved
 * location and the current time to the request. The success callback keeps the parsed FindStore in
 * curDetail and hands it to updateView, which fills the banner, text fields, map marker, radar
 * chart and HTML description on the UI thread. The opening-hours and score buttons build
 * full-screen popups from curDetail, and submitting scores calls initData again so the page
 * reloads. The map view is told about each resume, pause and destroy of the fragment.
 */
package com.talmetra.app.ui.home.find;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.idlestar.ratingstar.RatingStarView;
import com.talmetra.app.R;
import com.talmetra.app.pojo.BannerDto;
import com.talmetra.app.pojo.Evaluate;
import com.talmetra.app.pojo.FindStore;
import com.talmetra.app.pojo.Opentime;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.ContentService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.common.QDWebView;
import com.talmetra.app.ui.components.BannerImageAdapter;
import com.talmetra.app.ui.components.RadarView;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.DateUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StoreDetailFragment extends BaseFragment {

    /**
     * Store id from the "id" argument, sent as the "id" field of the detail request; it stays null
     * when the fragment has no arguments.
     */
    private String id;
    /**
     * Display type from the "type" argument; 2 hides the indicator row and any other value leaves
     * it shown. The default of 1 holds only when there are no arguments, since getInt yields 0 for
     * a missing key.
     */
    private int type = 1;

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.store_name)
    TextView storeName;
    @BindView(R.id.item_type)
    TextView itemType;
    @BindView(R.id.item_open)
    TextView itemOpen;
    @BindView(R.id.item_distance)
    TextView itemDistance;
    @BindView(R.id.item_address)
    TextView itemAddress;
    @BindView(R.id.bmapView)
    MapView bmapView;
    @BindView(R.id.store_phone)
    TextView storePhone;
    @BindView(R.id.store_web)
    TextView storeWeb;
    @BindView(R.id.item_score)
    TextView itemScore;
    @BindView(R.id.item_score_num)
    TextView itemScoreNum;
    @BindView(R.id.radarview)
    RadarView radarview;
    @BindView(R.id.webview)
    QDWebView webview;
    @BindView(R.id.lc_indicator_view)
    LinearLayout lcIndicatorView;

    /**
     * Last record parsed from the detail response. It is null until the first successful load, so
     * both popup handlers return early until then, and it is replaced on every reload.
     */
    private FindStore curDetail;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_find_store_detail, null);
        // Binding has to come before the arguments branch, because that branch hides
        // lcIndicatorView.
        ButterKnife.bind(this, root);
        if (getArguments() != null) {
            id = getArguments().getString("id");
            type = getArguments().getInt("type");
            if(2 == type){
                lcIndicatorView.setVisibility(View.GONE);
            }
        }
        initTopbar();
        // The request is asynchronous, so the returned view shows only the layout's defaults until
        // the success callback fills it.
        initData();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view needs the fragment's lifecycle forwarded to manage its own rendering; the
        // same pattern is used in onResume and onPause below.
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

    private void initTopbar() {
        topbar.addLeftBackImageButton().setOnClickListener(v -> popBackStack());
    }

    protected void initData() {
        JSONObject json = new JSONObject();
        json.put("id", id);
        // The saved location is a "lng,lat" string, so "116.40,39.91" sends lng 116.40 and lat
        // 39.91; an empty value sends no coordinates at all.
        String location = (String) SPStorageUtils.get(getContext(), "storage_current_location", "");
        if (StringUtils.isNotEmpty(location)) {
            String[] loc = location.split(",");
            json.put("lng", loc[0]);
            json.put("lat", loc[1]);
        }
        // The request time is a 14-digit timestamp running from year down to second.
        json.put("time", DateUtil.getDateFromatString(new Date(), "yyyyMMddHHmmss"));
        // updateView switches to the UI thread itself, so this callback does not need to run
        // there. The error branch does nothing, which leaves the page and curDetail as they were.
        ContentService.findDetail(json, new DataServiceHandle() {
            @Override
            public void Success(JSONObject result, String message) {
                // The result is turned back into a JSON string and parsed again to map its keys
                // onto FindStore fields.
                FindStore store = JSONObject.parseObject(result.toJSONString(), FindStore.class);
                curDetail = store;
                updateView(store);
            }

            @Override
            public void Error(JSONObject error) {

            }
        });
    }

    public void updateView(FindStore store) {
        // All view writes go through runOnUiThread so that the network callback can call this
        // method directly.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //title
                topbar.setTitle(store.getTitle());
                //banner
                List<BannerDto> galleryImage = new ArrayList<>();
                // Each image URL becomes a BannerDto for the banner adapter.
                for (String img : store.getImages()) {
                    BannerDto dto = new BannerDto();
                    dto.setImage(img);
                    galleryImage.add(dto);
                }
                // The banner height is half the screen width, so a 1080 px wide screen gives a 540
                // px tall banner, a 2:1 shape.
                banner.getLayoutParams().height = QMUIDisplayHelper.getScreenWidth(getContext()) / 2;
                banner.setAdapter(new BannerImageAdapter(galleryImage));
                banner.setIndicator(new CircleIndicator(getContext()));
                //storeName
                storeName.setText(store.getTitle());
                //项目类型
                itemType.setText(store.getProject_type_desc());
                //营业时间
                itemOpen.setText(store.getOpen_desc());
                //距离
                itemDistance.setText(store.getDistance());
                //地址
                itemAddress.setText(store.getProject_address());
                //bmap
                addMarker(store.getLng(), store.getLat());
                //联系电话
                storePhone.setText(store.getContact_phone());
                storePhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // The dial intent only pre-fills the dialer. It uses the text now shown in
                        // storePhone rather than the store field.
                        Uri data = Uri.parse("tel:" + storePhone.getText());
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
                //官网
                storeWeb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        go2Webview(store.getWebsite());
                    }
                });
                //评分指数
                itemScore.setText(store.getExponential());
                itemScoreNum.setText(store.getExponential_desc());
                //雷达
                setRadar(radarview, store.getEvaluate_result());
                //项目介绍
                initRichText(store.getContent());

            }
        });
    }

    /**
     * Each label is the name with the value appended, so name "Service" and val "4.5" give the
     * title "Service4.5" and the data point 4.5. The maximum is fixed at 5.0. A null or empty list
     * leaves the radar untouched, and a val that is not numeric throws NumberFormatException.
     */
    private void setRadar(RadarView radar, List<Evaluate> list) {
        if (list != null && list.size() > 0) {
            List<String> titles = new ArrayList<>();
            List<Double> datas = new ArrayList<>();
            for (Evaluate evaluate : list) {
                titles.add(evaluate.getName() + evaluate.getVal());
                datas.add(Double.parseDouble(evaluate.getVal()));
            }
            radar.setMaxValue(5.0f);
            radar.setTitles(titles);
            radar.setData(datas);
        }
    }

    private void addMarker(String lng, String lat) {
        // LatLng takes latitude first, so the two strings are used in the reverse of the parameter
        // order. A value that is not numeric throws NumberFormatException.
        LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        BaiduMapOptions options = new BaiduMapOptions();
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
        // The map is first centred on the point, then given zoom level 18, and a marker with the
        // location icon is placed there.
        bmapView.getMap().setMapStatus(update);
        MapStatus.Builder builder1 = new MapStatus.Builder();
        builder1.zoom(18.0f);
        bmapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(builder1.build()));
        final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.taglocation);
        OverlayOptions overlayOptions = new MarkerOptions()
                .position(ll)
                .icon(descriptor);
        bmapView.getMap().addOverlay(overlayOptions);
    }

    private void initRichText(String content) {
        // Returning true after loadUrl keeps every clicked link inside this same web view instead
        // of handing it to another app.
        webview.setWebViewClient(new QMUIWebViewClient(true, true) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // The description is HTML loaded as UTF-8 with an empty base URL.
        webview.loadDataWithBaseURL("", content, "text/html", "utf-8", null);
    }

    @OnClick(R.id.btn_opentime)
    public void showOpentime(View view) {
        if (curDetail == null) {
            return;
        }
        List<Opentime> opentimes = curDetail.getOpentime();
        QMUIWindowInsetLayout root = (QMUIWindowInsetLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_find_store_opentime, null);
        LinearLayout opentimeDiv = root.findViewById(R.id.opentime_div);
        for (Opentime opentime : opentimes) {
            LinearLayout detail = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_find_store_opentime_detail, null);
            TextView name = detail.findViewById(R.id.opentime_name);
            name.setText(opentime.getName());
            List<String> times = opentime.getTime();
            TextView time = detail.findViewById(R.id.opentime_time);
            String timestr = "";
            for (String t : times) {
                timestr += (t + "\n");
            }
            time.setText(timestr);

            opentimeDiv.addView(detail);
        }

        // The popup card is 80% of the screen width, so 1080 px gives 864 px; its height wraps its
        // content.
        int screenWidth = new Double(QMUIDisplayHelper.getScreenWidth(getContext()) * 0.8).intValue();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                screenWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Constraining all four sides to the parent id 0 centres the card in the full-screen
        // popup.
        layoutParams.leftToLeft = 0;
        layoutParams.rightToRight = 0;
        layoutParams.topToTop = 0;
        layoutParams.bottomToBottom = 0;
        QMUIPopups.fullScreenPopup(getContext())
                .addView(root, layoutParams)
                .dimAmount(0.6f)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .animStyle(3)
                .onBlankClick(new QMUIFullScreenPopup.OnBlankClickListener() {
                    @Override
                    public void onBlankClick(QMUIFullScreenPopup popup) {
                        popup.dismiss();
                    }
                })
                .show(view);
    }

    @OnClick(R.id.btn_score)
    public void showScore(View view) {
        if (curDetail == null) {
            return;
        }
        List<Evaluate> list = curDetail.getEvaluate_my();
        QMUIWindowInsetLayout root = (QMUIWindowInsetLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_find_store_score, null);
        TextView submit = root.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request holds the store id plus one key per evaluation, so entry id "e1"
                // with val "4.0" adds "e1": "4.0".
                JSONObject json = new JSONObject();
                json.put("id", curDetail.getId());
                for (Evaluate evaluate : list) {
                    json.put(evaluate.getId(), evaluate.getVal());
                }
                ContentService.doFindEvaluation(json, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject result, String message) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new QMUIDialog.MessageDialogBuilder(getActivity())
                                        .setTitle("")
                                        .setMessage(message)
                                        .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                        .addAction(0, "关闭", 0, new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(QMUIDialog dialog, int index) {
                                                dialog.dismiss();
                                            }
                                        }).create(R.style.QMUI_Dialog).show();
                                // The reload replaces curDetail and refreshes the page with the
                                // data stored after the submit, while the dialog shows the
                                // server's message.
                                initData();
                            }
                        });
                    }

                    @Override
                    public void Error(JSONObject error) {
                        // A failed submit shows the response's "message" field as a toast.
                        ToastUtil.show(getContext(), error.getString("message"));
                    }
                });
            }
        });
        RadarView radarView = root.findViewById(R.id.radarview);
        setRadar(radarView, list);
        LinearLayout scoreDiv = root.findViewById(R.id.score_div);
        for (Evaluate evaluate : list) {
            LinearLayout detail = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_find_store_score_detail, null);
            TextView name = detail.findViewById(R.id.score_name);
            name.setText(evaluate.getName());
            // The initial star value comes from the stored string and must parse as a float.
            float val = Float.parseFloat(evaluate.getVal());
            RatingStarView score = detail.findViewById(R.id.score_score);
            score.setRating(val);
            score.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The star's rating goes into the list, which the radar and the submit read.
                    evaluate.setVal(String.valueOf(score.getRating()));
                    // The popup's radar is redrawn from the whole list after each change.
                    setRadar(radarView, list);
                }
            });

            scoreDiv.addView(detail);
        }

        // The same 80% width and centring constraints as the opening-hours popup.
        int screenWidth = new Double(QMUIDisplayHelper.getScreenWidth(getContext()) * 0.8).intValue();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                screenWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = 0;
        layoutParams.rightToRight = 0;
        layoutParams.topToTop = 0;
        layoutParams.bottomToBottom = 0;
        QMUIPopups.fullScreenPopup(getContext())
                .addView(root, layoutParams)
                .dimAmount(0.6f)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .animStyle(3)
                .onBlankClick(new QMUIFullScreenPopup.OnBlankClickListener() {
                    @Override
                    public void onBlankClick(QMUIFullScreenPopup popup) {
                        popup.dismiss();
                    }
                })
                .show(view);
    }
}
