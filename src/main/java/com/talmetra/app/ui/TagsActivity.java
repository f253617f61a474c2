/*
 * Lets the user pick tags from groups supplied by NormalManager.getUserTags, with one TagView per
 * group, and change the current city. The isFav extra picks one of two modes. In filter mode a
 * single tap on a tag closes the screen with that tag and the city. Otherwise tags are
 * multi-selected and the save button sends them to the server. Earlier selections arrive through
 * LCApplication.mHashMap under "list" and saved ones go back the same way, so that map carries
 * data between this screen and its caller.
 */
package com.talmetra.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.TagView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsActivity extends BaseActivity {
    private TextView vCityLeft;
    private TextView vCityRight;

    private TextView vCity;

    private LinearLayout vTagsLayout;

    private ImageView vBack;
    private TextView vTitle;
    private TextView vSave;
    private ImageView vGuide;

    /**
     * True in filter mode, where a tag is a single-tap choice and the save button is hidden.
     */
    private boolean mIsFilter = false;

    private CityInfo mCurCity;

    /**
     * Selection handed in by the caller through mHashMap and applied to every group's TagView.
     */
    private List<BaseInfo<JSONObject>> mDefaultSelect;
    private static final int REQUEST_CITY_SELECT = 1;
    
    public TagsActivity() {
        super(R.layout.activity_tags, false, false);

    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
        vTitle = (TextView) findView(R.id.title);
        vSave = (TextView) findView(R.id.save);

        vCityLeft = (TextView) findView(R.id.city_left);
        vCityRight = (TextView) findView(R.id.city_right);

        vCity = (TextView) findView(R.id.city);
        vTagsLayout = (LinearLayout) findView(R.id.tags_layout);
        vGuide = (ImageView) findViewById(R.id.guide);
    }

    @Override
    protected void setListeners() {

        vGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vGuide.setVisibility(View.GONE);
            }
        });

        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is opened for a result with sendAll set to false, and its choice
                // comes back in onActivityResult under REQUEST_CITY_SELECT.
                Intent intent = new Intent(getApplication(), CityListActivity.class);
                intent.putExtra("sendAll", false);
                startActivityForResult(intent, REQUEST_CITY_SELECT);
            }
        });

        vSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserTag();
            }
        });

    }

    @Override
    protected void init() {
        // The flag reads 0 until this screen has been opened once, so the guide overlay shows only
        // the first time; the flag is then set to 1 at once.
        int showFlg = StorageUtil.getIntDataFromSharedPreferences(getApplicationContext(),
                "lcFile", "tag_setting_guide");
        if (showFlg == 0) {
            vGuide.setVisibility(View.VISIBLE);
        } else {
            vGuide.setVisibility(View.GONE);
        }
        StorageUtil.saveIntDataBySharedPreferences(getApplicationContext(), "lcFile",
                "tag_setting_guide", 1);
        Intent intent = getIntent();

        mIsFilter = intent.getBooleanExtra("isFav", false);
        String cityLeft = intent.getStringExtra("type");
        String cityRight = intent.getStringExtra("typeName");

        vCityLeft.setText(cityLeft);
        vCityRight.setText(cityRight);

        // The entry is removed after it is read, so a later visit does not pick up this selection
        // again.
        if (LCApplication.mHashMap.containsKey("list")) {
            mDefaultSelect = (List<BaseInfo<JSONObject>>) LCApplication.mHashMap.get("list");
            LCApplication.mHashMap.remove("list");
        }

        if (mIsFilter) {
            vSave.setVisibility(View.GONE);
        }

        mCurCity = ConfigManager.getCurCity();
        vCity.setText(mCurCity.nameCn);
        JSONArray jaTag = NormalManager.instance().getUserTags();
        // The tag container is cleared and rebuilt only when groups come back; otherwise it is
        // left as it is.
        if (jaTag != null && jaTag.length() > 0) {
            vTagsLayout.removeAllViews();
            for (int i = 0; i < jaTag.length(); i++) {
                JSONObject jo = jaTag.optJSONObject(i);
                showUserTag(jo);
            }
        }
    }

    private void saveUserTag() {
        final List<BaseInfo<JSONObject>> dataList = getUserTag();
        // With nothing selected the user is prompted and no request is sent.
        if (dataList == null || dataList.size() == 0) {
            UIUtil.showShortMessage("请选择标签");
            return;
        }
        StringBuffer tags = new StringBuffer();
        for (int i = 0; i < dataList.size(); i++) {
            BaseInfo<JSONObject> baseInfo = dataList.get(i);
            if (baseInfo != null) {
                JSONObject info = baseInfo.getInfo();
                if (info != null) {
                    String id = info.optString("id");
                    if (!StringUtil.isEmpty(id)) {
                        // Each id is prefixed with a comma, and the leading comma is cut off
                        // below: ids 3 and 7 build ",3,7" and send "3,7". If no selected tag has
                        // an id, the buffer stays empty and nothing is sent.
                        tags.append(",").append(id);
                    }
                }
            }
        }
        if (tags.length() > 0) {
            String tagStr = tags.substring(1);
            NormalManager.instance().setUserTag(tagStr, new ContentListener<String>() {

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onSuccess(String result) {
                    UIUtil.showShortMessage(result);
                    // The saved selection is handed back to the caller through mHashMap before the
                    // screen finishes with RESULT_OK.
                    LCApplication.mHashMap.put("list", dataList);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String msg) {
                    UIUtil.showShortMessage(msg);
                }
            });
        }
    }

    /**
     * Collects the selected entries from the TagView in each inflated group row. It returns null
     * only if the container was never found.
     */
    private List<BaseInfo<JSONObject>> getUserTag() {
        List<BaseInfo<JSONObject>> selectTagList = null;
        if (vTagsLayout == null) {
            return null;
        }
        selectTagList = new ArrayList<BaseInfo<JSONObject>>();
        TagView vTagLayout;
        for (int i = 0; i < vTagsLayout.getChildCount(); i++) {
            // Every child of vTagsLayout is a view_user_tag row added by showUserTag, so each one
            // holds a tag_layout TagView.
            vTagLayout = (TagView) vTagsLayout.getChildAt(i).findViewById(R.id.tag_layout);
            selectTagList.addAll(vTagLayout.getSelectedData());
        }
        return selectTagList;
    }

    private void showUserTag(final JSONObject jo) {
        if (jo == null) {
            return;
        }
        LinearLayout view = (LinearLayout) View.inflate(getApplicationContext(), R.layout.view_user_tag, null);
        TextView vTitle = (TextView) view.findViewById(R.id.tag_title);
        final TagView vTagLayout = (TagView) view.findViewById(R.id.tag_layout);
        // Filter mode uses show type 0 with a callback that returns the tapped tag at once.
        // Otherwise show type 1 is used, and getUserTag reads the choices back when saving.
        if (mIsFilter) {
            vTagLayout.setShowType(0);
            vTagLayout.setClickCallback(new TagView.ClickCallback() {
                @Override
                public void singleClick(BaseInfo<JSONObject> info) {
                    Intent intent = new Intent();
                    // The tag goes back through mHashMap under "info", while the current city goes
                    // on the result intent.
                    LCApplication.mHashMap.put("info", info);
                    intent.putExtra("info", mCurCity);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            vTagLayout.setShowType(1);
        }
        // maxCount reads as 0 when the group leaves it out.
        vTagLayout.setMaxCount(jo.optInt("maxCount"));
        JSONArray tags = jo.optJSONArray("items");
        // A group with no items returns before addView, so it is never added to vTagsLayout and
        // getUserTag never reads it.
        if (tags == null || tags.length() == 0) {
            view.setVisibility(View.GONE);
            return;
        }

        vTitle.setText(jo.optString("name"));
        vTitle.setTag(R.id.tag_id, jo.optString("id"));

        List<BaseInfo<JSONObject>> datList = new ArrayList<>();
        JSONObject data;

        for (int i = 0; i < tags.length(); i++) {
            data = tags.optJSONObject(i);
            if (data != null) {
                BaseInfo<JSONObject> baseInfo = new BaseInfo<>(data.optString("id"), data);
                datList.add(baseInfo);
            }
        }
        // dip2px converts the 24dp inset to pixels, so the width left for tags scales with screen
        // density.
        vTagLayout.setLayoutWidth(LCApplication.SCREEN_W - SystemUtil.dip2px(getApplicationContext(), 24.0F));
        vTagLayout.setDataSource(datList);
        vTagLayout.setSelectedData(mDefaultSelect);
        vTagsLayout.addView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return is handled; a cancelled city picker leaves the current city
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CITY_SELECT:
                // The picked city arrives as the serializable "info" extra. It is shown, sent to
                // the server as the user's address and saved as the current city.
                mCurCity = (CityInfo) data.getSerializableExtra("info");
                vCity.setText(mCurCity.nameCn);
                updateAddress(mCurCity.nameCn);
                ConfigManager.saveCurCity(mCurCity);
                break;
            default:
                break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void updateAddress(String city) {
        // An empty city name sends no request. The server's reply is shown only when it has text,
        // while an error message is always shown.
        if (!StringUtil.isEmpty(city)) {
            NormalManager.instance().updateAddress(city, new ContentListener<String>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onSuccess(String result) {
                    if (!StringUtil.isEmpty(result)) {
                        UIUtil.showShortMessage(result);
                    }
                }

                @Override
                public void onError(String msg) {
                    UIUtil.showShortMessage(msg);
                }
            });
        }
    }

}
