/*
 * Shows a list of image URLs either as one large image, with an optional video play overlay, or in
 * a grid of nine fixed cells inflated from view_gridshow and sized from the screen width at
 * construction. setSource copies the URLs into mDataList, builds a display list that may end in
 * the MORE marker, then fills cells in one of three modes from XML or setShowMode: plain viewing,
 * editing with delete buttons and an add cell, or a preview capped at eight images plus a count
 * cell. Taps report back through GridPhotoShowItemClickListener with mDataList and an index.
 */
package com.talmetra.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.utils.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：图片展示控件，可增删图片，最多9张图片，显示界面可点击查看
 * 图片显示是9宫格样式，外加一个"更多"按钮
 */
public class TazuGridPhotoShowView extends RelativeLayout {

	/**
	 * Copy of the last non-empty list given to setSource, passed to every callback; after an empty
	 * call it is that argument itself, possibly null.
	 */
	private List<String> mDataList = null;

	private ImageView vSingleImg = null;
	private ImageView vVideoPlay = null;
	private LinearLayout vMultipleImg = null;
	/**
	 * The nine grid cells in row-major order, layout11 to layout33; setSource indexes it by
	 * display position.
	 */
	private List<RelativeLayout> mImageList = null;

	/**
	 * 展示方式 0 正常 (9宫格，点击直接查看) 1 编辑方式(9宫格，点击添加图片，点击删除按钮删除) 2 首页（9宫格显示前8张，最后一张显示“共多少张”）
	 */
	private int mShowMode = 0;

	/**
	 * 首页时用，显示总共多少图片
	 */
	private int mCount = 0;

	private GridPhotoShowItemClickListener mItemClickListener = null;

	/**
	 * Marker added to the display list for the add or count cell; a real URL equal to it would be
	 * drawn as that cell too.
	 */
	private final String MORE_STRING = "MORE";

	public interface GridPhotoShowItemClickListener {
		void itemClick(List<String> dataList, int index);

		/**
		 * 当点击了更多
		 */
		void moreClick(List<String> dataList, int index);

		void delClick(List<String> dataList, int index);

		void videoPlayClick(String xxUrl);

	}

	public TazuGridPhotoShowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.GridPhotoView);
		// Read before init because cell sizes depend on the mode; a later setShowMode changes
		// behaviour but not the sizes.
		mShowMode = a.getInteger(0, 0);
		a.recycle();

		init(context);
	}

	public TazuGridPhotoShowView(Context context) {
		this(context, null);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_gridshow, this);
		int bank = 0;
		// Space removed before dividing by three: 20 dp in preview mode, 28 dp otherwise, e.g. a
		// 1080 px screen at 3x density gives (1080 - 84) / 3 = 332 px cells outside preview mode.
		if (mShowMode == 2) {
			bank = SystemUtil.dip2px(context, (float) 20);
		} else {
			bank = SystemUtil.dip2px(context, (float) 28);
		}

		int singleW = LCApplication.SCREEN_W - SystemUtil.dip2px(context, 24);
		int w = (LCApplication.SCREEN_W - bank) / 3;
		vSingleImg = (ImageView) findViewById(R.id.imgSingle);
		vVideoPlay = (ImageView) findViewById(R.id.video_play);

		RelativeLayout.LayoutParams singleLp = (RelativeLayout.LayoutParams) vSingleImg
				.getLayoutParams();
		singleLp.width = singleW;
		// The single image spans the screen minus 24 dp at a 34:19 ratio, e.g. 680 px wide gives
		// 680 * 19 / 34 = 380 px high.
		singleLp.height = singleW * 19 / 34;
		vSingleImg.setLayoutParams(singleLp);

		vMultipleImg = (LinearLayout) findViewById(R.id.imgMultiple);
		mImageList = new ArrayList<RelativeLayout>();

		RelativeLayout layout11 = (RelativeLayout) vMultipleImg
				.findViewById(R.id.layout11);
		// This one LayoutParams object is assigned to all nine cells, so a later size change on it
		// applies to every cell.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout11
				.getLayoutParams();
		lp.height = w;
		lp.width = w;
		layout11.setLayoutParams(lp);
		mImageList.add(layout11);

		RelativeLayout layout12 = (RelativeLayout) vMultipleImg
				.findViewById(R.id.layout12);
		layout12.setLayoutParams(lp);
		mImageList.add(layout12);

		RelativeLayout layout13 = (RelativeLayout) vMultipleImg
				.findViewById(R.id.layout13);
		layout13.setLayoutParams(lp);
		mImageList.add(layout13);

		RelativeLayout layout21 = (RelativeLayout) vMultipleImg
				.findViewById(R.id.layout21);
		layout21.setLayoutParams(lp);
		mImageList.add(layout21);

		RelativeLayout layout22 = (RelativeLayout) vMultipleImg
				.findViewById(R.id.layout22);
		layout22.setLayoutParams(lp);
		mImageList.add(layout22);

		RelativeLayout layout23 = (RelativeLayout) vMultipleImg
				.findViewById(R.id.layout23);
		layout23.setLayoutParams(lp);
		mImageList.add(layout23);

		RelativeLayout layout31 = (RelativeLayout) vMultipleImg
				.findViewById(R.id.layout31);
		layout31.setLayoutParams(lp);
		mImageList.add(layout31);

		RelativeLayout layout32 = (RelativeLayout) vMultipleImg
				.findViewById(R.id.layout32);
		layout32.setLayoutParams(lp);
		mImageList.add(layout32);

		RelativeLayout layout33 = (RelativeLayout) vMultipleImg
				.findViewById(R.id.layout33);
		layout33.setLayoutParams(lp);
		mImageList.add(layout33);
	}

	/**
	 * Takes effect on the next setSource call; cell sizes set in init are not recomputed.
	 */
	public void setShowMode(int showMode) {
		mShowMode = showMode;

	}

	/**
	 * Read only in preview mode, where it decides whether the count cell replaces the ninth image
	 * and supplies its number.
	 */
	public void setTotalCount(int count) {
		mCount = count;
	}

	public void setItemOnClickListener(
			GridPhotoShowItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

	public void setSource(List<String> dataList, int total) {
		mCount = total;
		setSource(dataList);
	}

	/**
	 * Returns the internal list itself, so clearData or a delete tap also changes what a caller
	 * holds.
	 */
	public List<String> getSource() {
		return mDataList;
	}

	/**
	 * Drops the stored list without touching the visible cells.
	 */
	public void clearData() {
		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}

	}

	public void setSource(List<String> dataList) {
		setSource(dataList, null);
	}

	public void setSource(final List<String> dataList, final String videoUrl) {

		// An empty or null list hides the whole view and stores the argument as-is, so getSource
		// may then return null.
		if (dataList == null || dataList.size() == 0) {
			setVisibility(View.GONE);
			mDataList = dataList;
			return;
		} else {
			setVisibility(View.VISIBLE);
		}

		// Every call rebuilds from scratch, so all cells are hidden first and only the needed ones
		// are shown again.
		for (int i = 0; i < mImageList.size(); i++) {
			mImageList.get(i).setVisibility(View.GONE);
		}

		// mDataList keeps only real URLs for callbacks, while newList is the display list that may
		// gain the marker.
		mDataList = new ArrayList<String>(dataList);

		List<String> newList = new ArrayList<String>(dataList);
		int size = newList.size();
		if (mShowMode == 1) {
			// 不足9张时，追加添加图片按钮
			if (size < 9) {
				// E.g. 4 images give 5 cells with the add cell last; at nine or more no add cell
				// is added.
				newList.add(MORE_STRING);
			}
		} else if (mShowMode == 2) {
			// 首页,8张
			if (mCount > 8) {
				// Compares the total from setTotalCount, not the list size: a total of 15 with 12
				// URLs keeps the first 8 and appends a count cell showing 15.
				while (newList.size() > 8) {
					newList.remove(newList.size() - 1);
				}
				newList.add(MORE_STRING);
			}
		}

		size = newList.size();
		// One entry outside preview mode uses the large image; in editing mode a lone image never
		// reaches this because the add cell makes two entries.
		if (size == 1 && mShowMode != 2) {
			vSingleImg.setVisibility(View.VISIBLE);
			vMultipleImg.setVisibility(View.GONE);
			// The one-list overload passes null here, so the play overlay stays hidden.
			if (!StringUtil.isEmpty(videoUrl)) {
				vVideoPlay.setVisibility(View.VISIBLE);
			} else {
				vVideoPlay.setVisibility(View.GONE);
			}
			String imgUrl = ImageUrlUtil.get700Url(newList.get(0));
			ImageLoader.instance().displayImage(vSingleImg, imgUrl);
			vSingleImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mItemClickListener != null) {
						mItemClickListener.itemClick(mDataList, 0);
					}

				}
			});

			vVideoPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemClickListener != null) {
						mItemClickListener.videoPlayClick(videoUrl);
					}
				}
			});
		} else {
			vVideoPlay.setVisibility(View.GONE);
			vSingleImg.setVisibility(View.GONE);
			vMultipleImg.setVisibility(View.VISIBLE);
			if (mShowMode == 1) {
				// 编辑，显示9张图片
				for (int i = 0; i < size; i++) {
					// Display position also serves as the data index, because the add cell only
					// ever follows the real images.
					final int pos = i;
					RelativeLayout layout = mImageList.get(i);
					String imgUrl = newList.get(i);

					layout.setVisibility(View.VISIBLE);

					ImageView imageView = (ImageView) layout.findViewById(R.id.img);

					TextView textview = (TextView) layout.findViewById(R.id.txt);
					if (MORE_STRING.equals(imgUrl)) {
						// A cell with a txt view shows the marker as text; otherwise its image
						// view shows an icon instead.
						if (textview != null) {
							// 添加的TEXT
							textview.setVisibility(View.VISIBLE);
							imageView.setVisibility(View.GONE);
							if (mShowMode == 1) {
								textview.setBackgroundResource(R.drawable.selector_img_add);
							} else if (mShowMode == 2) {
								textview.setText("共" + mCount + "张");
							}

							textview.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (mItemClickListener != null) {
										mItemClickListener.moreClick(
												mDataList, pos);
									}
								}
							});
						} else {
							imageView.setVisibility(View.VISIBLE);
							if (mShowMode == 1) {
								imageView
										.setImageResource(R.drawable.selector_img_add);
							} else {
								imageView
										.setImageResource(R.mipmap.icon_more);
							}

							imageView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (mItemClickListener != null) {
										mItemClickListener.moreClick(
												mDataList, pos);
									}

								}
							});
						}
						// The marker cell never shows a delete button and skips image loading.
						ImageButton delButton = (ImageButton) layout.findViewById(R.id.del);
						delButton.setVisibility(View.GONE);
						continue;
					} else {
						if (textview != null) {
							textview.setVisibility(View.GONE);
						}

						if (mShowMode == 1) {
							// 显示删除按钮
							ImageButton delButton = (ImageButton) layout.findViewById(R.id.del);
							delButton.setVisibility(View.VISIBLE);
							delButton.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Removes the image, re-renders through the one-list
									// setSource, which drops any video overlay, then passes the
									// listener the updated list and the removed position.
									mDataList.remove(pos);
									setSource(mDataList);
									if (mItemClickListener != null) {
										mItemClickListener.delClick(mDataList,
												pos);
									}

								}
							});
						}
						setImageShow(imgUrl, imageView, i);
					}
				}
			} else if (mShowMode == 2) {
				// 首页,显示8张图片
				for (int i = 0; i < size; i++) {
					// After trimming, a total above eight gives exactly nine entries with the
					// count cell in the last grid cell.
					final int pos = i;
					RelativeLayout layout = mImageList.get(i);
					String imgUrl = newList.get(i);

					layout.setVisibility(View.VISIBLE);

					ImageView imageView = (ImageView) layout.findViewById(R.id.img);

					TextView textview = (TextView) layout.findViewById(R.id.txt);
					if (MORE_STRING.equals(imgUrl)) {
						if (textview != null) {
							// 添加的TEXT
							textview.setVisibility(View.VISIBLE);
							imageView.setVisibility(View.GONE);
							if (mShowMode == 1) {
								textview.setBackgroundResource(R.drawable.selector_img_add);
							} else if (mShowMode == 2) {
								textview.setText("共" + mCount + "张");
							}

							textview.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (mItemClickListener != null) {
										mItemClickListener.moreClick(
												mDataList, pos);
									}
								}
							});
						} else {
							imageView.setVisibility(View.VISIBLE);
							if (mShowMode == 1) {
								imageView
										.setImageResource(R.drawable.selector_img_add);
							} else {
								imageView
										.setImageResource(R.mipmap.icon_more);
							}

							imageView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (mItemClickListener != null) {
										mItemClickListener.moreClick(
												mDataList, pos);
									}

								}
							});
						}
						ImageButton delButton = (ImageButton) layout.findViewById(R.id.del);
						delButton.setVisibility(View.GONE);
					} else {
						if (textview != null) {
							textview.setVisibility(View.GONE);
						}
						setImageShow(imgUrl, imageView, i);
					}

				}
			} else {
				// Viewing mode fills cells row-major for 2, 3 or more than 4 images, showing at
				// most nine; further URLs stay in mDataList but get no cell.
				if (size == 2 || size == 3 || size > 4) {
					if (size >= 9) {
						size = 9;
					}

					for (int i = 0; i < size; i++) {
						RelativeLayout layout = mImageList.get(i);
						String imgUrl = newList.get(i);

						layout.setVisibility(View.VISIBLE);
						ImageView imageView = (ImageView) layout
								.findViewById(R.id.img);

						setImageShow(imgUrl, imageView, i);
					}
				} else if (size == 4) {
					RelativeLayout layout;
					for (int i = 0; i < size; i++) {
						// 4张时按2x2排列，跳过第一行第三格
						if (i >= 2) {
							// Display positions 2 and 3 shift to cells 3 and 4 (layout21,
							// layout22), while the index passed to setImageShow stays the data
							// position.
							layout = mImageList.get(i + 1);
						} else {
							layout = mImageList.get(i);
						}

						layout.setVisibility(View.VISIBLE);

						ImageView imageView = (ImageView) layout
								.findViewById(R.id.img);

						String imgUrl = newList.get(i);

						setImageShow(imgUrl, imageView, i);
					}
				}
			}
		}

	}

	/**
	 * Loads the get320Url form of the URL into a grid cell and reports taps as itemClick with the
	 * cell's data index.
	 */
	private void setImageShow(final String imgUrl, final ImageView imageView,
			final int i) {

		// Clearing first keeps a reused cell from showing its earlier image while the new one
		// loads.
		imageView.setImageBitmap(null);
		imageView.setVisibility(View.VISIBLE);

		String s = ImageUrlUtil.get320Url(imgUrl);

		ImageLoader.instance().displayImage(imageView, s);

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mItemClickListener != null) {
					mItemClickListener.itemClick(mDataList, i);
				}

			}
		});
	}
}
