/*
 * Shows the detail screen for one activity entry: a list whose header holds a paging image banner,
 * filled by a single request keyed by the "id" intent extra. init relies on vHead and vList set in
 * findViews, sizes and attaches the header, installs the row adapter, then calls getDoingDetail.
 * Its success callback stores the "banner" array in mImages, which ViewpagerAdapter reads for page
 * count and image URLs, and hands the "list" objects to the row adapter. Each row's button opens
 * UrlActivity with that row's "url".
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.TazuViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoingDetailActivity extends BaseActivity {

    private ImageView vBack;
    private DoingAdapter mListAdapter;
    private View vHead;
    private ListView vList = null;
    private ViewpagerAdapter mViewpagerAdapter;
    /**
     * Rows from the last successful response; stays null until a response carries a "list" array.
     */
    private List<JSONObject> mInfoList;
    /**
     * Banner entries shared with ViewpagerAdapter, which reads this field on every count and page
     * build rather than taking a copy.
     */
    private JSONArray mImages;

    public DoingDetailActivity() {
        super(R.layout.activity_doingdetail);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
        vList = (ListView) findView(R.id.list);

        // Inflated without a parent so it can be added as a ListView header in init.
        vHead = View.inflate(getApplicationContext(), R.layout.head_doing, null);


    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void init() {
        int w = LCApplication.SCREEN_W;
        // Banner height keeps a 160:375 ratio to screen width using integer division; a 1080 px
        // screen gives 172800 / 375 = 460 px.
        int h = w * 160 / 375;
        RelativeLayout vImageLayout = (RelativeLayout) vHead.findViewById(R.id.images_layout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);

        vImageLayout.setLayoutParams(lp);

        // The header is added before setAdapter, which older ListView versions require, and is
        // hidden right after until data arrives.
        vList.addHeaderView(vHead);

        showHeadView(null);

        // mInfoList is still null here, so the adapter starts empty and receives rows later
        // through setDataSource.
        mListAdapter = new DoingAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mListAdapter);

        // The extra holds the entry "type" that DoingFragment sends under the "id" key.
        String type = getIntent().getStringExtra("id");
        getDoingDetail(type);
    }


    /**
     * Only the null test uses the argument; a non-null array shows the header and installs a fresh
     * ViewpagerAdapter, so the pager rebuilds its pages from the current mImages.
     */
    private void showHeadView(JSONArray joIndex) {
        if (joIndex == null) {
            vHead.setVisibility(View.GONE);
        } else {
            vHead.setVisibility(View.VISIBLE);
            TazuViewPager vViewPager = (TazuViewPager) vHead.findViewById(R.id.images);
            mViewpagerAdapter = new ViewpagerAdapter();
            vViewPager.setAdapter(mViewpagerAdapter);
        }

    }


    private void getDoingDetail(String type) {
        NormalManager.instance().getDoingDetail( type, new ContentListener<JSONObject>() {
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {
                // Kept in a callback field so both onSuccess and onError can dismiss it.
                vLoadingDialog = DialogUtil.createLoadingDialog(DoingDetailActivity.this);
            }

            @Override
            public void onSuccess(JSONObject result) {

                if (result != null) {
                    // Assigned before showHeadView because the pager adapter reads the field, not
                    // the argument passed in.
                    mImages = result.optJSONArray("banner");

                    showHeadView(mImages);


                    JSONArray jaList = result.optJSONArray("list");
                    if (jaList != null) {
                        // A new list per response; null elements are skipped, so the row count can
                        // be lower than the array length.
                        mInfoList = new ArrayList<JSONObject>();
                        for (int i = 0; i < jaList.length(); i++) {
                            JSONObject ja = jaList.optJSONObject(i);
                            if (ja != null) {
                                mInfoList.add(ja);
                            }
                        }
                    }
                    // Runs even when "list" is absent, passing whatever mInfoList already held.
                    mListAdapter.setDataSource(mInfoList);
                }
                // Dismissed after the result is handled, including when the result is null.
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                UIUtil.showShortMessage(msg);
            }
        });
    }


    /**
     * Binds each response object to an item_doing_detail row, with the "status" value choosing the
     * texts, background and icon.
     */
    private class DoingAdapter extends EfficientAdapter<JSONObject> {

        public DoingAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_doing_detail;
        }

        @Override
        protected void initView(View v) {

            // The holder is created once per row view; recycled views keep their tag and skip the
            // lookups.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vImg = (ImageView) v.findViewById(R.id.doing_img);
                holder.vTitle = (TextView) v.findViewById(R.id.doing_title);
                holder.vTime = (TextView) v.findViewById(R.id.doing_time);
                holder.vGo = (TextView) v.findViewById(R.id.doing_go);

                v.setTag(holder);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, int pos) {

            ViewHolder holder = (ViewHolder) view.getTag();

            if (info != null) {
                // optInt yields 0 when the key is missing; any status other than 1, 2 or 3 sets no
                // background, time text, button text or icon.
                int status = info.optInt("status");
                holder.vTitle.setText(info.optString("title"));
                final String url = info.optString("url");
                if(status == 3){
                    view.setBackgroundColor(0xfff79618);
                    holder.vTime.setText("已开奖");
                    holder.vGo.setText("中奖详情");
                    holder.vImg.setImageResource(R.mipmap.img_gifted);
                }else if(status == 1){
                    view.setBackgroundColor(getResources().getColor(R.color.main_red));
                    holder.vTime.setText("未开始");
                    holder.vGo.setText("查看详情");
                    holder.vImg.setImageResource(R.mipmap.img_gift);
                }else if(status == 2){
                    view.setBackgroundColor(getResources().getColor(R.color.main_red));
                    // Only status 2 shows the server's "format" string in the time field.
                    holder.vTime.setText(info.optString("format"));
                    holder.vGo.setText("我要参加");
                    holder.vImg.setImageResource(R.mipmap.img_gift);
                }

                // Reattached on every bind because row views are recycled, so the click opens the
                // url captured for this row.
                holder.vGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), UrlActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                });



            }

        }

        private class ViewHolder {
            private ImageView vImg;
            private TextView vTitle;
            private TextView vTime;
            private TextView vGo;
        }
    }

    /**
     * Builds one ImageView page per entry in mImages.
     */
    class ViewpagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever its data
            // changes.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mImages != null ? mImages.length() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Guards positions beyond the array; such a page stays blank.
            if (mImages != null && mImages.length() > position) {
                // Each banner entry is a string passed through get750x560Url before loading.
                String imgUrl = ImageUrlUtil.get750x560Url(mImages.optString(position));
                ImageLoader.instance().displayImage(imageView, imgUrl);
            }
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // page key.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * Nothing is saved, so restoreState has no page state to apply.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }


    }
}
