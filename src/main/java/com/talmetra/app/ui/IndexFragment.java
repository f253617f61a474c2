/*
 * Builds the home screen. On view creation and on pull-to-refresh it requests index data along
 * with a string of per-menu click times. It then fills a fixed head area, a grid of up to fifteen
 * menu buttons, and a vertical list of content modules, each chosen by the entry's "type". A menu
 * tap stores the current time in seconds under that menu's id in SharedPreferences, and the ids
 * are read back from the menu views' tags to build the next request. A CityInfo event from
 * EventBus relabels the city and reloads, while onResume refreshes only the menu grid unless a
 * full load is running; isIndexLoading and mMenuViewList are the state these calls share.
 */
package com.talmetra.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ColorInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.The6ImageSpan;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.LCListItemImageShowView;
import com.talmetra.app.widget.MultipleTextView;
import com.talmetra.app.widget.TagView;
import com.talmetra.app.widget.TazuViewPager;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class IndexFragment extends BaseFragment {

	// 菜单信息SP
	private final String MENU_FILE = "menuFile";

    /**
     * showHeadView hides this area on every successful load and never shows it, so the top data
     * has no effect on the screen.
     */
    private View vHead;// top区域

    /**
     * Three menu rows of five buttons each; showMenuView shows one, two or all three rows
     * depending on how many menus arrive.
     */
    private View vMenuLayout01;// 功能按钮第一行
    private View vMenuLayout02;// 功能按钮第二行
    private View vMenuLayout03;// 功能按钮第三行

    /**
     * Container for the content modules. showContent empties it, then each show* method appends
     * one inflated module, so modules appear in the order of the server's list.
     */
    private LinearLayout vContentLayout;
	/**
	 * Its listener reloads the whole index, and both result callbacks of getIndexInfoNew stop the
	 * spinner.
	 */
	private SwipeRefreshLayout vSwipeRefreshLayout;
    /**
     * The fifteen menu button views in row-major order, rebuilt on each showMenuView call. The tag
     * of each bound view holds its menu id, which getMenuTime reads. Stays null until the first
     * non-empty menu data arrives.
     */
    private List<View> mMenuViewList;

    /**
     * Set from ConfigManager when the view is created and updated afterwards only by
     * onMessageEvent.
     */
    private TextView vCity;

    /**
     * Prevents overlapping index loads. It is set in onPreExecute and cleared in both onSuccess
     * and onError, and getIndexInfoNew and getMenuInfo return early while it is true.
     */
    private boolean isIndexLoading = false;

	/**
	 * Registers with EventBus before the base onCreate so that CityInfo events reach
	 * onMessageEvent. onDestroy unregisters, so the registration lasts for the fragment's
	 * lifetime, not just its view's.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the layout, binds the city, scan and refresh controls, and starts the first index
	 * load. The returned view holds no modules until that load succeeds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_index, container, false);

		vSwipeRefreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_container);

        vHead = parentView.findViewById(R.id.top_layout);// 含扫一扫的layout区域
        vMenuLayout01 = parentView.findViewById(R.id.menu_layout1);// 按钮布局图第一组
        vMenuLayout02 = parentView.findViewById(R.id.menu_layout2);// 按钮布局图第二组
        vMenuLayout03 = parentView.findViewById(R.id.menu_layout3);// 按钮布局图第三组

        vContentLayout = (LinearLayout) parentView.findViewById(R.id.content_layout);// 数据区

        vCity = (TextView) parentView.findViewById(R.id.city);// 城市名字
		// The current city is read once here; later changes arrive only through onMessageEvent.
		CityInfo mCurCity = ConfigManager.getCurCity();
		vCity.setText(mCurCity.nameCn);
		vCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(CityListActivity.class);
			}
		});

		// 扫一扫图标
		ImageView vScan = (ImageView) parentView.findViewById(R.id.scan);
		TextView vScanDesc = (TextView) parentView.findViewById(R.id.scan_desc);

		// The scan icon and its caption both open QrCodeActivity, so either one works as a tap
		// target.
		vScan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(QrCodeActivity.class);
			}
		});

		vScanDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(QrCodeActivity.class);
			}
		});

		// A pull calls the same loader as the first load. If a load is already running the call
		// returns at once, and the spinner is then stopped by the running load's own callback.
		vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getIndexInfoNew();
			}
		});

		// Initial load. If its onPreExecute has already run when onResume fires, the menu-only
		// request in getMenuInfo is skipped.
		getIndexInfoNew();

		return parentView;
	}

    /**
     * 显示菜单头部，也就是轮播
     */
    private void showHeadView(JSONObject joTop) {
        // joTop is ignored; the only effect is to hide the head area.
        vHead.setVisibility(View.GONE);// 目前已隐藏
    }


    /**
     * 显示功能按钮区，每行五个，总共三行也就15个
     */
    private void showMenuView(JSONArray jaMenu) {
        // An absent or empty menu array hides all three rows, and leaves the item views and their
        // tags as they were.
        if (jaMenu == null || jaMenu.length() == 0) {
            vMenuLayout01.setVisibility(View.GONE);
            vMenuLayout02.setVisibility(View.GONE);
            vMenuLayout03.setVisibility(View.GONE);
        } else {

            // Row count follows the menu count in steps of five. For example, 7 menus fall in the
            // second branch, so rows one and two show and row three is gone. 11 or more menus show
            // all three rows.
            if (jaMenu.length() <= 5) {
                vMenuLayout01.setVisibility(View.VISIBLE);
                vMenuLayout02.setVisibility(View.GONE);
                vMenuLayout03.setVisibility(View.GONE);
            } else if (jaMenu.length() > 5 && jaMenu.length() <= 10) {
                vMenuLayout01.setVisibility(View.VISIBLE);
                vMenuLayout02.setVisibility(View.VISIBLE);
                vMenuLayout03.setVisibility(View.GONE);
            } else if (jaMenu.length() > 10) {
                vMenuLayout01.setVisibility(View.VISIBLE);
                vMenuLayout02.setVisibility(View.VISIBLE);
                vMenuLayout03.setVisibility(View.VISIBLE);
            }
            // The list is cleared and refilled each time, so index i lines up with jaMenu position
            // i: slots 0-4 are row one, 5-9 row two, 10-14 row three.
            if (mMenuViewList == null) {
                mMenuViewList = new ArrayList<>();
            } else {
                mMenuViewList.clear();
            }

            mMenuViewList.add(vMenuLayout01.findViewById(R.id.menu11));
            mMenuViewList.add(vMenuLayout01.findViewById(R.id.menu12));
            mMenuViewList.add(vMenuLayout01.findViewById(R.id.menu13));
            mMenuViewList.add(vMenuLayout01.findViewById(R.id.menu14));
            mMenuViewList.add(vMenuLayout01.findViewById(R.id.menu15));

            mMenuViewList.add(vMenuLayout02.findViewById(R.id.menu21));
            mMenuViewList.add(vMenuLayout02.findViewById(R.id.menu22));
            mMenuViewList.add(vMenuLayout02.findViewById(R.id.menu23));
            mMenuViewList.add(vMenuLayout02.findViewById(R.id.menu24));
            mMenuViewList.add(vMenuLayout02.findViewById(R.id.menu25));

            mMenuViewList.add(vMenuLayout03.findViewById(R.id.menu31));
            mMenuViewList.add(vMenuLayout03.findViewById(R.id.menu32));
            mMenuViewList.add(vMenuLayout03.findViewById(R.id.menu33));
            mMenuViewList.add(vMenuLayout03.findViewById(R.id.menu34));
            mMenuViewList.add(vMenuLayout03.findViewById(R.id.menu35));

            // Walks all fifteen slots even when fewer rows are visible. Slots past the menu count
            // become INVISIBLE rather than GONE, so they still take their space in the row. With 7
            // menus, slots 7 to 14 are made invisible.
            for (int i = 0; i < mMenuViewList.size(); i++) {
                View itemView = mMenuViewList.get(i);

                if (i >= jaMenu.length()) {
                    itemView.setVisibility(View.INVISIBLE);
                } else {

                    final JSONObject joMenu = jaMenu.optJSONObject(i);
                    // A null entry is skipped without touching the slot, so that slot keeps
                    // whatever tag and visibility an earlier bind gave it.
                    if (joMenu == null) {
                        continue;
                    }
                    // 用tag记录菜单id，获取时间戳时使用
                    itemView.setTag(joMenu.optString("id"));
                    itemView.setVisibility(View.VISIBLE);
                    ImageView vIcon = (ImageView) itemView.findViewById(R.id.icon);
                    TextView vName = (TextView) itemView.findViewById(R.id.name);
                    TextView vIsNew = (TextView) itemView.findViewById(R.id.is_new);// 新标识
                    final View vHasNew = itemView.findViewById(R.id.has_new);// 红点

                    ImageLoader.instance().displayImage(vIcon, joMenu.optString("icon"));// icon图标
                    vName.setText(joMenu.optString("name"));// 名称

                    // The red dot shows only when "red" is 1. Any other value, including a missing
                    // key (optInt gives 0), hides it.
                    boolean isRed = joMenu.optInt("red") == 1;// 是否显示红点
                    if (isRed) {
                        vHasNew.setVisibility(View.VISIBLE);
                    } else {
                        vHasNew.setVisibility(View.GONE);
                    }

                    // The new label takes priority over the red dot: with is_new equal to 1 the
                    // dot is hidden even if red is 1, so at most one marker shows.
                    boolean isNew = joMenu.optInt("is_new") == 1;// 是否显示新标识
                    if (isNew) {
                        vIsNew.setVisibility(View.VISIBLE);
                        vHasNew.setVisibility(View.GONE);
                    } else {
                        vIsNew.setVisibility(View.GONE);
                    }

                    // 点击事件
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Routes the tap first, then stores the click time under the menu id
                            // and hides the red dot at once. The stored time goes to the server
                            // with the next request built by getMenuTime.
                            getQRInfo(joMenu);
                            saveMenuTime(joMenu.optString("id"));
                            vHasNew.setVisibility(View.GONE);
                        }
                    });


                }
            }
        }
    }


	/**
	 * 保存点击过的button的时间，获取最新的一条。
	 */
	private void saveMenuTime(String id) {
		// Same private preferences file that getMenuTimeByID reads, with the menu id as the key.
		SharedPreferences sp = getActivity().getSharedPreferences(MENU_FILE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		// Stores seconds since the epoch (milliseconds divided by 1000). A repeat click on the
		// same id overwrites the earlier value, so only the latest click is kept. apply() writes
		// in the background.
		editor.putLong(id, System.currentTimeMillis() / 1000);

		editor.apply();
	}

	/**
	 * 获取能获取到的存储在SP中的时间戳，以id|时间戳的形式组成字符串。每个id通过逗号连接
	 */
	private String getMenuTime() {
		// Returns null before showMenuView has bound any menus, as on the first load from
		// onCreateView; the loaders then pass null as the time argument.
		if (mMenuViewList == null) {
			return null;
		}

		String idTime = "";
		// Builds one "id|time" pair per tagged slot in slot order, each followed by a comma. For
		// example, slots tagged "3" (stored 1234) and "7" (never clicked) give "3|1234,7|null,"
		// before trimming.
		for (int i = 0; i < mMenuViewList.size(); i++) {
			View itemView = mMenuViewList.get(i);
			if (itemView == null) {
				continue;
			}

			// Slots that were never bound have a null tag and are skipped, as are slots tagged
			// with an empty id.
			String id = (String) itemView.getTag();
			if (StringUtil.isEmpty(id)) {
				continue;
			}

			String time = getMenuTimeByID(id);

			idTime += time + ",";
		}

		// With no tagged slots, idTime is still the empty string and is returned as it is.
		// Otherwise everything from the last comma on is cut, turning "3|1234,7|null," into
		// "3|1234,7|null".
		if (StringUtil.isEmpty(idTime) || idTime.length() < 1) {
			return idTime;
		}

		return idTime.substring(0, idTime.lastIndexOf(","));
	}

	/**
	 * 根据Button的id获取存在SP中的时间戳
	 */
	private String getMenuTimeByID(String id) {
		SharedPreferences sp = getActivity().getSharedPreferences(MENU_FILE, Context.MODE_PRIVATE);

		// -1 marks a missing key, so an id that was never clicked comes back as "id|null". A
		// stored value of -1 would read the same way.
		long value = sp.getLong(id, -1);

		if (value == -1) {
			return id + "|null";
		}

		return id + "|" + value;
	}


    /**
     * 显示模块数据区
     */
	private void showContent(JSONArray jaContent) {
        // Old modules are removed first so that a reload replaces them rather than appending. An
        // empty or absent list leaves the area empty.
        vContentLayout.removeAllViews();
        if (jaContent == null || jaContent.length() == 0) {
			return;
		}

		// Each entry is dispatched by its "type" string to one show* method; a type matching none
		// of the eight names is passed over.
		for (int i = 0; i < jaContent.length(); i++) {
			JSONObject joContent = jaContent.optJSONObject(i);
			if (joContent == null) {
				return;
			}

            String type = joContent.optString("type");
            String TYPE_BANNER = "banner";// 广告轮播
            String TYPE_TIPS = "tip";// 小贴士
            String TYPE_NEWS = "news";// 我要咨询
            String TYPE_AD = "ad";// 焦点图
            String TYPE_RESEARCH = "research";// 调研/专题
            String TYPE_HOLE = "anonymous";// 匿名树洞
            String TYPE_NOTICE = "samecity";// 同城发现
            String TYPE_USER = "findPerson";// 发现好友
            if (TYPE_BANNER.equals(type)) {
				showBanner(joContent);
			} else if (TYPE_TIPS.equals(type)) {
				showTips(joContent);
			} else if (TYPE_AD.equals(type)) {
				showAd(joContent);
			} else if (TYPE_HOLE.equals(type)) {
				showHole(joContent);
			} else if (TYPE_NEWS.equals(type)) {
				showNews(joContent);
			} else if (TYPE_NOTICE.equals(type)) {
				showNotice(joContent);
			} else if (TYPE_RESEARCH.equals(type)) {
				showTopic(joContent);
			} else if (TYPE_USER.equals(type)) {
				showUser(joContent);
			}
		}
	}

    /**
     * 广告轮播数据显示
     */
	private void showBanner(JSONObject jo) {

		if (jo == null) {
			return;
		}

		// Inflated without a parent. The module is added to vContentLayout only when its data
		// array has entries, so an empty banner adds nothing to the screen.
		View view = View.inflate(getActivity(), R.layout.view_banner, null);
		LinearLayout vBannerLayout01 = (LinearLayout) view.findViewById(R.id.banner_layout1);
		LinearLayout vBannerLayout02 = (LinearLayout) view.findViewById(R.id.banner_layout2);


		// Four image slots in row-major order, two per row.
		List<ImageView> viewList = new ArrayList<>();
		viewList.add((ImageView) view.findViewById(R.id.banner11));
		viewList.add((ImageView) view.findViewById(R.id.banner12));
		viewList.add((ImageView) view.findViewById(R.id.banner21));
		viewList.add((ImageView) view.findViewById(R.id.banner22));
        JSONArray ja = jo.optJSONArray("data");
		if (ja == null || ja.length() == 0) {
			view.setVisibility(View.GONE);
		} else {

			// One or two banners need only row one; three or four show both rows. With exactly
			// three, the fourth slot is never bound.
			if (ja.length() <= 2) {
				vBannerLayout01.setVisibility(View.VISIBLE);
				vBannerLayout02.setVisibility(View.GONE);
			} else if (ja.length() > 2) {
				vBannerLayout01.setVisibility(View.VISIBLE);
				vBannerLayout02.setVisibility(View.VISIBLE);
			}

			// Binds at most four entries: 6 entries bind slots 0 to 3 and the last two are
			// ignored; 1 entry binds only slot 0.
			int iSize = Math.min(viewList.size(), ja.length());

			for (int i = 0; i < iSize; i++) {
				final JSONObject data = ja.optJSONObject(i);
				if (data == null) {
					continue;
				}

				ImageView imageView = viewList.get(i);
				String imageUrl = ImageUrlUtil.get550x300Url(data.optString("image"));
				ImageLoader.instance().displayRoundedImage(imageView, imageUrl);

				// Banner taps go through the same routing as menu taps, getQRInfo, with the
				// banner's own JSON object.
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						getQRInfo(data);
					}
				});
			}


			vContentLayout.addView(view);
		}
	}

    /**
     * 小贴士数据显示
     */
	private void showTips(JSONObject jo) {

		if (jo == null) {
			return;
		}

		// Shows only the first tip in data. The refresh icon and caption later replace it in place
		// through changeTips.
		View view = View.inflate(getActivity(), R.layout.view_tips, null);
		ImageView vIcon = (ImageView) view.findViewById(R.id.type_icon);// icon
		TextView vName = (TextView) view.findViewById(R.id.type_name);// 名称
		ImageView vChangeIcon = (ImageView) view.findViewById(R.id.change_icon);// 刷新
		TextView vChange = (TextView) view.findViewById(R.id.change);// 刷新
		TextView vTitle = (TextView)view.findViewById(R.id.title);

		ImageLoader.instance().displayImage(vIcon, jo.optString("ico"));
		vName.setText(jo.optString("title"));

		JSONArray ja = jo.optJSONArray("data");
		if (ja == null || ja.length() == 0) {
			view.setVisibility(View.GONE);
		} else {
			final JSONObject data = ja.optJSONObject(0);
			if (data == null) {
				view.setVisibility(View.GONE);
			} else {

                boolean isNew = data.optInt("is_new") == 1;
				String title = data.optString("title");
				String tag = data.optString("tag");
				String desc = data.optString("content");
				// 根据tag和desc是否为空拼接标题、tag、描述，并分别着色
				SpannableStringBuilder ssb;
				// A tag adds one line to the text, so one more line is allowed: five with a tag,
				// four without.
				if(StringUtil.isEmpty(tag)){
					vTitle.setMaxLines(4);
				}else{
					vTitle.setMaxLines(5);
				}
				// The text joins the title, an optional marker-and-tag line and an optional
				// description with CRLF breaks, and colorList records the character ranges to
				// recolor and resize. When is_new is 1, NEW_FLAG and a space are put in front
				// before any indexOf search, so the searches run on the final string.
				String content =null;
				List<ColorInfo> colorList = new ArrayList<>();
				if (!StringUtil.isEmpty(tag) && StringUtil.isEmpty(desc)) {
					content = title + "\r\n\u3163"+tag;
					if (isNew)
						content = ConfigManager.NEW_FLAG + " " + content;
					ColorInfo info01 = new ColorInfo();
					// Example without the new flag: title "Ab" and tag "x" give "Ab", CR, LF,
					// marker, "x"; the marker is at index 4, so the red range is 4 to 4+1+1 = 6,
					// covering the marker and the tag.
					info01.start =content.indexOf("\u3163");
					info01.end = info01.start+tag.length()+1;
					info01.color = ContextCompat.getColor(getActivity(), R.color.main_red);
					info01.fontSize = 14;
					colorList.add(info01);


				} else if (StringUtil.isEmpty(tag) && !StringUtil.isEmpty(desc)) {
					content = title + "\r\n" + desc;
					if (isNew)
						content = ConfigManager.NEW_FLAG + " " + content;
					ColorInfo info01 = new ColorInfo();
					info01.start = title.length();
					info01.end = info01.start+desc.length()+1;
					info01.color = ContextCompat.getColor(getActivity(), R.color.gray1);
					info01.fontSize = 14;
					colorList.add(info01);
				} else if (!StringUtil.isEmpty(tag) && !StringUtil.isEmpty(desc)) {
					content = title + "\r\n\u3163"+tag + "\r\n" + desc;
					if (isNew)
						content = ConfigManager.NEW_FLAG + " " + content;

					ColorInfo info01 = new ColorInfo();
					info01.start =content.indexOf("\u3163");
					info01.end = info01.start+tag.length()+1;
					info01.color = ContextCompat.getColor(getActivity(), R.color.main_red);
					info01.fontSize = 14;
					colorList.add(info01);

					ColorInfo info02 = new ColorInfo();
					// The description range is found with indexOf on the built string and spans
					// exactly desc.length() characters.
					info02.start = content.indexOf(desc);


					info02.end = info02.start+desc.length();
					info02.color = ContextCompat.getColor(getActivity(), R.color.gray1);
					info02.fontSize = 14;
					colorList.add(info02);
				}
				// When the tip is new, getMultiColor also gets an ImageSpan over characters 0 to
				// NEW_FLAG.length(), so the flag text at the start is drawn as the ic_new_tip
				// icon.
				if (isNew){
					ImageSpan imageSpan = new The6ImageSpan(getActivity(),R.mipmap.ic_new_tip);
					ssb = PublicFunction.getMultiColor(content, 0, ConfigManager.NEW_FLAG.length(), imageSpan,colorList);
				}else{
					ssb = PublicFunction.getMultiColor(content, colorList);
				}

				vTitle.setText(ssb);
                final String id = data.optString("id");
				// The tip id is kept in the module view's tag rather than a final local. The
				// detail click and the next changeTips therefore read whichever id the latest
				// change stored.
				view.setTag(id);

				// 点击事件
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
						intent.putExtra("id", (String)view.getTag());
						startActivity(intent);
					}
				});


				// Both the icon and the caption trigger changeTips, passing the module view and
				// the icon to spin.
				vChangeIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						changeTips(view, vChangeIcon);
					}
				});

				vChange.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						changeTips(view, vChangeIcon);
					}
				});

				vContentLayout.addView(view);
			}
		}
	}


	/**
	 * 切换小贴士
	 */
	private void changeTips(final View view, final View v) {

		// Spins the icon and asks NormalManager for another tip, using the current tip's id from
		// the view tag. On success it rebuilds the text the same way showTips does and stores the
		// new id in the tag.
		if (view == null) {
			return;
		}

		rotate(v);

		String id = (String) view.getTag();
		NormalManager.instance().changeTips(id, new ContentListener<JSONObject>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onSuccess(JSONObject result) {
				// The views are looked up again from the module view, since the callback holds
				// only the module view and the icon.
				TextView vTitle = (TextView) view.findViewById(R.id.title);
				TextView vChange = (TextView) view.findViewById(R.id.change);
				ImageView vChangeIcon = (ImageView) view.findViewById(R.id.change_icon);
				// The spin is cleared on success whatever the result holds. On error it is not
				// cleared, but the single one-second turn ends by itself.
				vChangeIcon.clearAnimation();
				// A null result hides the whole tips module. A result with empty content returns
				// here and leaves the old tip showing.
				if (result == null) {
					view.setVisibility(View.GONE);
				} else {
					String desc = result.optString("content");

					if(StringUtil.isEmpty(desc)) return;

					boolean isNew = result.optInt("is_new") == 1;
					String title = result.optString("title");
					String tag = result.optString("tag");

					SpannableStringBuilder ssb;
					if(StringUtil.isEmpty(tag)){
						vTitle.setMaxLines(4);
					}else{
						vTitle.setMaxLines(5);
					}
					String content =null;
					List<ColorInfo> colorList = new ArrayList<>();
					if (!StringUtil.isEmpty(tag) && StringUtil.isEmpty(desc)) {
						content = title + "\r\n\u3163"+tag;
						if (isNew)
							content = ConfigManager.NEW_FLAG + " " + content;
						ColorInfo info01 = new ColorInfo();
						info01.start =content.indexOf("\u3163");
						info01.end = info01.start+tag.length()+1;
						info01.color = ContextCompat.getColor(getActivity(), R.color.main_red);
						info01.fontSize = 14;
						colorList.add(info01);


					} else if (StringUtil.isEmpty(tag) && !StringUtil.isEmpty(desc)) {
						content = title + "\r\n" + desc;
						if (isNew)
							content = ConfigManager.NEW_FLAG + " " + content;
						ColorInfo info01 = new ColorInfo();
						info01.start = content.indexOf(desc);

						info01.end = info01.start+desc.length()+1;

						info01.color = ContextCompat.getColor(getActivity(), R.color.gray1);
						info01.fontSize = 14;
						colorList.add(info01);
					} else if (!StringUtil.isEmpty(tag) && !StringUtil.isEmpty(desc)) {
						content = title + "\r\n\u3163"+tag + "\r\n" + desc;
						if (isNew)
							content = ConfigManager.NEW_FLAG + " " + content;

						ColorInfo info01 = new ColorInfo();
						info01.start =content.indexOf("\u3163");
						info01.end = info01.start+tag.length()+1;
						info01.color = ContextCompat.getColor(getActivity(), R.color.main_red);
						info01.fontSize = 14;
						colorList.add(info01);

						ColorInfo info02 = new ColorInfo();
						info02.start = content.indexOf(desc);

						info02.end = info02.start+desc.length()+1;
						info02.color = ContextCompat.getColor(getActivity(), R.color.gray1);
						// In this path the description is drawn at size 12, where showTips uses 14
						// for the same case.
						info02.fontSize = 12;
						colorList.add(info02);
					}
					if (isNew){
						ImageSpan imageSpan = new The6ImageSpan(getActivity(),R.mipmap.ic_new_tip);
						ssb = PublicFunction.getMultiColor(content, 0, ConfigManager.NEW_FLAG.length(), imageSpan,colorList);
					}else{
						ssb = PublicFunction.getMultiColor(content, colorList);
					}
					vTitle.setText(ssb);
					String id = result.optString("id");
					view.setTag(id);

					// Both handlers read the id from the tag at click time, so later taps use the
					// id stored just above.
					vChange.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							changeTips(view,vChangeIcon);
						}
					});
					view.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
							intent.putExtra("id", (String)view.getTag());
							startActivity(intent);
						}
					});

				}
			}

			@Override
			public void onError(String msg) {
			}
		});
	}
	//旋转的动画效果
	public void rotate(View view) {
		// One full turn about the view's centre (pivot 0.5 by 0.5 of its own size) over 1000 ms.
		// No repeat count is set, so the turn plays once per call.
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		view.setAnimation(rotateAnimation);

		rotateAnimation.setDuration(1000);   //设置动画时长
		rotateAnimation.setRepeatMode(Animation.RESTART);  //设置动画播放模式
		view.startAnimation(rotateAnimation);
	}

	/**
	 * Lists found users in the shared notice layout, one item_user row per entry, with avatar,
	 * nickname, a place-and-age line, a sex icon and tags. Tapping a row opens UserPageActivity
	 * with the uid; the send button opens a RongIM private chat.
	 */
	private void showUser(JSONObject jo) {

		if (jo == null) {
			return;
		}

		final LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.view_notice, null);
		LinearLayout vSubContent = (LinearLayout) view.findViewById(R.id.content_layout);
		ImageView vIcon = (ImageView) view.findViewById(R.id.type_icon);// icon
		TextView vName = (TextView) view.findViewById(R.id.type_name);// 名称
		TextView vMore = (TextView) view.findViewById(R.id.more);
		// The "more" label is set here because this module reuses the view_notice layout.
		vMore.setText("更多");

		JSONArray ja = jo.optJSONArray("data");
		if (ja == null || ja.length() == 0) {
			view.setVisibility(View.GONE);
		} else {

			for (int j = 0; j < ja.length(); j++) {
				final JSONObject info = ja.optJSONObject(j);

				if (info == null) continue;

				View item = View.inflate(getActivity(), R.layout.item_user, null);

				ImageView vAvatar = (ImageView) item.findViewById(R.id.avatar);
				TextView vNickName = (TextView) item.findViewById(R.id.name);
				TextView vSendMsg = (TextView) item.findViewById(R.id.send_msg);
				TextView vBaseInfo = (TextView) item.findViewById(R.id.base_info);
				ImageView vSexIcon = (ImageView) item.findViewById(R.id.icon_sex);

				TagView vTagLayout = (TagView) item.findViewById(R.id.tag_layout);// 标签区域
				vTagLayout.setShowType(0);

				// The tag area's width is the screen width minus 112 dp. For example, a 1080 px
				// screen at density 3 gives 112 dp of about 336 px, leaving about 744 px.
				int bank = SystemUtil.dip2px(getActivity(), 112);
				int width = LCApplication.SCREEN_W - bank;
				vTagLayout.setLayoutWidth(width);

				ImageLoader.instance().displayRoundedImage(vAvatar, info.optString("headpic"));
				vNickName.setText(info.optString("nickname"));

				String address = info.optString("address");
				String ageTag = info.optString("tag_age");

				// Four cases cover the two optional parts. Both present give "address·age", one
				// present shows that one alone, and neither present sets a single space.
				if (StringUtil.isEmpty(address) && StringUtil.isEmpty(ageTag)) {
					vBaseInfo.setText(" ");
				} else if (StringUtil.isEmpty(address) && !StringUtil.isEmpty(ageTag)) {
					vBaseInfo.setText(ageTag);
				} else if (!StringUtil.isEmpty(address) && StringUtil.isEmpty(ageTag)) {
					vBaseInfo.setText(address);
				} else if (!StringUtil.isEmpty(address) && !StringUtil.isEmpty(ageTag)) {
					vBaseInfo.setText(address + "·" + ageTag);
				}

				// sex 1 and 2 pick an icon and 0 hides it. Any other value leaves the icon visible
				// with the layout's default image.
				int sex = info.optInt("sex");
				vSexIcon.setVisibility(View.VISIBLE);
				/* 性别(1:男;2:女;0:不显示) */
				if (sex == 1) {
					vSexIcon.setImageResource(R.mipmap.sex_boy);
				} else if (sex == 2) {
					vSexIcon.setImageResource(R.mipmap.sex_girl);
				} else if (sex == 0) {
					vSexIcon.setVisibility(View.GONE);
				}

				// Each non-empty tag string is wrapped as {"name": tag} inside a BaseInfo for the
				// TagView; a putOpt failure is only printed. The BaseInfo id is the user's index
				// j, so all tags of one user share it.
				JSONArray jaTag = info.optJSONArray("tags");
				if (jaTag != null) {

					List<BaseInfo<JSONObject>> tags = new ArrayList<>();

					for (int i = 0; i < jaTag.length(); i++) {
						String strTag = jaTag.optString(i);
						if (StringUtil.isEmpty(strTag)) {
							continue;
						}

						JSONObject tagData = new JSONObject();
						try {
							tagData.putOpt("name", strTag);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						BaseInfo<JSONObject> tag = new BaseInfo<>(j + "", tagData);

						tags.add(tag);
					}

					vTagLayout.setDataSource(tags);
				}

				vSendMsg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// startPrivateChat gets the rong_uid as the target and the nickname as the
						// title, and the slide transition is applied right after.
						String rongID = info.optString("rong_uid");
						String nickName = info.optString("nickname");
						Bundle bundle = new Bundle();
						bundle.putString("title", rongID);
						bundle.putString("targetId", nickName);
						RongIM.getInstance().startPrivateChat(getActivity(), rongID, nickName);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), UserPageActivity.class);
						intent.putExtra("isFav", false);
						intent.putExtra("id", info.optString("uid"));
						startActivity(intent);
					}
				});

				vSubContent.addView(item);
			}
			// The module header and the more button are bound only when data is present; more
			// opens UserListActivity.
			ImageLoader.instance().displayImage(vIcon, jo.optString("ico"));
			vName.setText(jo.optString("title"));

			vMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),UserListActivity.class);

					startActivity(intent);
				}
			});
			vContentLayout.addView(view);
		}
	}

    /**
     * 我要咨询模块的数据显示
     */
	private void showNews(JSONObject jo) {

		if (jo == null) {
			return;
		}

		// Consult module with one item_news row per entry: thumbnail, title, time, optional tag,
		// comment, dig and read counts. Each row opens GenericDetailActivity with type 0 and the
		// entry's id and url.
		final LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.view_news, null);
		ImageView vIcon = (ImageView) view.findViewById(R.id.type_icon);// icon
		TextView vName = (TextView) view.findViewById(R.id.type_name);// 名称
		TextView vMore = (TextView) view.findViewById(R.id.more);
		LinearLayout vSubContent = (LinearLayout) view.findViewById(R.id.content_layout);
		JSONArray ja = jo.optJSONArray("data");
		if (ja == null || ja.length() == 0) {
			view.setVisibility(View.GONE);
		} else {

			for (int j = 0; j < ja.length(); j++) {
				final JSONObject data = ja.optJSONObject(j);

				if (data == null) continue;

				View item = View.inflate(getActivity(), R.layout.item_news, null);

				ImageView vThumb = (ImageView) item.findViewById(R.id.thumb);// 缩略图

				TextView vSubType = (TextView) item.findViewById(R.id.sub_type);// 分类
				TextView vTitle = (TextView) item.findViewById(R.id.title);// 标题
				TextView vDesc = (TextView) item.findViewById(R.id.desc);// 描述
				vDesc.setVisibility(View.GONE);
				TextView vCommentCount = (TextView) item.findViewById(R.id.comment_count);// 评论数目
				TextView vDigCount = (TextView) item.findViewById(R.id.dig_count);// dig数目
				TextView vReadTimes = (TextView) item.findViewById(R.id.read_times);
				TextView vTime = (TextView) item.findViewById(R.id.time);// 时间

				String imageUrl = ImageUrlUtil.get376x280Url(data.optString("thumb"));
				ImageLoader.instance().displayImage(vThumb, imageUrl);

				String title = data.optString("title");
				vTitle.setMaxLines(3);
				vTitle.setText(title);

				// timestamp is in seconds and is multiplied by 1000 for the formatter; a missing
				// value becomes 0 before scaling.
				vTime.setText(PublicFunction.getPublishTimeByMillis(data.optLong("timestamp") * 1000));
				String tag = data.optString("tag");
				if (StringUtil.isEmpty(tag)) {
					vSubType.setText(" ");
				} else {
					vSubType.setText("\u3163" + tag);
				}
				vCommentCount.setText(data.optString("comment_num"));
				vDigCount.setText(data.optString("dig_num"));

				int hitCount = data.optInt("hit_num");
				// The read count hides for zero, negative or missing hit_num; 12, for example,
				// shows "12次阅读".
				if (hitCount <= 0) {
					vReadTimes.setVisibility(View.GONE);
				} else {
					vReadTimes.setText(hitCount + "次阅读");
				}


				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), GenericDetailActivity.class);
						intent.putExtra("id", data.optString("id"));
						intent.putExtra("url", data.optString("url"));
						intent.putExtra("type", 0);
						startActivity(intent);
					}
				});
				vSubContent.addView(item);

			}
			ImageLoader.instance().displayImage(vIcon, jo.optString("ico"));
			final String moduleName = jo.optString("title");
			vName.setText(moduleName);
			// More opens NewsListActivity with the module title as "type" and the module's "tid"
			// as "id"; jo is read at tap time.
			vMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), NewsListActivity.class);
					intent.putExtra("type", moduleName);
					intent.putExtra("id", jo.optString("tid"));
					startActivity(intent);
				}
			});
			vContentLayout.addView(view);
		}
	}

    /**
     * 匿名树洞
     */
	private void showHole(JSONObject jo) {

		if (jo == null) {
			return;
		}

		// Anonymous-post module. Each entry becomes an item_hole card with a fill color chosen by
		// its position, the poster's name and colored avatar, time, first image, text, city and
		// counts.
		final LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.view_hole, null);
		LinearLayout vSubContent = (LinearLayout) view.findViewById(R.id.content_layout);
		ImageView vIcon = (ImageView) view.findViewById(R.id.type_icon);// icon
		TextView vName = (TextView) view.findViewById(R.id.type_name);// 名称
		TextView vMore = (TextView) view.findViewById(R.id.more);

		final JSONArray ja = jo.optJSONArray("data");
		if (ja == null || ja.length() == 0) {
			view.setVisibility(View.GONE);
		} else {

			// Seven fill colors, used in turn by card position.
			List<String> mColorList = new ArrayList<>();
			mColorList.add("#FDE995");
			mColorList.add("#F8C269");
			mColorList.add("#EAA189");
			mColorList.add("#EA8686");
			mColorList.add("#D3A3C7");
			mColorList.add("#A2D9E0");
			mColorList.add("#C3E0A1");

			for (int j = 0; j < ja.length(); j++) {
				final JSONObject data = ja.optJSONObject(j);

				if (data == null) continue;

				View item = View.inflate(getActivity(), R.layout.item_hole, null);
				LinearLayout vColorBg = (LinearLayout) item.findViewById(R.id.color_bg);

				ImageView vAvatar = (ImageView) item.findViewById(R.id.avatar);// 头像
				TextView vTitle = (TextView) item.findViewById(R.id.name);// 标题
				TextView vPublishTime = (TextView) item.findViewById(R.id.time);// 时间
				ImageView vImg = (ImageView) item.findViewById(R.id.hole_img);// 图片
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vImg.getLayoutParams();
				// The image is a square as wide as the screen minus 26 dp on each side. For
				// example, 1080 px at density 3 gives 1080 − 2×78 = 924 px for both width and
				// height.
				lp.height = LCApplication.SCREEN_W - SystemUtil.dip2px(getActivity(), 26) * 2;
				lp.width = lp.height;
				vImg.setLayoutParams(lp);

				TextView vContent = (TextView) item.findViewById(R.id.content);// 内容
				TextView vCity = (TextView) item.findViewById(R.id.city_name);// 城市
				TextView vComments = (TextView) item.findViewById(R.id.comments);// 评论数
				TextView vGood = (TextView) item.findViewById(R.id.good);// 赞一个
				TextView vBad = (TextView) item.findViewById(R.id.bad);// 踩一脚

				//设置背景颜色
				int strokeWidth = 1; // 边框宽度
				int roundRadius = 8; // 圆角半径
				int strokeColor = Color.parseColor("#00000000");//边框颜色
				// A rounded rectangle with a fully transparent 1 px stroke and an 8 px corner
				// radius; GradientDrawable takes these values in pixels.
				GradientDrawable mBgc = new GradientDrawable();
				mBgc.setCornerRadius(roundRadius);
				mBgc.setStroke(strokeWidth, strokeColor);
				mBgc.setShape(GradientDrawable.RECTANGLE);

				// Colors cycle with the card index: j = 9 gives 9 % 7 = 2, the third color. The
				// same int fill color is passed to HoleDetailActivity as the "code" extra.
				final int index = j % mColorList.size();
				String colorValue = mColorList.get(index);
				final int fillColor = Color.parseColor(colorValue);
				mBgc.setColor(fillColor);
				vColorBg.setBackgroundDrawable(mBgc);

				// Without a "user" object, the name, avatar background and avatar image stay as
				// inflated.
				JSONObject joUser = data.optJSONObject("user");
				if (joUser != null) {
					vTitle.setText(joUser.optString("name"));// 标题

					//设置头像的背景颜色
					GradientDrawable circle = new GradientDrawable();
					circle.setShape(GradientDrawable.OVAL);
					// The avatar's oval background is filled with the user's "color" string,
					// parsed by Color.parseColor, which reads forms such as #RRGGBB.
					circle.setColor(Color.parseColor(joUser.optString("color")));
					vAvatar.setBackgroundDrawable(circle);
					ImageLoader.instance().displayImage(vAvatar, joUser.optString("ico"));
				}

				vPublishTime.setText(data.optString("time"));// 发布时间

				JSONArray jaImages = data.optJSONArray("images");// 图片
				if (jaImages == null || jaImages.length() == 0) {
					vImg.setVisibility(View.GONE);
				} else {
					vImg.setVisibility(View.VISIBLE);
					// Only the first image is shown, even when more are listed.
					String imageUrl = ImageUrlUtil.get700Url(jaImages.optString(0));
					ImageLoader.instance().displayImage(vImg, imageUrl);
				}

				vContent.setText(data.optString("content"));
				vCity.setText(data.optString("city_name"));
				vComments.setText(data.optString("comment_num"));
				vGood.setText(data.optString("dig_num"));
				vBad.setText(data.optString("negative_num"));


				// 点击事件
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), HoleDetailActivity.class);
						// The whole entry goes to the detail screen as a JSON string, together
						// with the card's fill color.
						intent.putExtra("info", data.toString());
						intent.putExtra("code",fillColor);
						startActivity(intent);

					}
				});

                vSubContent.addView(item);
			}

			ImageLoader.instance().displayImage(vIcon, jo.optString("ico"));
			vName.setText(jo.optString("title"));
			// More posts NOTICE_HOLE on EventBus and then switches the host to the msg tab. This
			// casts getActivity() to MainActivity, so the fragment must be hosted there for the
			// tap to work.
			vMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					EventBus.getDefault().post(ConfigManager.NOTICE_HOLE);
					((MainActivity) getActivity()).setCurFragment(R.id.rb_tab_msg);
				}
			});
			vContentLayout.addView(view);
		}
	}




    /**
     * 同城发现
     */
	private void showNotice(JSONObject jo) {

		if (jo == null) {
			return;
		}

		// Local-discovery module built from item_notice rows: new label, type badge, title,
		// attribute line, optional tags, rough position, rent dates for house posts, images and
		// content. Each row opens NoticeDetailActivity with its id.
		final LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.view_notice, null);
		LinearLayout vSubContent = (LinearLayout) view.findViewById(R.id.content_layout);
		ImageView vIcon = (ImageView) view.findViewById(R.id.type_icon);// icon
		TextView vName = (TextView) view.findViewById(R.id.type_name);// 名称
		TextView vMore = (TextView) view.findViewById(R.id.more);
		JSONArray ja = jo.optJSONArray("data");
		if (ja == null || ja.length() == 0) {
			view.setVisibility(View.GONE);
		} else {
			for (int j = 0; j < ja.length(); j++) {
				final JSONObject data = ja.optJSONObject(j);

				if (data == null) continue;

				View item = View.inflate(getActivity(), R.layout.item_notice, null);

				TextView vNew = (TextView) item.findViewById(R.id.notice_new);// 是否新消息
                vNew.setVisibility(View.GONE);

				TextView vTitle = (TextView) item.findViewById(R.id.title);// 标题
				TextView vStatus = (TextView) item.findViewById(R.id.status);// 状态
				TextView vPublistTime = (TextView) item.findViewById(R.id.publish_time);// 发布时间
				TextView vNoticeTime = (TextView) item.findViewById(R.id.notice_time);// 起租日期
				TextView vLocation = (TextView)item.findViewById(R.id.location);//大致位置

				MultipleTextView vTagLayout = (MultipleTextView) item.findViewById(R.id.tag_layout);// 标签
				vTagLayout.setShowType(0);

				TextView vContent = (TextView) item.findViewById(R.id.content);// 内容
				LCListItemImageShowView vImages = (LCListItemImageShowView) item.findViewById(R.id.samecity_img);// 图片

				boolean isNew = data.optInt("is_new") == 1;
				// 是否新消息
				if (isNew) {
					vNew.setVisibility(View.VISIBLE);
				} else {
					vNew.setVisibility(View.GONE);
				}

				// The type picks only the badge background, and the text is cleared so only the
				// image shows. Types other than the three listed keep the layout's default
				// background.
				String type = data.optString("type");
				vStatus.setText("");
				if ("notice_secondhand".equals(type)) {
					vStatus.setBackgroundResource(R.mipmap.ic_index_second);
				}else if ("notice_recruit".equals(type)) {
					vStatus.setBackgroundResource(R.mipmap.ic_index_recruit);
				}else if ("notice_house".equals(type)) {
					vStatus.setBackgroundResource(R.mipmap.ic_index_house);
				}

				// 标签
				JSONArray jaTag = data.optJSONArray("tags");
				// Every tag is passed as both the data source and the selection. Each tag's id is
				// its original index k, so skipped empty tags leave gaps: ["a","","b"] gives ids 0
				// and 2.
				if (jaTag != null && jaTag.length() != 0) {
					List<BaseInfo<String>> dataList = new ArrayList<>();
					for (int k = 0; k < jaTag.length(); k++) {
						String tagStr = jaTag.optString(k);
						if (StringUtil.isEmpty(tagStr)) {
							continue;
						}

						BaseInfo<String> baseInfo = new BaseInfo<>(k + "", tagStr);
						dataList.add(baseInfo);
					}

					vTagLayout.setVisibility(View.VISIBLE);
					vTagLayout.setDataSource(dataList);
					vTagLayout.setSelectedData(dataList);
				} else {
					vTagLayout.setVisibility(View.GONE);
				}

				vTitle.setText(data.optString("title"));// 标题
				vPublistTime.setText(data.optString("attribute"));// 时间

				// The position line shows only when "position" is non-empty, prefixed with its
				// label.
				if(StringUtil.isEmpty(data.optString("position"))){
					vLocation.setVisibility(View.GONE);
				}else{
					vLocation.setVisibility(View.VISIBLE);
					vLocation.setText("大致位置："+data.optString("position"));// 大致位置
				}

				// 对于出租/求租,显示租期
				if (!StringUtil.isEmpty(data.optString("start_time")) && "notice_house".equals(data.optString("type"))) {
					vNoticeTime.setVisibility(View.VISIBLE);

					String time_desc = data.optString("time_desc");
					if (StringUtil.isEmpty(time_desc)) {
						vNoticeTime.setText("起租日期：" + data.optString("start_time"));
					} else {
						vNoticeTime.setText("起租日期：" + data.optString("start_time") + "      租期：" + time_desc);
					}
				} else {
					vNoticeTime.setVisibility(View.GONE);
				}

				// 图片
				JSONArray jaImages = data.optJSONArray("images");
				// Content gets two lines without images and one line with them. Empty image URLs
				// are dropped before setSource, so a list of only empty strings passes an empty
				// list.
				if (jaImages == null || jaImages.length() <= 0) {
					vImages.setVisibility(View.GONE);
					vContent.setMaxLines(2);
				} else {
					vImages.setVisibility(View.VISIBLE);
					List<String> imgList = new ArrayList<>();
					for (int m = 0; m < jaImages.length(); m++) {
						String imgUrl = jaImages.optString(m);
						if (StringUtil.isEmpty(imgUrl)) {
							continue;
						}

						imgList.add(imgUrl);
					}

					vImages.setSource(imgList);
					vContent.setMaxLines(1);
				}

				vContent.setText(data.optString("content"));


				// 点击事件
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
						String id = data.optString("id");
						intent.putExtra("id", id);

						startActivity(intent);

					}
				});
				vSubContent.addView(item);
			}
			ImageLoader.instance().displayImage(vIcon, jo.optString("ico"));
			vName.setText(jo.optString("title"));
			// More posts NOTICE_HOUSE, the same event qrCodeGoto posts for the HOUSE type, then
			// switches MainActivity to the msg tab.
			vMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					EventBus.getDefault().post(ConfigManager.NOTICE_HOUSE);
					((MainActivity)getActivity()).setCurFragment(R.id.rb_tab_msg);
				}
			});
			vContentLayout.addView(view);
		}
	}


    /**
     * 焦点图
     */
	private void showAd(JSONObject jo) {

		if (jo == null) {
			return;
		}

		// Focus-image pager. The adapter starts empty, receives the data after the listener is
		// attached, and a row of dots below it follows the selected page.
		View view = View.inflate(getActivity(), R.layout.view_ad, null);
		TazuViewPager vViewPager = (TazuViewPager) view.findViewById(R.id.ad_viewpager);
		final LinearLayout vFlagLayout = (LinearLayout) view.findViewById(R.id.banner_flag);

		// Created with null, so getCount is 0 until setDataSource supplies the array and notifies
		// the pager.
		final ViewpagerAdapter mAdapter = new ViewpagerAdapter(null);
		vViewPager.setAdapter(mAdapter);
		vViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Each page selection relights the dot at that position.
				setBannerAndFlag(vFlagLayout, position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		JSONArray mJaAd = jo.optJSONArray("data");

		if (mJaAd == null || mJaAd.length() == 0) {
			view.setVisibility(View.GONE);
		} else {
			mAdapter.setDataSource(mJaAd);
			// The dots are built after the data is set and start on position 0, matching the
			// pager's first page.
			initBannerInfo(vFlagLayout, mJaAd);
			vContentLayout.addView(view);
		}
	}

    /**
     * 初始化焦点图的数据信息
     */
	private void initBannerInfo(LinearLayout vBannerFlag, JSONArray mJaAd) {
		if (mJaAd == null || vBannerFlag == null) {
			return;
		}

		// One dot per ad, rebuilt from scratch each call. The dot row is hidden when there is at
		// most one ad, but the dot views are still added.
		int iLen = mJaAd.length();
		vBannerFlag.removeAllViews();

		if (iLen <= 1) {
			vBannerFlag.setVisibility(View.GONE);
		} else {
			vBannerFlag.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < iLen; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// The 5 px horizontal padding spaces the dots; their image is set by setBannerAndFlag,
			// not here.
			imageView.setPadding(5, 0, 5, 0);
			imageView.setBackgroundDrawable(null);

			vBannerFlag.addView(imageView);
		}

		setBannerAndFlag(vBannerFlag, 0);
	}

	/**
	 * 设置焦点图的小圆点位置切换
	 */
	private void setBannerAndFlag(LinearLayout vBannerFlag, int index) {
		// Returns when there are no dots. An index outside 0 to count−1 leaves every dot with the
		// normal image.
		if (vBannerFlag == null || vBannerFlag.getChildCount() == 0) {
			return;
		}

		int size = vBannerFlag.getChildCount();

		// Only the dot at index gets point_focus; for example, 4 dots and index 2 give normal,
		// normal, focus, normal.
		for (int i = 0; i < size; i++) {
			ImageView imageView = (ImageView) vBannerFlag.getChildAt(i);
			if (imageView != null) {
				if (i == index) {
					imageView.setImageResource(R.mipmap.point_focus);
				} else {
					imageView.setImageResource(R.mipmap.point);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Without it EventBus would keep the destroyed
		// fragment registered and keep delivering city events to it.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered on the main thread when the city changes. The name is updated and the index
	 * reloads for the new city. An event without a city name is no change of city and is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CityInfo event) {
		if (event == null || StringUtil.isEmpty(event.nameCn)) {
			return;
		}
		vCity.setText(event.nameCn);
		getIndexInfoNew();
	}

	/**
	 * 带menu时间戳的获取首页信息接口
	 */
	private void getIndexInfoNew() {
		// Returns at once while a load runs. The flag is set only once this request's onPreExecute
		// runs.
		if (isIndexLoading) {
			return;
		}

		// The per-menu click times come from the current menu views' tags and are null before the
		// first menu bind.
		String time = getMenuTime();
		NormalManager.instance().getIndexInfoNew(time, new ContentListener<JSONObject>() {
			@Override
			public void onPreExecute() {
				isIndexLoading = true;
			}

			@Override
			public void onSuccess(JSONObject result) {
				isIndexLoading = false;

				if (result != null) {
					// Each part is read with opt*, so a missing key passes null: the head is
					// hidden anyway, the menus hide all rows, and the content area is cleared.
					showHeadView(result.optJSONObject("top"));
					showMenuView(result.optJSONArray("menus"));
					showContent(result.optJSONArray("list"));
				}

				// The spinner is stopped even when the result is null, which leaves the previous
				// screen in place.
				vSwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(String msg) {
				// The flag is cleared on failure too, so a later pull or city change can retry;
				// the message is shown as a short toast.
				isIndexLoading = false;
				UIUtil.showShortMessage(msg);
				vSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onResume() {
		// Refreshes only the menu grid on each resume, so the request carries click times saved
		// while the user was elsewhere.
		getMenuInfo();
		super.onResume();
	}

	/**
	 * 独立的菜单信息接口
	 */
	private void getMenuInfo() {
		// Skipped while a full index load is in flight, since that load rebuilds the menus as
		// well.
		if (isIndexLoading) {
			return;
		}

		String time = getMenuTime();
		NormalManager.instance().getMenuInfo(time, new ContentListener<JSONArray>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onSuccess(JSONArray result) {

				// A null result leaves the grid as it is, while an empty array hides every row
				// through showMenuView.
				if (result != null) {
					showMenuView(result);
				}
			}

			@Override
			public void onError(String msg) {
				UIUtil.showShortMessage(msg);
			}
		});
	}


	/**
	 * 调研 / 专题
	 */
	private void showTopic(JSONObject jo) {

		if (jo == null) {
			return;
		}

		// Research/topic module with up to three tabs, each an image and a name. Selecting a tab
		// fills the shared content_layout with that tab's items through setSelect.
		final LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.view_topic, null);

		ImageView vIcon = (ImageView) view.findViewById(R.id.type_icon);// icon
		TextView vName = (TextView) view.findViewById(R.id.type_name);// 名称
        TextView vMore = (TextView) view.findViewById(R.id.more);// 更多

		LinearLayout vTopicLayout01 = (LinearLayout) view.findViewById(R.id.topic01); //背景图片，名字
		LinearLayout vLineLayout01 = (LinearLayout) view.findViewById(R.id.line_layout01); //线条

		LinearLayout vTopicLayout02 = (LinearLayout) view.findViewById(R.id.topic02); //背景图片，名字
		LinearLayout vLineLayout02 = (LinearLayout) view.findViewById(R.id.line_layout02); //线条

		LinearLayout vTopicLayout03 = (LinearLayout) view.findViewById(R.id.topic03); //背景图片，名字
		LinearLayout vLineLayout03 = (LinearLayout) view.findViewById(R.id.line_layout03); //线条

		//先gone
		vTopicLayout01.setVisibility(View.GONE);
		vLineLayout01.setVisibility(View.GONE);

		vTopicLayout02.setVisibility(View.GONE);
		vLineLayout02.setVisibility(View.GONE);

		vTopicLayout03.setVisibility(View.GONE);
		vLineLayout03.setVisibility(View.GONE);


		ImageView vImg01 = (ImageView) view.findViewById(R.id.img01);// 图片
        TextView vName01 = (TextView) view.findViewById(R.id.name01);// 名称

		ImageView vImg02 = (ImageView) view.findViewById(R.id.img02);// 图片
        TextView vName02 = (TextView) view.findViewById(R.id.name02);// 名称

		ImageView vImg03 = (ImageView) view.findViewById(R.id.img03);// 图片
        TextView vName03 = (TextView) view.findViewById(R.id.name03);// 名称


		final JSONArray ja = jo.optJSONArray("data");
		if (ja == null || ja.length() == 0) {
			view.setVisibility(View.GONE);
		} else {

			// At most three tabs; later entries are ignored. Tab one appears only when data[0] is
			// a JSON object, and binding it also selects it, so the module opens on the first
			// tab's items.
			int size = Math.min(ja.length(), 3);
			for (int j = 0; j < size; j++) {
				final JSONObject data = ja.optJSONObject(j);
				if(data==null){
					continue;
				}
				//动态设置图片以及名字
				if(j == 0 ){
					vTopicLayout01.setVisibility(View.VISIBLE);
					vLineLayout01.setVisibility(View.VISIBLE);

					ImageLoader.instance().displayCircleImage(vImg01, ImageUrlUtil.get320Url(data.optString("image")));
					vName01.setText(data.optString("name"));
                    setSelect(view, ja, 0);
				}else if(j == 1 ){
					vTopicLayout02.setVisibility(View.VISIBLE);
					vLineLayout02.setVisibility(View.VISIBLE);

					ImageLoader.instance().displayCircleImage(vImg02, ImageUrlUtil.get320Url(data.optString("image")));
					vName02.setText(data.optString("name"));
				}else if(j == 2 ){
					vTopicLayout03.setVisibility(View.VISIBLE);
					vLineLayout03.setVisibility(View.VISIBLE);

					ImageLoader.instance().displayCircleImage(vImg03, ImageUrlUtil.get320Url(data.optString("image")));
					vName03.setText(data.optString("name"));
				}
                //选择点击事件
				vImg01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each image selects its tab by a fixed index, reading the item list from
						// the captured array at tap time.
						setSelect(view,ja,0);
					}
				});
				vImg02.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(view,ja,1);
					}
				});
				vImg03.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(view,ja,2);
					}
				});
			}

			ImageLoader.instance().displayImage(vIcon, jo.optString("ico"));

			vName.setText(jo.optString("title"));


			// More switches MainActivity to the info tab without posting any event.
			vMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainActivity) getActivity()).setCurFragment(R.id.rb_tab_info);
				}
			});
			vContentLayout.addView(view);
		}
	}
	//调研与专题头部图片
	private void setSelect(LinearLayout view,JSONArray data,int pos){


		// The three tabs are looked up again from the module view. The selected tab gets
		// topic_img_bg, a main_red name and a main_red line; the others get the null background,
		// black0 names and gray4 lines. A pos outside 0 to 2 changes no styling.
		ImageView vImg01 = (ImageView) view.findViewById(R.id.img01);// 图片
        TextView vName01 = (TextView) view.findViewById(R.id.name01);// 名称
        View vLine01 = view.findViewById(R.id.line01);

		ImageView vImg02 = (ImageView) view.findViewById(R.id.img02);// 图片
        TextView vName02 = (TextView) view.findViewById(R.id.name02);// 名称
        View vLine02 = view.findViewById(R.id.line02);

        ImageView vImg03 = (ImageView) view.findViewById(R.id.img03);// 图片
        TextView vName03 = (TextView) view.findViewById(R.id.name03);// 名称
        View vLine03 = view.findViewById(R.id.line03);

        LinearLayout vSubContent = (LinearLayout) view.findViewById(R.id.content_layout);

		if(pos == 0){
			vImg01.setBackgroundResource(R.drawable.topic_img_bg);
			vImg02.setBackgroundResource(R.drawable.topic_img_bg_null);
			vImg03.setBackgroundResource(R.drawable.topic_img_bg_null);

            vName01.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_red));
            vName02.setTextColor(ContextCompat.getColor(getActivity(), R.color.black0));
			vName03.setTextColor(ContextCompat.getColor(getActivity(), R.color.black0));

            vLine01.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.main_red));
            vLine02.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray4));
            vLine03.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray4));
        }else if(pos == 1){
			vImg01.setBackgroundResource(R.drawable.topic_img_bg_null);
			vImg02.setBackgroundResource(R.drawable.topic_img_bg);
			vImg03.setBackgroundResource(R.drawable.topic_img_bg_null);

            vName01.setTextColor(ContextCompat.getColor(getActivity(), R.color.black0));
            vName02.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_red));
            vName03.setTextColor(ContextCompat.getColor(getActivity(), R.color.black0));

            vLine01.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray4));
            vLine02.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.main_red));
            vLine03.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray4));
        }else if(pos == 2){
			vImg01.setBackgroundResource(R.drawable.topic_img_bg_null);
			vImg02.setBackgroundResource(R.drawable.topic_img_bg_null);
			vImg03.setBackgroundResource(R.drawable.topic_img_bg);

			vName01.setTextColor(ContextCompat.getColor(getActivity(), R.color.black0));
			vName02.setTextColor(ContextCompat.getColor(getActivity(), R.color.black0));
			vName03.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_red));

			vLine01.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray4));
			vLine02.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray4));
            vLine03.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.main_red));
        }

        // optJSONObject gives null for a missing or non-object entry, and the content list is then
        // left unchanged.
        JSONObject  jsonObject = data.optJSONObject(pos);
        if(jsonObject!=null){
            showTopicContent(vSubContent, jsonObject.optJSONArray("items"));
        }

	}

    /**
     * 调研topicContent显示
     */
    private void showTopicContent(LinearLayout vSubContent,JSONArray jaItems) {

        // A null items array hides the area without clearing it. Otherwise the old rows are
        // removed before the new ones are added.
        if(jaItems == null){
            vSubContent.setVisibility(View.GONE);
        }else {
            vSubContent.removeAllViews();

            for (int i = 0; i < jaItems.length(); i++) {
                final JSONObject data = jaItems.optJSONObject(i);

                if (data == null) continue;

                View item = View.inflate(getActivity(), R.layout.item_news, null);

                ImageView vThumb = (ImageView) item.findViewById(R.id.thumb);// 缩略图

                TextView vSubType = (TextView) item.findViewById(R.id.sub_type);// 分类
                vSubType.setVisibility(View.VISIBLE);
                TextView vTitle = (TextView) item.findViewById(R.id.title);// 标题
                TextView vDesc = (TextView) item.findViewById(R.id.desc);// 描述

                TextView vCommentCount = (TextView) item.findViewById(R.id.comment_count);// 评论数目
                TextView vDigCount = (TextView) item.findViewById(R.id.dig_count);// dig数目
                TextView vReadTimes = (TextView) item.findViewById(R.id.read_times);
                TextView vTime = (TextView) item.findViewById(R.id.time);// 时间

                // Uses the index-specific time formatter, unlike showNews; timestamp seconds are
                // scaled to milliseconds.
                vTime.setText(PublicFunction.getPublishTimeByMillisForIndex(data.optLong("timestamp") * 1000));
                String imageUrl = ImageUrlUtil.get376x280Url(data.optString("thumb"));
                ImageLoader.instance().displayImage(vThumb, imageUrl);

                // With a description, the title and the description get two lines each; without
                // one, the title gets three and the description is hidden.
                String desc = data.optString("desc");
                if (StringUtil.isEmpty(desc)) {
                    vTitle.setMaxLines(3);
                    vDesc.setVisibility(View.GONE);
                } else {
                    vTitle.setMaxLines(2);
                    vDesc.setMaxLines(2);
                    vDesc.setText(data.optString("desc"));
                }
                boolean isNew = data.optInt("is_new") == 1;
                String title = data.optString("title");
                // New items get the ic_new_tip icon over the NEW_FLAG prefix, as in the tips text,
                // but with no color ranges.
                if (isNew) {
                    String content = ConfigManager.NEW_FLAG + " " + title;
                    ImageSpan imageSpan = new The6ImageSpan(getActivity(), R.mipmap.ic_new_tip);
                    SpannableStringBuilder ssb = PublicFunction.getMultiColor(content, 0, ConfigManager.NEW_FLAG.length(), imageSpan);
                    vTitle.setText(ssb);
                } else {
                    vTitle.setText(title);
                }
                vCommentCount.setText(data.optString("comment_num"));
                vDigCount.setText(data.optString("dig_num"));

                int hitCount = data.optInt("hit_num");
                if (hitCount <= 0) {
                    vReadTimes.setVisibility(View.GONE);
                } else {
                    vReadTimes.setText(hitCount + "次阅读");
                }


                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ResearchDetailActivity.class);
                        String id = data.optString("id");
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                });


                vSubContent.addView(item);

            }

        }
    }


	/**
	 * Shared entry point for menu and banner taps; it only forwards to qrCodeGoto.
	 */
	private void getQRInfo(JSONObject joMenu) {
		qrCodeGoto(joMenu);
	}

    /**
     * Asks PublicFunction.getIntent for a screen to open from the entry and starts it when one
     * comes back. Any exception on either path, including a failed cast when the host is not
     * MainActivity, is printed and swallowed, so a tap with unusable data does nothing.
     */
    private void qrCodeGoto(JSONObject jo) {
        final String PUSH_TYPE_HOLE = "HOLE";
        final String PUSH_TYPE_HOUSE = "HOUSE";
        final String PUSH_TYPE_SECOND = "SECOND";
        final String PUSH_TYPE_RECRUIT = "RECRUIT";
        try {
            Intent intent = PublicFunction.getIntent(getActivity(), jo);
            // When PublicFunction.getIntent returns null, the "t" field decides. The four push
            // types post their notice and switch to the msg tab; any other value does nothing.
            if (intent == null) {
                // optString returns "" for a missing key, so equals is always called on a non-null
                // string.
                String type = jo.optString("t");
                if (type.equals(PUSH_TYPE_HOLE)) {
                    EventBus.getDefault().post(ConfigManager.NOTICE_HOLE);
                    ((MainActivity) getActivity()).setCurFragment(R.id.rb_tab_msg);
                } else if (type.equals(PUSH_TYPE_HOUSE)) {
                    EventBus.getDefault().post(ConfigManager.NOTICE_HOUSE);
                    ((MainActivity) getActivity()).setCurFragment(R.id.rb_tab_msg);
                } else if (type.equals(PUSH_TYPE_SECOND)) {
                    EventBus.getDefault().post(ConfigManager.NOTICE_SECOND);
                    ((MainActivity) getActivity()).setCurFragment(R.id.rb_tab_msg);
                }else if (type.equals(PUSH_TYPE_RECRUIT)) {
                    EventBus.getDefault().post(ConfigManager.NOTICE_RECRUIT);
                    ((MainActivity) getActivity()).setCurFragment(R.id.rb_tab_msg);
                }

            } else {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



	/**
	 * Pager adapter over a JSONArray of ads. Each page is a new ImageView that shows default_bg
	 * until the thumb loads, and tapping it opens GenericDetailActivity with the ad id and type 1.
	 * Pages are created on demand and removed in destroyItem.
	 */
	class ViewpagerAdapter extends PagerAdapter {

		private JSONArray mJaAd = null;

		ViewpagerAdapter(JSONArray jaAd) {
			this.mJaAd = jaAd;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Replaces the data and notifies the pager. Because getItemPosition returns POSITION_NONE,
		 * every existing page is destroyed and created again from the new array.
		 */
		public void setDataSource(JSONArray jaAd) {
			mJaAd = jaAd;
			notifyDataSetChanged();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			// 这句话要添加，不然不刷新
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mJaAd != null ? mJaAd.length() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(R.drawable.default_bg);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The length check covers positions beyond the current data; such pages keep only the
			// default image and have no tap handler.
			if (mJaAd != null && mJaAd.length() > position) {

                final JSONObject data = mJaAd.optJSONObject(position);
				if (data != null) {

					String imgUrl = ImageUrlUtil.get750x280Url(data.optString("thumb"));
					ImageLoader.instance().displayImage(imageView, imgUrl);

					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getActivity(), GenericDetailActivity.class);
							intent.putExtra("id", data.optString("id"));
							intent.putExtra("type", 1);
							startActivity(intent);
						}
					});
				}
			}

			// The page is inserted at index 0 of the container. isViewFromObject then matches it
			// by identity with the returned view.
			container.addView(imageView, 0);

			return imageView;
		}


		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state of its own across a save and restore
			// of the pager.
			return null;
		}
	}
}
