/*
 * Shows a strip of up to ten square image slots for picking photos, filled from a list of
 * ImageInfo. While that list holds fewer than MAX_COUNT items, an extra "add" slot is appended.
 * setSource keeps a private copy of the list, hides every slot, then fills slot i from item i and
 * binds click handlers. Those handlers report the copy and the slot index to the listener.
 * Deleting removes the item from the copy and calls setSource again to redraw the strip.
 */
package com.talmetra.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.yohoutils.SystemUtil;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class PublishPhotoShowView extends RelativeLayout {

    private List<ImageInfo> mDataList = null;//原始的数据
    private LinearLayout vMultipleImg = null;
    /**
     * Holds the ten slot containers in order layout11 to layout15, then layout21 to layout25; slot
     * i always shows item i of the list being rendered.
     */
    private List<RelativeLayout> mImageList = null;
    private GridPhotoShowItemClickListener mItemClickListener = null;
    /**
     * Thumb value that marks the synthetic add slot, so setSource can tell it apart from real
     * images.
     */
    private final String MORE_STRING = "MORE";
    /**
     * When the data holds fewer than this many items, an add slot is appended, e.g. 9 means that 9
     * images leave no add slot.
     */
    private int MAX_COUNT = 9;
    
    public PublishPhotoShowView(Context context) {
        this(context,null);
    }

    public PublishPhotoShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_photo_publish, this);
        
        // Slot side = (screen width − 40 dp) / 5. For example, with a 1080 px screen at density 3,
        // bank is 120 and w = 192 px.
        int bank = SystemUtil.dip2px(context,40);
        int w = (LCApplication.SCREEN_W - bank)/5;
        vMultipleImg = (LinearLayout) findViewById(R.id.imgMultiple); 
        
        mImageList = new ArrayList<RelativeLayout>();
        RelativeLayout layout11 = (RelativeLayout) vMultipleImg.findViewById(R.id.layout11);
        // This one params object, sized w×w, is assigned to every slot below, so all ten share the
        // same size.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout11.getLayoutParams();
        lp.height = w;
        lp.width = w;
        layout11.setLayoutParams(lp);
        mImageList.add(layout11);
        
        RelativeLayout layout12 = (RelativeLayout) vMultipleImg.findViewById(R.id.layout12);
        layout12.setLayoutParams(lp);
        mImageList.add(layout12);
        
        RelativeLayout layout13 = (RelativeLayout) vMultipleImg.findViewById(R.id.layout13);
        layout13.setLayoutParams(lp);
        mImageList.add(layout13);
        
        RelativeLayout layout14 = (RelativeLayout) vMultipleImg.findViewById(R.id.layout14);
        layout14.setLayoutParams(lp);
        mImageList.add(layout14);
        
        RelativeLayout layout15 = (RelativeLayout) vMultipleImg.findViewById(R.id.layout15);
        layout15.setLayoutParams(lp);
        mImageList.add(layout15);
        
        RelativeLayout layout21 = (RelativeLayout) vMultipleImg.findViewById(R.id.layout21);
        layout21.setLayoutParams(lp);
        mImageList.add(layout21);
        
        RelativeLayout layout22 = (RelativeLayout) vMultipleImg.findViewById(R.id.layout22);
        layout22.setLayoutParams(lp);
        mImageList.add(layout22);
        
        RelativeLayout layout23 = (RelativeLayout) vMultipleImg.findViewById(R.id.layout23);
        layout23.setLayoutParams(lp);
        mImageList.add(layout23);
        
        RelativeLayout layout24 = (RelativeLayout) vMultipleImg.findViewById(R.id.layout24);
        layout24.setLayoutParams(lp);
        mImageList.add(layout24);
        
        RelativeLayout layout25 = (RelativeLayout) vMultipleImg.findViewById(R.id.layout25);
        layout25.setLayoutParams(lp);
        mImageList.add(layout25);
    }
    

    public void setItemOnClickListener(GridPhotoShowItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public List<ImageInfo> getSource() {
        return mDataList;
    }

    /**
     * After this, getSource returns null and the delete handler ignores clicks until setSource is
     * called again.
     */
    public void clearData(){
        if(mDataList != null) {
            mDataList.clear();
            mDataList = null;
        }
    }

    public int getMaxCount(){
        return MAX_COUNT;
    }

    public void setMaxCount(int MAX_COUNT){
        this.MAX_COUNT = MAX_COUNT;
    }

    /**
     * Can be called again at any time; it rebuilds all slot state and click handlers from
     * dataList.
     */
    public void setSource(List<ImageInfo> dataList) {
        setVisibility(View.VISIBLE);
        int i;
        // Hides every slot first, so slots beyond the new item count stay hidden after a shrink.
        for(i=0;i<mImageList.size();i++){
            RelativeLayout layout = mImageList.get(i);
            layout.setVisibility(View.GONE);
        }
        
        List<ImageInfo> newList;
        if(dataList == null){
            mDataList = new ArrayList<ImageInfo>();
            newList = new ArrayList<ImageInfo>();
        } else {
            // Makes two copies, so the caller's list is never edited here. mDataList is what
            // listeners receive and what delete changes, while newList also carries the add
            // sentinel.
            mDataList = new ArrayList<ImageInfo>(dataList);
            newList = new ArrayList<ImageInfo>(dataList);
        }
        
        int size = newList.size();
        // For example, with MAX_COUNT 9 and 3 images, newList has 4 entries: three images plus the
        // add slot at index 3.
        if(size < MAX_COUNT) {
            ImageInfo info = new ImageInfo();
            info.setThumb(MORE_STRING);
            newList.add(info);
        }

        size = newList.size();
        vMultipleImg.setVisibility(View.VISIBLE);
        for(i=0;i<size;i++){
            final int pos = i;
            RelativeLayout layout = mImageList.get(i);
            ImageInfo info = newList.get(i);
            String imgUrl = info.getThumb();
            layout.setVisibility(View.VISIBLE);
            final ImageView imageView = (ImageView) layout.findViewById(R.id.img);
            // Add slot: shows the add drawable and hides its delete button. A click reports
            // moreClick with pos, which equals the number of real images.
            if(MORE_STRING.equals(imgUrl)){
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.selector_img_add);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null)
                            mItemClickListener.moreClick(mDataList,pos);
                    }
                });
                ImageButton delButton = (ImageButton) layout.findViewById(R.id.del);
                delButton.setVisibility(View.GONE);
            }else {
                ImageButton delButton = (ImageButton) layout.findViewById(R.id.del);
                delButton.setVisibility(View.VISIBLE);
                // Removes the item from mDataList and redraws from it, so setSource copies it into
                // a new mDataList. It then reports delClick with that new list and the removed
                // index. For example, deleting pos 1 from [a,b,c] leaves [a,c] and shows slots a,
                // c and add.
                delButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mDataList is null only after clearData.
                        if (mDataList == null) return;
                        mDataList.remove(pos);
                        setSource(mDataList);
                        if(mItemClickListener != null){
                            mItemClickListener.delClick(mDataList,pos);
                        }
                    }
                });
                setImageShow(imgUrl,imageView,i);
            }
        }
    }
    
    /**
     * Clears the previous bitmap first, because slots are reused across setSource calls and would
     * otherwise show the old image.
     */
    private void setImageShow(String imgUrl, ImageView imageView, int i) {
        imageView.setImageBitmap(null);
        imageView.setVisibility(View.VISIBLE);

        if(imgUrl != null && !imgUrl.startsWith("http:") && !imgUrl.startsWith("https:")){
            imgUrl = "file:///" + imgUrl;
        }

        final int pos = i;

        ImageLoader.instance().displayImage(imageView,imgUrl);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null)
                    mItemClickListener.itemClick(mDataList, pos);
            }
        });
    }

    /**
     * Callbacks for the strip. Each index is the slot position, which matches the item's index in
     * sourceList; for delClick, sourceList is the list after removal.
     */
    public interface GridPhotoShowItemClickListener {
        void itemClick(List<ImageInfo> sourceList, int index);
        void moreClick(List<ImageInfo> sourceList, int index);
        void delClick(List<ImageInfo> sourceList, int index);
        void videoPlayClick(String path);
    }
}
