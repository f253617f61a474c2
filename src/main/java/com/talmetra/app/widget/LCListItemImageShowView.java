/*
 * Shows a list of image URLs as a compact preview of up to three images plus a "+N" count of the
 * rest, and hides itself when the list is null or empty. setSource picks the arrangement from the
 * list size and resizes the first image, while setImageShow loads each URL through ImageUrlUtil
 * and ImageLoader.
 */
package com.talmetra.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.SystemUtil;

import com.talmetra.app.R;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.utils.ImageUrlUtil;

import java.util.List;

/**
 * 按照规则显示图片多图控件
 */
public class LCListItemImageShowView extends RelativeLayout {
	/**
	 * 图片数据
	 */
	private List<String> mDataList = null;

	private ImageView vImg01 = null;
	private ImageView vImg02 = null;
	private ImageView vImg03 = null;
	private TextView vCount = null;

	public LCListItemImageShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LCListItemImageShowView(Context context) {
		this(context, null);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_list_item, this);
		vImg01 = (ImageView) findViewById(R.id.img01);
		vImg02 = (ImageView) findViewById(R.id.img02);
		vImg03 = (ImageView) findViewById(R.id.img03);
		vCount = (TextView) findViewById(R.id.count);
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public List<String> getSource() {
		return mDataList;
	}

	/**
	 * setSource keeps the caller's list object itself, so clearing here also empties the caller's
	 * list; visibility and shown images are left as they are.
	 */
	public void clearData() {
		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}
	}

	/**
	 * 设置数据源
	 * 
	 * @param dataList
	 */
	public void setSource(List<String> dataList) {
		// A null or empty list hides the whole view and is still stored, so getSource returns it.
		if (dataList != null && dataList.size() != 0) {
			setVisibility(View.VISIBLE);
			mDataList = dataList;
			if (mDataList.size() == 1) {
				// A single image gets a larger 262 by 196 dp frame; with two or more, the first
				// image is 232 by 174 dp and the second and third keep their layout sizes.
				RelativeLayout.LayoutParams vImg01Params = (LayoutParams) vImg01.getLayoutParams();
				vImg01Params.width = SystemUtil.dip2px(getContext(), 262);
				vImg01Params.height = SystemUtil.dip2px(getContext(), 196);
				vImg01.setLayoutParams(vImg01Params);
				setImageShow(dataList.get(0), vImg01);
				vImg01.setVisibility(View.VISIBLE);
				vImg02.setVisibility(View.GONE);
				vImg03.setVisibility(View.GONE);
				vCount.setVisibility(View.GONE);
			} else {
				RelativeLayout.LayoutParams vImg01Params = (LayoutParams) vImg01.getLayoutParams();
				vImg01Params.width = SystemUtil.dip2px(getContext(), 232);
				vImg01Params.height = SystemUtil.dip2px(getContext(), 174);
				vImg01.setLayoutParams(vImg01Params);
				if (mDataList.size() == 2) {
					setImageShow(dataList.get(0), vImg01);
					setImageShow(dataList.get(1), vImg02);
					vImg01.setVisibility(View.VISIBLE);
					vImg02.setVisibility(View.VISIBLE);
					vImg03.setVisibility(View.GONE);
					vCount.setVisibility(View.GONE);
				} else if (mDataList.size() >= 3) {
					setImageShow(dataList.get(0), vImg01);
					setImageShow(dataList.get(1), vImg02);
					setImageShow(dataList.get(2), vImg03);
					vImg01.setVisibility(View.VISIBLE);
					vImg02.setVisibility(View.VISIBLE);
					vImg03.setVisibility(View.VISIBLE);
					if (mDataList.size() == 3) {
						vCount.setVisibility(View.GONE);
					} else {
						vCount.setVisibility(View.VISIBLE);
						vCount.setText("+" + (mDataList.size() - 3));
					}
				}
			}
		} else {
			setVisibility(View.GONE);
			mDataList = dataList;
		}
	}

	/**
	 * 设置图片显示
	 * 
	 * @param imgUrl
	 * @param imageView
	 */
	private void setImageShow(String imgUrl, ImageView imageView) {
		// The old bitmap is cleared first so the view does not show a previous image while the new
		// one loads; the URL is rewritten by ImageUrlUtil.get750x560Url before loading.
		imageView.setImageBitmap(null);
		imageView.setVisibility(View.VISIBLE);
		String imgFms = ImageUrlUtil.get750x560Url(imgUrl);
		ImageLoader.instance().displayImage(imageView, imgFms);
	}
}
