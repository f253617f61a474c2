/*
 * Shows the detail page of one "find" item, loaded by id and type from the launching Intent. init
 * configures the map and the WebView, then getDetail requests the item; its callback passes the
 * JSON to showDetail, which fills the image pager, header text, opening hours, address and map
 * marker, contact, website and payment rows, the rating chart, the HTML body, the favourite icon
 * and the recommendation list. showEvaluate opens a dialog where a logged-in user picks 1 to 5 for
 * five criteria, held in mE1Value..mE5Value, and submits them. The MapView's lifecycle is
 * forwarded from the activity callbacks.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.HotelInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.ShareUtil;
import com.talmetra.app.utils.TazuWebViewClient;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.utils.WebAppInterface;
import com.talmetra.app.widget.TazuViewPager;
import com.talmetra.app.widget.powerChart.PowerData;
import com.talmetra.app.widget.powerChart.PowerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindDetailActivity extends BaseActivity {
    private ImageView vBack = null;
    private TextView vGoComment = null;
    private WebView vWebView = null;
    private ImageView vShare = null;
    private ImageView vFav = null;
    /**
     * Share block from the detail response (url, image, title, desc); while null the share button
     * does nothing.
     */
    private JSONObject mShareJson = null;
    /**
     * Local file path of the downloaded share image, set asynchronously by showDetail's download
     * callback and passed to the share dialog; it stays null until that download succeeds.
     */
    private String mPath = null;
    /**
     * Video URL opened when any header image is tapped; an empty value makes image taps do
     * nothing.
     */
    private String mVideo = null;
    /**
     * Favourite state shown by vFav; set from the response's "fav" flag and flipped locally on
     * each tap.
     */
    private boolean mIsFav = false;
    /**
     * Non-empty image URLs from the response, read by ViewpagerAdapter; stays null when the
     * response has no "images" array, which gives the pager zero pages.
     */
    private List<String> mImages = null;

    private PowerView vPowerView = null;
    /**
     * The five mE values hold the user's current picks in the evaluation dialog, one per criterion
     * in the order the dialog rows are built; they are sent as-is by the commit button.
     */
    private int mE1Value;
    private int mE2Value;
    private int mE3Value;
    private int mE4Value;
    private int mE5Value;
    /**
     * Aggregate ratings drawn by showPowerView on the page; only taken from the detail response
     * when allow_evaluate is 1, and replaced after a successful submit.
     */
    private JSONArray mJaEvaluate = null;
    /**
     * The user's own previous ratings, used to prefill the evaluation dialog; refreshed from the
     * submit response so reopening the dialog shows the new values.
     */
    private JSONArray mJaMyEvaluate = null;
    private String mId, mType;
    private MapView vMapView = null;
    private AMap mAMap = null;

    public FindDetailActivity() {
        super(R.layout.activity_finddetail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // vMapView is only assigned in findViews, so this call relies on findViews having run
        // inside super.onCreate; the map needs onCreate before getMap is used in init.
        vMapView.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vGoComment = (TextView) findViewById(R.id.go_comment);
        vWebView = findView(R.id.content);
        vShare = findView(R.id.ic_share);
        vFav = findView(R.id.ic_fav);
        vMapView = (MapView) findViewById(R.id.map_view);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Rating requires a logged-in user; without one the login screen opens instead of the
        // dialog.
        vGoComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = ConfigManager.getUser();
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    showEvaluate(mJaMyEvaluate);
                }
            }
        });
        vShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPath may still be null here if the share image download has not finished; the
                // dialog is shown anyway with whatever is known.
                if (mShareJson != null) {
                    ShareUtil shareUtil = new ShareUtil(FindDetailActivity.this);
                    String shareUrl = mShareJson.optString("url");
                    String imgUrl = ImageUrlUtil.get210Url(mShareJson.optString("image"));
                    String title = mShareJson.optString("title");
                    String desc = mShareJson.optString("desc");
                    shareUtil.showShareDialog(FindDetailActivity.this, title, desc, shareUrl, mPath, imgUrl);
                }
            }
        });
        // The icon is updated from the flipped flag before the request is sent, so the change
        // shows at once; the server reply only produces a toast.
        vFav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = ConfigManager.getUser();
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    mIsFav = !mIsFav;
                    setFavStatus();
                    fav();
                }
            }
        });
    }

    @Override
    protected void init() {
        //初始化map对象
        if (mAMap == null) {
            mAMap = vMapView.getMap();
            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            AMapOptions aOptions = new AMapOptions();
            aOptions.zoomGesturesEnabled(false);
            aOptions.scrollGesturesEnabled(false);
        }
        MapsInitializer.loadWorldGridMap(true);

        // "type" may be absent, for example when opened from a recommendation item, so mType can
        // be null until showDetail overwrites it from the response.
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        mId = intent.getStringExtra("id");

        WebSettings webSetting = vWebView.getSettings();
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(true);
        vWebView.setWebChromeClient(new WebChromeClient());
        // The interface is exposed to page scripts under the name SahuanJs; of its callbacks only
        // webCallBack acts, loading the given URL into this same WebView.
        WebAppInterface mWebAppInterface = new WebAppInterface(this);
        mWebAppInterface.setCallBack(new WebAppInterface.WebCallBack() {
            @Override
            public void back() {
            }

            @Override
            public void shareCallBack(String shareTitle, String shareUrl,
                                      String shareDesc, String shareImg) {

            }

            @Override
            public void webCallBack(String jsUrl) {
                vWebView.loadUrl(jsUrl);
            }

            @Override
            public void initComment(String cId, String type) {
            }

            @Override
            public void showCommentBox(String content) {
            }

            @Override
            public void showAddressBox(String content) {
            }

            @Override
            public void showPayDialog(String order, String type,
                                      String price, String title) {
            }

            @Override
            public void hideMenu() {
            }
        });
        vWebView.addJavascriptInterface(mWebAppInterface, "SahuanJs");
        vWebView.setWebViewClient(new TazuWebViewClient(this, new TazuWebViewClient.WebViewListener() {
            @Override
            public void onFinished(WebView webView, String url) {
            }

            @Override
            public void shouldOverrideUrlLoading(WebView webView, String url) {
                // A feedback link opens the report screen instead; the id is the text after the
                // last '-', e.g. ".../content/feedback-42" gives "42". With no '-', lastIndexOf
                // returns -1 and the whole URL becomes the id.
                if (url != null && url.contains("content/feedback")) {
                    int lastIndex = url.lastIndexOf("-");
                    String id = url.substring(lastIndex + 1);
                    JSONObject joData = new JSONObject();
                    try {
                        joData.put("t", "find");
                        joData.put("id", id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getApplicationContext(), WriteReportActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("info", joData.toString());
                    startActivity(intent);
                }
            }
        }));

        // Runs last so the map, WebView and mType are ready before the response callback reaches
        // showDetail.
        getDetail(mId);
    }

    /**
     * Builds the rating dialog. If the user has earlier ratings, their values fill
     * mE1Value..mE5Value and the dialog's chart is drawn; then each of the five rows is wired with
     * star images showing the current value.
     */
    private void showEvaluate(JSONArray jaMy) {
        View view = View.inflate(getApplicationContext(), R.layout.view_evaluate, null);
        vPowerView = (PowerView) view.findViewById(R.id.powerview_evaluate);
        if (jaMy != null && jaMy.length() > 0) {
            List<String> vertexText = new ArrayList<String>();
            for (int i = 0; i < jaMy.length(); i++) {
                JSONObject jo = jaMy.optJSONObject(i);
                if (jo != null) {
                    String name = jo.optString("name");
                    // optLong truncates the stored value, so 3.7 becomes 3 and is shown as "3.0"
                    // in the vertex label; values of 1 or less, including a missing or 0 value,
                    // are raised to 1 so the smallest pick is one star.
                    float val = jo.optLong("val");
                    String id = jo.optString("id");
                    vertexText.add(name + " " + val);
                    if ("e1".equals(id)) {
                        mE1Value = (int) val;
                        if (mE1Value <= 1) {
                            mE1Value = 1;
                        }
                    }
                    if ("e2".equals(id)) {
                        mE2Value = (int) val;
                        if (mE2Value <= 1) {
                            mE2Value = 1;
                        }
                    }
                    if ("e3".equals(id)) {
                        mE3Value = (int) val;
                        if (mE3Value <= 1) {
                            mE3Value = 1;
                        }
                    }
                    if ("e4".equals(id)) {
                        mE4Value = (int) val;
                        if (mE4Value <= 1) {
                            mE4Value = 1;
                        }
                    }
                    if ("e5".equals(id)) {
                        mE5Value = (int) val;
                        if (mE5Value <= 1) {
                            mE5Value = 1;
                        }
                    }
                }
            }
            // Chart scale is fixed at 5 to match the five star choices per criterion.
            vPowerView.setMaxValue(5);
            List<Integer> layerColor = new ArrayList<Integer>();
            Collections.addAll(layerColor, 0xFFFAFAFA, 0xFFFAFAFA, 0xFFFAFAFA,
                    0xFFFAFAFA, 0xFFFAFAFA);
            vPowerView.setLayerColor(layerColor);
            vPowerView.setOutLineColor(0xFFF5F5F5);
            vPowerView.setCenterLineColor(0xFFFFFFFF);
            vPowerView.setVertexTextColor(0xFF333333);
            vPowerView.setVertexText(vertexText);
            // Draws the stored picks as a data layer once the chart style and labels are set.
            showPowerViewData();
        }
        LinearLayout vE1Layout = (LinearLayout) view.findViewById(R.id.e1_layout);
        LinearLayout vE2Layout = (LinearLayout) view.findViewById(R.id.e2_layout);
        LinearLayout vE3Layout = (LinearLayout) view.findViewById(R.id.e3_layout);
        LinearLayout vE4Layout = (LinearLayout) view.findViewById(R.id.e4_layout);
        LinearLayout vE5Layout = (LinearLayout) view.findViewById(R.id.e5_layout);
        // Row order binds row 1 to mE1Value through row 5 to mE5Value; the valueType numbers must
        // match the branches in setValue.
        initValue("性价比", vE1Layout, 1, mE1Value);
        initValue("口  味", vE2Layout, 2, mE2Value);
        initValue("服  务", vE3Layout, 3, mE3Value);
        initValue("氛  围", vE4Layout, 4, mE4Value);
        initValue("卫  生", vE5Layout, 5, mE5Value);

        DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
        dialogUtil.showCustomDialog(this, view);
        // The dialog instance is read back from DialogUtil so the close and commit buttons can
        // dismiss it.
        final Dialog dialog = dialogUtil.getCurDialog();

        ImageView vClose = (ImageView) view.findViewById(R.id.close);
        vClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView vCommit = (TextView) view.findViewById(R.id.commit);
        vCommit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current five picks for this item. On success the page chart is redrawn
                // from the new aggregate and the user's own ratings are stored for the next
                // dialog; the dialog closes immediately without waiting for the reply.
                NormalManager.instance().evaluate(mId, mE1Value, mE2Value, mE3Value,
                        mE4Value, mE5Value, new ContentListener<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                if (result != null) {
                                    mJaEvaluate = result.optJSONArray("evaluate_result");
                                    showPowerView(mJaEvaluate);
                                    mJaMyEvaluate = result.optJSONArray("evaluate_my");
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                UIUtil.showShortMessage(msg);
                            }

                            @Override
                            public void onPreExecute() {
                            }
                        });
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies the five picks into a float list in e1..e5 order and adds them to the dialog chart as
     * one data layer.
     */
    private void showPowerViewData() {
        List<Float> values = new ArrayList<Float>();
        values.add((float) mE1Value);
        values.add((float) mE2Value);
        values.add((float) mE3Value);
        values.add((float) mE4Value);
        values.add((float) mE5Value);
        PowerData data = new PowerData(values);
        data.setColor(getResources().getColor(R.color.translucent_main_red));
        vPowerView.addData(data);
    }

    /**
     * Collects the five star images of one criterion row (val1..val5, in that order) and hands
     * them to setValue with the starting value; a missing row is skipped.
     */
    private void initValue(String name, LinearLayout vELayout, final int valueType, int defaultValue) {
        if (vELayout != null) {
            TextView vName = (TextView) vELayout.findViewById(R.id.name);
            vName.setText(name);
            final List<ImageView> valList = new ArrayList<>();
            ImageView v1 = (ImageView) vELayout.findViewById(R.id.val1);
            valList.add(v1);
            ImageView v2 = (ImageView) vELayout.findViewById(R.id.val2);
            valList.add(v2);
            ImageView v3 = (ImageView) vELayout.findViewById(R.id.val3);
            valList.add(v3);
            ImageView v4 = (ImageView) vELayout.findViewById(R.id.val4);
            valList.add(v4);
            ImageView v5 = (ImageView) vELayout.findViewById(R.id.val5);
            valList.add(v5);

            setValue(valList, valueType, defaultValue);
        }
    }

    /**
     * Marks the first value stars as active and the rest inactive, e.g. value 3 lights stars 1 to
     * 3 and dims 4 and 5. Each star gets a listener that stores its 1-based position into the
     * field chosen by valueType and then calls this method again to repaint the row with that
     * value.
     */
    private void setValue(final List<ImageView> valList, final int valueType, int value) {
        showPowerViewData();
        for (int i = 0; i < valList.size(); i++) {
            ImageView v = valList.get(i);
            final int val = i + 1;
            if (i < value) {
                v.setImageResource(R.mipmap.review_active);
            } else {
                v.setImageResource(R.mipmap.review_inactive);
            }
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 记录选择的值
                    if (valueType == 1) {
                        mE1Value = val;
                    } else if (valueType == 2) {
                        mE2Value = val;
                    } else if (valueType == 3) {
                        mE3Value = val;
                    } else if (valueType == 4) {
                        mE4Value = val;
                    } else if (valueType == 5) {
                        mE5Value = val;
                    }

                    setValue(valList, valueType, val);
                }
            });
        }
    }

    /**
     * Fills the whole page from the detail JSON; a null response shows an error toast and closes
     * the activity.
     */
    private void showDetail(JSONObject jo) {
        if (jo == null) {
            UIUtil.showShortMessage("数据异常");
            finish();
        } else {
            // The response's type replaces the Intent extra, so later favourite requests use it.
            mType = jo.optString("type");
            mShareJson = jo.optJSONObject("share");
            if (mShareJson != null) {
                String imageUrl = mShareJson.optString("image");
                // The share image is saved locally as "find_" + mId + ".lcjpg" under
                // ConfigManager.IMG_PATH; only a successful download sets mPath.
                NormalManager.instance().downLoadFile(imageUrl, ConfigManager.IMG_PATH,
                        "find_" + mId + ".lcjpg", new ContentListener<String>() {

                            @Override
                            public void onSuccess(String result) {
                                mPath = result;
                            }

                            @Override
                            public void onError(String msg) {
                            }

                            @Override
                            public void onPreExecute() {
                            }

                        });
            }
            mVideo = jo.optString("video");
            JSONArray jaImg = jo.optJSONArray("images");
            // Empty strings are dropped so the pager never shows a blank page for them.
            if (jaImg != null) {
                mImages = new ArrayList<>();
                for (int i = 0; i < jaImg.length(); i++) {
                    String imgUrl = jaImg.optString(i);
                    if (!StringUtil.isEmpty(imgUrl)) {
                        mImages.add(imgUrl);
                    }
                }
            }
            // The header keeps a 375:160 ratio of the screen width with integer division, e.g.
            // width 1080 gives 1080 * 160 / 375 = 460 pixels high.
            int w = LCApplication.SCREEN_W;
            int h = w * 160 / 375;
            RelativeLayout vImageLayout = findView(R.id.images_layout);
            LayoutParams lp = new LayoutParams(w, h);
            vImageLayout.setLayoutParams(lp);
            // Without images the placeholder background shows through the empty pager.
            if (mImages == null || mImages.size() == 0) {
                vImageLayout.setBackgroundResource(R.mipmap.find_detail_no_img);
            }
            TazuViewPager vViewPager = findView(R.id.images);
            ViewpagerAdapter mAdapter = new ViewpagerAdapter();
            vViewPager.setAdapter(mAdapter);
            String title = jo.optString("title");
            String subTitle = jo.optString("sub_title");
            TextView vTitle = findView(R.id.title);
            TextView vName = findView(R.id.hotel_name);
            vTitle.setText(title);
            vName.setText(title + " " + subTitle);
            // A separator character is appended to the type text, so the status part starts right
            // after the prefix length used below.
            String cuisineType = jo.optString("project_type_desc") + "\u3163";
            final String isOpen = jo.optString("open_desc");
            String openTime = jo.optString("current_open_time");
            String openStatus = isOpen + " " + openTime;
            TextView vOpenStatus = findView(R.id.open_status);
            // For the all-day label, the status text is shown without hours and the trailing
            // drawable is removed, since there is no timetable to open.
            if ("全天开放".equals(isOpen)) {
                String text = cuisineType + isOpen;
                vOpenStatus.setText(text);
                vOpenStatus.setCompoundDrawables(null, null, null, null);
            } else {
                String text = cuisineType + openStatus;
                // The span from the end of the type prefix to the end of the text gets the main
                // blue color, marking the open state and today's hours.
                PublicFunction.setTextViewMultiColor(vOpenStatus, text, cuisineType.length(), text.length(), ContextCompat.getColor(getApplicationContext(), R.color.main_blue));
                final JSONArray jaOpenTime = jo.optJSONArray("opentime");
                // The timetable dialog is only wired when a schedule exists; otherwise the
                // drawable that hints at it is removed.
                if (jaOpenTime != null && jaOpenTime.length() > 0) {
                    vOpenStatus.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showOpenTime(jaOpenTime);
                        }
                    });
                } else {
                    vOpenStatus.setCompoundDrawables(null, null, null, null);
                }
            }
            String distance = jo.optString("distance");
            final String address = jo.optString("project_address");
            String strAddress = distance + " " + address;
            TextView vAddress = findView(R.id.address);
            // The span after the distance, i.e. the address, gets the gray color.
            PublicFunction.setTextViewMultiColor(vAddress, strAddress, distance.length(), strAddress.length(), ContextCompat.getColor(getApplicationContext(), R.color.gray1));
            // optDouble returns NaN when lat or lng is missing, and that value then feeds both the
            // geo link and the marker.
            final double lat = jo.optDouble("lat");
            final double lng = jo.optDouble("lng");
            vAddress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Builds a geo URI of the form "geo:lat,lng,address" and lets any installed
                    // map app handle it.
                    Uri uri = Uri.parse("geo:" + lat + "," + lng + "," + address);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            MarkerOptions markerOption = new MarkerOptions();
            LatLng latLng = new LatLng(lat, lng);
            markerOption.position(latLng).title(title);
            markerOption.draggable(false);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                    .decodeResource(getResources(),
                            R.mipmap.ic_hole_location)));
            mAMap.addMarker(markerOption);
            // 定位
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 0, 30));
            mAMap.moveCamera(update);

            String parking = jo.optString("parking_info");
            TextView vPark = findView(R.id.parking_info);
            vPark.setText(parking);

            LinearLayout vMobileLayout = findView(R.id.phone_layout);
            final String phone = jo.optString("contact_phone");
            // showPhone, showWebSite and showCapita record which info rows are shown, so the whole
            // info block can be hidden when none are.
            boolean showPhone = true;
            if (StringUtil.isEmpty(phone)) {
                vMobileLayout.setVisibility(View.GONE);
                showPhone = false;
            } else {
                TextView vMobile = findView(R.id.phone);
                vMobile.setText(phone);
                // Tags are appended to the phone row only when a phone number exists; each tag's
                // "bg" must be a color string that Color.parseColor accepts, such as "#RRGGBB".
                JSONArray jaTag = jo.optJSONArray("tags");
                if (jaTag != null) {
                    for (int i = 0; i < jaTag.length(); i++) {
                        JSONObject tag = jaTag.optJSONObject(i);
                        if (tag != null) {
                            String name = tag.optString("name");
                            int color = Color.parseColor(tag.optString("bg"));
                            TextView tvTag = new TextView(getApplicationContext());
                            tvTag.setBackgroundColor(color);
                            tvTag.setText(name);
                            tvTag.setTextColor(getResources().getColor(R.color.gray1));
                            tvTag.setTextSize(2, 10);// 2--- sp, 10
                            tvTag.setPadding(8, 8, 4, 4);
                            vMobileLayout.addView(tvTag);
                        }
                    }
                }
                vMobileLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PublicFunction.call(getApplicationContext(), phone);
                    }
                });
            }

            LinearLayout vWebLayout = findView(R.id.web_layout);
            final String webSite = jo.optString("website");
            boolean showWebSite = true;
            if (StringUtil.isEmpty(webSite)) {
                vWebLayout.setVisibility(View.GONE);
                showWebSite = false;
            } else {
                vWebLayout.setVisibility(View.VISIBLE);
                vWebLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(webSite));
                        startActivity(intent);
                    }
                });
            }

            LinearLayout vPayLayout = findView(R.id.pay_layout);
            String perCapita = jo.optString("per_capita");
            LinearLayout vCapitaLayout = findView(R.id.capita_layout);
            TextView vPerCapita = findView(R.id.per_capita);
            ImageView vIconCapita = findView(R.id.icon_capita);
            // The per-capita text and its icon are hidden together when the value is empty.
            if (StringUtil.isEmpty(perCapita)) {
                vPerCapita.setVisibility(View.GONE);
                vIconCapita.setVisibility(View.GONE);
            } else {
                vPerCapita.setVisibility(View.VISIBLE);
                vIconCapita.setVisibility(View.VISIBLE);
                vPerCapita.setText(perCapita);
            }
            JSONArray jaPay = jo.optJSONArray("pay_type");
            if (jaPay != null) {
                for (int i = 0; i < jaPay.length(); i++) {
                    JSONObject pay = jaPay.optJSONObject(i);
                    if (pay != null) {
                        ImageView tvPay = new ImageView(getApplicationContext());
                        tvPay.setScaleType(ScaleType.CENTER_INSIDE);
                        tvPay.setPadding(0, 0, 16, 0);
                        // One icon is added per payment type, each loaded from its URL.
                        ImageLoader.instance().displayImage(tvPay, pay.optString("icon"));
                        vPayLayout.addView(tvPay);
                    }
                }
            }
            boolean showCapita = true;
            // The capita row stays visible if either a payment type or a per-capita value exists.
            if ((jaPay != null && jaPay.length() != 0) || !StringUtil.isEmpty(perCapita)) {
                vCapitaLayout.setVisibility(View.VISIBLE);
            } else {
                vCapitaLayout.setVisibility(View.GONE);
                showCapita = false;
            }

            LinearLayout vInfoLayout = findView(R.id.info_layout);
            if (!showCapita && !showPhone && !showWebSite) {
                vInfoLayout.setVisibility(View.GONE);
            } else {
                vInfoLayout.setVisibility(View.VISIBLE);
            }

            // Aggregate ratings are only taken when allow_evaluate is 1; otherwise mJaEvaluate
            // keeps its earlier value, null on first load, and showPowerView hides the chart.
            boolean allowEvaluate = jo.optInt("allow_evaluate") == 1;
            if (allowEvaluate) {
                mJaEvaluate = jo.optJSONArray("evaluate_result");
            }
            showPowerView(mJaEvaluate);

            // The user's own ratings are read regardless of allow_evaluate, so the dialog can
            // still be prefilled.
            mJaMyEvaluate = jo.optJSONArray("evaluate_my");

            String content = jo.optString("content");
            // The HTML body comes straight from the response; with a null base URL, relative links
            // in it have no page to resolve against.
            vWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

            mIsFav = jo.optInt("fav") == 1;
            setFavStatus();

            JSONArray jaRecomm = jo.optJSONArray("recomm");
            showRecomm(jaRecomm);
        }
    }

    /**
     * Selects the active or inactive favourite icon from mIsFav; called after the response and
     * after each tap.
     */
    private void setFavStatus() {
        int resId = R.mipmap.ic_fav;
        if (mIsFav) {
            resId = R.mipmap.ic_fav_active;
        }
        vFav.setImageResource(resId);
    }

    /**
     * Builds a timetable dialog with one row per day; each day's time ranges are joined by
     * newlines and today's entry gets the today marker. Days flagged open_status 1 are drawn in
     * the main blue color.
     */
    private void showOpenTime(JSONArray jaOpenTime) {
        if (jaOpenTime == null || jaOpenTime.length() == 0) {
            return;
        }

        LinearLayout view = (LinearLayout) View.inflate(getApplicationContext(), R.layout.view_open_time, null);
        ImageView vClose = (ImageView) view.findViewById(R.id.view_close);

        for (int i = 0; i < jaOpenTime.length(); i++) {
            JSONObject jo = jaOpenTime.optJSONObject(i);
            if (jo != null) {
                View item = View.inflate(getApplicationContext(), R.layout.item_open_time, null);
                TextView vDay = (TextView) item.findViewById(R.id.day);
                TextView vOpenTime = (TextView) item.findViewById(R.id.open_time);

                String name = jo.optString("name");
                boolean isToday = jo.optInt("is_today") == 1;
                boolean isOpen = jo.optInt("open_status") == 1;
                JSONArray jaTime = jo.optJSONArray("time");
                String time = null;
                if (jaTime != null) {
                    // A single range gets the marker directly; with several, it is appended only
                    // to the last one, e.g. ranges A and B for today give "A\nB" plus the marker
                    // on B. An empty or missing array leaves the text null.
                    if (jaTime.length() == 1) {
                        time = jaTime.optString(0);
                        if (isToday) {
                            time = jaTime.optString(0) + "(今天)";
                        }
                    } else if (jaTime.length() > 1) {
                        for (int j = 0; j < jaTime.length(); j++) {
                            if (j == 0) {
                                time = jaTime.optString(j);
                            } else if (j == jaTime.length() - 1 && isToday) {
                                time = time + "\n" + jaTime.optString(j) + "(今天)";
                            } else {
                                time = time + "\n" + jaTime.optString(j);
                            }
                        }
                    }
                }
                if (isOpen) {
                    vOpenTime.setTextColor(getResources().getColor(R.color.main_blue));
                }
                vDay.setText(name);
                vOpenTime.setText(time);
                view.addView(item);
            }
        }

        DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
        dialogUtil.showCustomDialog(FindDetailActivity.this, view);
        final Dialog dialog = dialogUtil.getCurDialog();
        vClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Adds one clickable card per valid recommendation; an empty or missing list hides both the
     * title and the list.
     */
    private void showRecomm(JSONArray jaRecomm) {
        LinearLayout recommLayout = findView(R.id.recomm_layout);
        TextView recommTitle = findView(R.id.recomm_title);

        if (jaRecomm != null && jaRecomm.length() > 0) {
            for (int i = 0; i < jaRecomm.length(); i++) {
                JSONObject jo = jaRecomm.optJSONObject(i);
                if (jo != null) {
                    HotelInfo info = new HotelInfo(jo);
                    View view = createSingleRecommView(info);
                    recommLayout.addView(view);
                }
            }
        } else {
            recommTitle.setVisibility(View.GONE);
            recommLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one recommendation card with thumbnail, title and cuisine type; tapping it opens
     * another detail page with only the id extra, so that page's type comes from its own response.
     */
    public View createSingleRecommView(final HotelInfo info) {
        View view = View.inflate(getApplicationContext(), R.layout.item_reomm, null);
        ImageView vThumb = (ImageView) view.findViewById(R.id.thumb);
        TextView vName = (TextView) view.findViewById(R.id.name);
        TextView vType = (TextView) view.findViewById(R.id.type);
        String imgUrl = ImageUrlUtil.get272x200Url(info.thumb);
        ImageLoader.instance().displayImage(vThumb, imgUrl);

        vName.setText(info.title);
        vType.setText(info.cuisineType);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FindDetailActivity.class);
                intent.putExtra("id", info.id);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Draws the page's rating chart from name/val pairs, or hides its container when there are
     * none; each val is parsed from its text form, so it must be a numeric string.
     */
    private void showPowerView(JSONArray jaMy) {
        if (jaMy == null || jaMy.length() <= 0) {
            RelativeLayout powerLayout = findView(R.id.power_layout);
            powerLayout.setVisibility(View.GONE);
        } else {
            PowerView powerView = (PowerView) findView(R.id.power_view);
            powerView.setMaxValue(5);
            List<Integer> layerColor = new ArrayList<Integer>();
            Collections.addAll(layerColor, 0xFFFAFAFA, 0xFFFAFAFA, 0xFFFAFAFA,
                    0xFFFAFAFA, 0xFFFAFAFA);
            powerView.setLayerColor(layerColor);
            powerView.setOutLineColor(0xFFF5F5F5);
            powerView.setCenterLineColor(0xFFFFFFFF);
            powerView.setVertexTextColor(0xFF333333);
            List<String> vertexText = new ArrayList<String>();
            List<Float> values = new ArrayList<Float>();

            for (int i = 0; i < jaMy.length(); i++) {
                JSONObject jo = jaMy.optJSONObject(i);
                if (jo != null) {
                    String name = jo.optString("name");
                    String valStr = jo.optString("val");
                    // Vertex labels show the parsed float, e.g. "4.5" stays "4.5" and "4" becomes
                    // "4.0".
                    float val = Float.valueOf(valStr);
                    vertexText.add(name + " " + val);
                    values.add(val);
                }
            }
            powerView.setVertexText(vertexText);
            PowerData data = new PowerData(values);
            data.setColor(getResources().getColor(R.color.main_red));
            powerView.addData(data);
        }
    }

    /**
     * Sends the favourite toggle for the current type and id; the server's reply text or error
     * message is shown as a toast.
     */
    private void fav() {
        NormalManager.instance().fav(mType, mId, new ContentListener<String>() {
            @Override
            public void onSuccess(String result) {
                UIUtil.showShortMessage(result);
            }

            @Override
            public void onError(String msg) {
                UIUtil.showShortMessage(msg);
            }

            @Override
            public void onPreExecute() {
            }
        });
    }

    /**
     * Requests the detail with the current time in seconds (e.g. 12345678 ms becomes 12345) and
     * the last stored location; a loading dialog is shown during the request and dismissed on
     * success, after the page is filled, or on error.
     */
    private void getDetail(String id) {
        Location location = ConfigManager.getLocation();
        NormalManager.instance().getFindDetail(mType, id, System.currentTimeMillis() / 1000,
                location.getLatitude(), location.getLongitude(), new ContentListener<JSONObject>() {
                    private Dialog vLoadingDialog = null;

                    @Override
                    public void onPreExecute() {
                        vLoadingDialog = DialogUtil.createLoadingDialog(FindDetailActivity.this);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        showDetail(result);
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

    /**
     * Pager over mImages that creates one image view per page on demand; tapping any page opens
     * mVideo when it is set.
     */
    class ViewpagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the adapter's
            // data is reported as changed.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mImages != null ? mImages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * No pager state is kept, so pages are rebuilt from mImages after recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setScaleType(ScaleType.CENTER_CROP);
            // The bounds check guards against a position past the current list size; such a page
            // stays a blank image view.
            if (mImages != null && mImages.size() > position) {
                String imgUrl = ImageUrlUtil.get750x320Url(mImages.get(position));
                ImageLoader.instance().displayImage(imageView, imgUrl);
            }
            // The page view is added at index 0 of the container, and the same view is returned as
            // the page key that isViewFromObject compares against.
            container.addView(imageView, 0);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!StringUtil.isEmpty(mVideo)) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(mVideo);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            });
            return imageView;
        }
    }

    /**
     * These overrides forward each activity lifecycle step to the MapView, which needs them to
     * manage its rendering and saved map state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        vMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        vMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        vMapView.onSaveInstanceState(outState);
    }
}
