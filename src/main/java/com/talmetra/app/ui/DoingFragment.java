/*
 * Shows the activity list tab: a ListView with a banner pager in its header and one thumbnail row
 * per entry, filled by a getDoingInfo request started when the view is created. The success
 * callback stores "banner" in mImages, which ViewpagerAdapter reads for page count and image URLs,
 * and puts the "list" objects into mInfoList, which both the row adapter and the item click
 * handler read. Tapping a row opens either UrlActivity with the entry's "url" or
 * DoingDetailActivity with its "type" as the "id" extra.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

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

public class DoingFragment extends BaseFragment {
    private DoingAdapter vListApater;
    private ListView vList;
    private ViewpagerAdapter mViewpagerAdapter;
    private RelativeLayout vImageLayout;

    public DoingFragment() {
    }

    /**
     * Shared by the row adapter and the click listener; null until a response with a "list" array
     * arrives.
     */
    private List<JSONObject> mInfoList;
    private TazuViewPager vViewPager;
    /**
     * Banner entries read directly by ViewpagerAdapter for count and URLs.
     */
    private JSONArray mImages;
    private View vHead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_doing, container,
                false);

        // Inflated without a parent so it can be added as a ListView header.
        vHead = View.inflate(getActivity(), R.layout.head_doing, null);


        vList = (ListView) parentView.findViewById(R.id.list);
        // Starts with no data; rows arrive through setDataSource in getDoingInfo.
        vListApater = new DoingAdapter(getActivity(), null);


        // Added before setAdapter, which older ListView versions require.
        vList.addHeaderView(vHead);

        int w = LCApplication.SCREEN_W;
        // Banner height keeps a 280:375 ratio with integer division; a 1080 px screen gives 302400
        // / 375 = 806 px.
        int h = w * 280 / 375;

        vImageLayout = (RelativeLayout) vHead.findViewById(R.id.images_layout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);

        vImageLayout.setLayoutParams(lp);


        vViewPager = (TazuViewPager) vHead.findViewById(R.id.images);

        // Needs vImageLayout and vViewPager assigned above; hides the header until banner data
        // arrives.
        showHeadView(null);



        vList.setAdapter(vListApater);

        getDoingInfo();


        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position 0 is the header view
                int index = position - 1;
                // A tap at position 3 maps to mInfoList index 2; the bounds check also ignores
                // taps before any data has loaded.
                if (index >= 0 && mInfoList != null && mInfoList.size() > index) {
                    JSONObject jo = mInfoList.get(index);
                    if(jo != null){
                        String type = jo.optString("type");
                        Intent intent;
                        // Entries of type "3" open their "url" in UrlActivity; every other type
                        // opens the detail screen.
                        if("3".equals(type)){
                            intent = new Intent(getActivity(), UrlActivity.class);
                            intent.putExtra("url", jo.optString("url"));
                        }else{
                            intent = new Intent(getActivity(), DoingDetailActivity.class);
                            // DoingDetailActivity reads this value back from the "id" extra and
                            // sends it with its own request.
                            intent.putExtra("id", type);
                        }
                        startActivity(intent);
                    }

                }
            }
        });


        return parentView;
    }

    private void showHeadView(JSONArray joIndex) {
        // An empty array hides the header just like null, so no zero-page pager is shown.
        if (joIndex == null || joIndex.length() == 0) {
            vImageLayout.setVisibility(View.GONE);
            vHead.setVisibility(View.GONE);
        } else {
            vImageLayout.setVisibility(View.VISIBLE);
            vHead.setVisibility(View.VISIBLE);
            // A new adapter makes the pager rebuild its pages from the current mImages.
            mViewpagerAdapter = new ViewpagerAdapter();
            vViewPager.setAdapter(mViewpagerAdapter);
        }


    }


    private void getDoingInfo() {
        NormalManager.instance().getDoingInfo(new ContentListener<JSONObject>() {
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {
                vLoadingDialog = DialogUtil.createLoadingDialog(getActivity());
            }

            @Override
            public void onSuccess(JSONObject result) {

                if (result != null) {
                    // Assigned before showHeadView because the pager adapter reads the field, not
                    // the argument.
                    mImages = result.optJSONArray("banner");

                    showHeadView(mImages);


                    JSONArray jaList = result.optJSONArray("list");
                    if (jaList != null) {
                        // A new list per response; null elements are skipped, so indexes follow
                        // the filtered list that the click handler also uses.
                        mInfoList = new ArrayList<JSONObject>();
                        for (int i = 0; i < jaList.length(); i++) {
                            JSONObject ja = jaList.optJSONObject(i);
                            if (ja != null) {
                                mInfoList.add(ja);
                            }
                        }
                    }
                    // Runs even when "list" is absent, passing the previous mInfoList.
                    vListApater.setDataSource(mInfoList);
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
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Positions beyond the array get a blank page.
            if (mImages != null && mImages.length() > position) {
                String imgUrl = ImageUrlUtil.get750x560Url(mImages.optString(position));
                ImageLoader.instance().displayImage(imageView, imgUrl);
            }
            // Inserted at index 0; the pager locates pages through isViewFromObject, not by child
            // order.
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

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restoreState has no page state to apply.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

    }

    /**
     * Binds each entry to an item_doing_main row that shows only a thumbnail from the entry's
     * "image".
     */
    private class DoingAdapter extends EfficientAdapter<JSONObject> {

        public DoingAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_doing_main;
        }

        @Override
        protected void initView(View v) {

            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vThumb = (ImageView) v.findViewById(R.id.doing_thumb);
                int w = LCApplication.SCREEN_W;
                // Thumbnail height keeps a 160:375 ratio; a 1080 px screen gives 460 px, set once
                // when the holder is created.
                int h = w * 160 / 375;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
                holder.vThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.vThumb.setLayoutParams(lp);

                v.setTag(holder);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, int pos) {

            ViewHolder holder = (ViewHolder) view.getTag();

            if (info != null) {
                // A null entry skips loading, leaving whatever image the recycled view already
                // showed.
                String imgUrl = ImageUrlUtil.get750x320Url(info.optString("image"));
                ImageLoader.instance().displayImage(holder.vThumb, imgUrl);
            }

        }

        private class ViewHolder {
            private ImageView vThumb;
        }
    }
}
