/*
 * Static UI helpers: toasts that fall back to the application context, and builders for index list
 * rows. createIndexSingleView fills a row from a JSON item and opens the matching detail screen on
 * click; createIndexEmptyView reuses the same layout as a placeholder.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.yohoutils.Logger;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.ui.AdDetailActivity;
import com.talmetra.app.ui.FindDetailActivity;
import com.talmetra.app.ui.ObservedDetailActivity;
import com.talmetra.app.ui.ResearchDetailActivity;
import com.talmetra.app.ui.UrlActivity;

import org.json.JSONObject;

public class UIUtil {
    private static final String TAG = "UIUtil";

    private UIUtil() {
    }

    /**
     * showToastMessage method
     * description:通过调用系统的Toast显示信息
     */
    private static void showToastMessage(Context context, String message, int showTime) {
        // A null context or message shows nothing, and any Throwable from building or showing the
        // toast is logged rather than passed on, so the caller never sees it.
        if (context != null && message != null) {
            try {
                Toast.makeText(context, message, showTime).show();
            } catch (Throwable e) {
                if (e != null) {
                    Logger.e(TAG, "show toast error ,e :" + e.getMessage());
                }
            }
        }
    }

    /**
     * showShortMessage method
     * description:显示时间较短的Toast
     */
    public static void showShortMessage(int resId) {
        // Uses the application context; the Context overload below checks its context for null,
        // this one does not.
        Context context = LCApplication.getContext();
        showShortMessage(context,context.getString(resId));
    }

    public static void showNetErrorMessage() {
        Context context = LCApplication.getContext();
        showShortMessage(context.getResources().getString(R.string.network_error));
    }


    public static void showShortMessage(String message) {
        showToastMessage(LCApplication.getContext(), message, Toast.LENGTH_SHORT);
    }

    public static void showShortMessage(Context context, String message) {
        showToastMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongMessage(String message) {
        showToastMessage(LCApplication.getContext(), message, Toast.LENGTH_LONG);
    }

    public static void showShortMessage(Context context, int resId) {
        if (context != null) {
            showShortMessage(context,context.getString(resId));
        }
    }

    public static View createIndexSingleView(final Context context, final JSONObject info){
        View view = null;
        // Returns null when info is null, so callers must check before adding the row. optString
        // yields an empty string for absent keys, so missing fields show blank text and an empty
        // image address.
        if(info != null){
            view = View.inflate(context, R.layout.item_index_content,null);

            ImageView vIcon = (ImageView) view.findViewById(R.id.index_icon);
            TextView vTitle = (TextView) view.findViewById(R.id.content_title);
            TextView vDesc = (TextView) view.findViewById(R.id.content_desc);
            ImageView vThumb = (ImageView) view.findViewById(R.id.content_img);
            String icon = info.optString("icon");
            ImageLoader.instance().displayImage(vIcon, icon);
            String title = info.optString("title");
            vTitle.setText(title);
            String desc = info.optString("desc");
            vDesc.setText(desc);
            String thumb =info.optString("thumb");
            // The thumbnail address goes through ImageUrlUtil.get210Url before loading, while the
            // icon is loaded as given.
            String imgUrl = ImageUrlUtil.get210Url(thumb);
            ImageLoader.instance().displayImage(vThumb, imgUrl);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The type picks the screen: ad, observation, research and find each get their
                    // own detail activity, and holiday reuses the find screen with a type extra.
                    // Example: type holiday and id 42 open FindDetailActivity with type=holiday
                    // and id=42.
                    String type = info.optString("type");
                    if("ad".equals(type)){
                        intent.setClass(context, AdDetailActivity.class);
                    }else if("observation".equals(type)){
                        intent.setClass(context, ObservedDetailActivity.class);
                    }else if("research".equals(type)){
                        intent.setClass(context, ResearchDetailActivity.class);
                    }else if("find".equals(type)){
                        intent.setClass(context, FindDetailActivity.class);
                    }else if("holiday".equals(type)){
                        intent.setClass(context, FindDetailActivity.class);
                        intent.putExtra("type", type);
                    }else if("activity".equals(type)){
                        // This type opens a URL screen with only the url extra and returns before
                        // any id is added.
                        intent.setClass(context,UrlActivity.class);
                        intent.putExtra("url", info.optString("url"));
                        context.startActivity(intent);
                        return;
                    }
                    // Unknown or empty types leave no component set, so the click does nothing.
                    if (intent.getComponent() == null) {
                        return;
                    }
                    intent.putExtra("id", info.optString("id"));
                    context.startActivity(intent);
                }
            });
        }

        return view;
    }

    public static View createIndexEmptyView(final Context context) {
        // Placeholder row with no click listener and no thumbnail set: the title is hidden, and a
        // coffee icon and the have_rest text at 14 sp fill the rest.
        View view = View.inflate(context, R.layout.item_index_content,null);

        ImageView vIcon = (ImageView) view.findViewById(R.id.index_icon);
        TextView vTitle = (TextView) view.findViewById(R.id.content_title);
        TextView vDesc = (TextView) view.findViewById(R.id.content_desc);

        vTitle.setVisibility(View.GONE);
        vIcon.setImageResource(R.mipmap.icon_coffee);
        vDesc.setText(R.string.have_rest);
        vDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        return view;
    }
}
