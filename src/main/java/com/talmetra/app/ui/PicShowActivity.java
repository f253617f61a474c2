/*
 * Shows a full-screen, swipeable gallery of pictures that can be local files or http/https URLs,
 * with a page counter and a button that saves the current picture to the device gallery. The URL
 * list and starting index arrive through the shared LCApplication.mHashMap under the keys "list"
 * and "index", and init removes both keys as it reads them. mIndex is the shared cursor: init
 * seeds it, page selection updates it, setIndexShow clamps and displays it, and the save button
 * reads it. Tapping any picture closes the screen.
 */
package com.talmetra.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvetra.photoview.PhotoView;
import cn.selvetra.photoview.PhotoViewAttacher;
import cn.yohoutils.SafetyUtil;
import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.UIUtil;

import java.io.FileNotFoundException;
import java.util.List;

/*************
 * 图片浏览
 *************/
public class PicShowActivity extends BaseActivity {
    /**
     * Pager adapter built in init; it reads mPicUrls directly, so the list must be set before the
     * adapter is attached.
     */
    private ViewpagerAdapter mAdapter = null;
    private ViewPager vPictures = null;
    private TextView vIndex = null;
    private TextView vSave = null;

    /**
     * Picture paths or URLs taken from LCApplication.mHashMap; stays null if the "list" key was
     * not present.
     */
    private List<String> mPicUrls = null;
    /**
     * Zero-based position of the visible picture, shown to the user as mIndex + 1.
     */
    private int mIndex = -1;
    private int mTotal = 0;


    public PicShowActivity() {
        super(R.layout.activity_picshow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	}

    @SuppressWarnings("unchecked")
	@Override
    protected void init() {
        // init uses vPictures and vIndex, so it relies on findViews having already looked them up.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mCanFinsh = false;

        // Each entry is removed right after it is read, so a later opening of this screen never
        // picks up values left from an earlier one.
        if(LCApplication.mHashMap.containsKey("list")){
            mPicUrls = (List<String>)LCApplication.mHashMap.get("list");
            LCApplication.mHashMap.remove("list");
        }
        if(LCApplication.mHashMap.containsKey("index")){
            mIndex = (Integer)LCApplication.mHashMap.get("index");
            LCApplication.mHashMap.remove("index");
        }

        setIndexShow();

        mAdapter = new ViewpagerAdapter();
        vPictures.setAdapter(mAdapter);
        // setCurrentItem comes after setAdapter because the pager can only move to a page its
        // adapter reports.
        vPictures.setCurrentItem(mIndex);
	}
    
    @Override
    protected void findViews() {
        vPictures = (ViewPager)findViewById(R.id.pic_viewpager);
        vIndex = (TextView)findViewById(R.id.pager_index);
        vSave = (TextView)findViewById(R.id.save);

	}

	@Override
	protected void setListeners() {
        vPictures.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps mIndex in step with the visible page, so the counter and the save button
                // both follow swipes.
                mIndex = i;
                setIndexShow();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

		vSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // 保存图片到本地
                String url = mPicUrls.get(mIndex);
                if(StringUtil.isEmpty(url)) return;

                // The saved file is named "LC_" + the value returned for the URL + ".jpg", and
                // that same value becomes the gallery title in onSuccess.
                final String fileName = SafetyUtil.encryptStringToMd5(url, "16");
                NormalManager.instance().downLoadFile(url, ConfigManager.IMG_PATH, "LC_" + fileName + ".jpg" , new ContentListener<String>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        // result is the local path handed back by downLoadFile; a
                        // FileNotFoundException is only printed, and the scan broadcast and toast
                        // below still run.
                        try {
                            MediaStore.Images.Media.insertImage(getContentResolver(), result, fileName, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // 最后通知图库更新
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + result)));
                        UIUtil.showShortMessage("已经保存至图库");
                    }

                    // A failed download is ignored, so the user sees no message.
                    @Override
                    public void onError(String msg) {

                    }
                });

			}
		});
    }

    /**
     * Refreshes the counter text; it returns early when there are no pictures, leaving the view as
     * it was.
     */
    private void setIndexShow() {
        if(mPicUrls == null || mPicUrls.size() == 0) return;
        mTotal = mPicUrls.size();
        // With one picture the counter is hidden, and mIndex is neither clamped nor shown.
        if(mTotal == 1){
            vIndex.setVisibility(View.GONE);
        }
        else{
            // Clamps an index past the end, e.g. mIndex 5 with 3 pictures becomes 2 and shows
            // "3/3"; mIndex 0 shows "1/3".
            if(mIndex + 1 > mTotal) mIndex = mTotal - 1;
            vIndex.setText(mIndex + 1 + "/" + mTotal);
        }
    }

    class ViewpagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object given here is the inflated view returned by instantiateItem, so removing
            // it detaches exactly that page.
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);

        }

        @Override
        public int getCount() {
            // Returns 0 when no list was passed, which leaves the pager empty.
            return mPicUrls == null ? 0 : mPicUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_single_picshow, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.photoshow);
            // 设置图片的伸缩类:按照控件的大小适配
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            String imgPath = mPicUrls.get(position);
            if(imgPath != null && !imgPath.startsWith("http:") && !imgPath.startsWith("https:")){
                imgPath = "file:///" + imgPath;
            }

            ImageLoader.instance().displayImage(imageView, imgPath);

            container.addView(view,0);
            // A tap anywhere on a picture closes the whole activity, not just the page.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    PicShowActivity.this.finish();
                }
            });

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity because instantiateItem returns the page view itself
            // as its key.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * Returning null and ignoring restoreState means the adapter keeps no state of its own
         * when the pager is recreated.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }
}
