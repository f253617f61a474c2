/*
 * Renders a feed as list rows from JSON objects, each row either a user post or a strip of
 * recommended users, chosen by the item's "type" field. initView finds the row's child views once
 * and stores them in a ViewHolder under the R.id.tag_view key, and bindView reads that holder back
 * and fills it from one JSONObject. Delete, favorite and like actions are passed to the
 * ClickCallback set through setClickCallback. Other taps open activities directly, start network
 * requests through NormalManager, or show a popup menu or confirm dialog. Every action checks for
 * a null callback, so a row can be bound before any callback is set.
 */
package com.talmetra.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.ui.LoginBeforeActivity;
import com.talmetra.app.ui.PicShowActivity;
import com.talmetra.app.ui.SearchResultActivity;
import com.talmetra.app.ui.UrlActivity;
import com.talmetra.app.ui.UserPageActivity;
import com.talmetra.app.widget.ConfirmDialog;
import com.talmetra.app.widget.CustomPopWindow;
import com.talmetra.app.widget.TazuGridPhotoShowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoListAdapter extends EfficientAdapter<JSONObject> {

    /**
     * Host activity, used to start other activities and to build views, dialogs and popups, so the
     * adapter needs an Activity and not just any Context.
     */
    private Activity mContext;
    /**
     * Receives delete, favorite and like actions from rows; it may be null, and every call site
     * checks for that.
     */
    private ClickCallback mClickCallback;

    /**
     * Keeps the activity in its own field as well as passing it to the superclass, because the
     * click listeners need Activity.startActivity.
     */
    public InfoListAdapter(Activity context, List<JSONObject> dataList) {
        super(context,dataList);
        mContext = context;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_info;
    }

    @Override
    protected void initView(View v) {
        if(v.getTag() == null) {
            ViewHolder holder = new ViewHolder();
            holder.vFeedLayout = (LinearLayout)v.findViewById(R.id.feed_layout);
            holder.vRecommLayout = (LinearLayout)v.findViewById(R.id.recomm_layout);
            holder.vUserLayout = (LinearLayout)v.findViewById(R.id.user_layout);

            holder.vAvatar = (ImageView) v.findViewById(R.id.avatar);
            holder.vNickname = (TextView) v.findViewById(R.id.nickname);
            holder.vAntherType = (ImageView) v.findViewById(R.id.anther_type);
            holder.vLevelType = (ImageView) v.findViewById(R.id.level_type);
            holder.vCityName = (TextView) v.findViewById(R.id.city_name);
            holder.vTime = (TextView) v.findViewById(R.id.time);

            holder.vTopicDesc = (TextView) v.findViewById(R.id.topic_desc);
            holder.vContent = (TextView)v.findViewById(R.id.content);

            holder.vDig = (ImageView) v.findViewById(R.id.dig);
            holder.vDigCount = (TextView) v.findViewById(R.id.dig_count);
            holder.vDigLayout = (LinearLayout) v.findViewById(R.id.dig_user_layout);
            holder.vShare = (ImageView) v.findViewById(R.id.share);
            holder.vMore = (ImageView) v.findViewById(R.id.more);
            holder.vCommentCount = (TextView) v.findViewById(R.id.comment_count);
            holder.vCommentLayout = (LinearLayout) v.findViewById(R.id.comment_layout);

            holder.vImages = (TazuGridPhotoShowView) v.findViewById(R.id.info_img);
            // Show mode 0 is passed to the grid view without explanation here; its meaning is
            // defined in that widget.
            holder.vImages.setShowMode(0);
            holder.vLinkLayout = (RelativeLayout) v.findViewById(R.id.link_layout);
            holder.vLinkTitle = (TextView)v.findViewById(R.id.link_title);
            holder.vLinkDesc = (TextView)v.findViewById(R.id.link_desc);
            holder.vLinkImg = (ImageView)v.findViewById(R.id.link_img);

            // Sizes the link preview image from the screen width, not from the layout. With
            // SCREEN_W 1080 and 24dp at density 3 (72px), the width is 1008 and the height is
            // 1008*19/34 = 563 after integer division.
            RelativeLayout.LayoutParams mLp = (RelativeLayout.LayoutParams)holder.vLinkImg.getLayoutParams();

            int singleW = LCApplication.SCREEN_W- SystemUtil.dip2px(mContext,24);
            mLp.width = singleW;
            mLp.height = singleW*19/34 ;
            holder.vLinkImg.setLayoutParams(mLp);

            // Only a tap on a single picture does anything; the more, delete and video callbacks
            // are left empty for this list.
            holder.vImages.setItemOnClickListener(new TazuGridPhotoShowView.GridPhotoShowItemClickListener() {
                @Override
                public void itemClick(List<String> dataList, int pos) {
                    // The picture list and tapped index go through the static
                    // LCApplication.mHashMap under the keys "list" and "index", not as intent
                    // extras, so the picture screen must read them from there.
                    Intent intent = new Intent(mContext,PicShowActivity.class);
                    LCApplication.mHashMap.put("list", dataList);
                    LCApplication.mHashMap.put("index",pos);
                    mContext.startActivity(intent);
                }

                @Override
                public void moreClick(List<String> dataList, int pos) {

                }

                @Override
                public void delClick(List<String> dataList, int pos) {

                }

                @Override
                public void videoPlayClick(String videourl) {

                }
            });
            v.setTag(R.id.tag_view, holder);
        }
    }

    @Override
    protected void bindView(View view, final JSONObject info, final int pos) {
        ViewHolder holder = (ViewHolder)view.getTag(R.id.tag_view);
        if(info != null) {
            final String type = info.optString("type");
            if("feed".equals(type)) {
                holder.vFeedLayout.setVisibility(View.VISIBLE);
                holder.vRecommLayout.setVisibility(View.GONE);
                // These locals are final because the click listeners created below capture them.
                // The listeners act on this item and position even after the data changes, until
                // the row is bound again.
                final String id = info.optString("id");
                final JSONObject joUser = info.optJSONObject("user");
                final String uid = joUser.optString("uid");
                ImageLoader.instance().displayRoundedImage(holder.vAvatar, joUser.optString("avatar"));
                holder.vAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserPageActivity.class);
                        intent.putExtra("isFav", false);
                        intent.putExtra("id", uid);
                        mContext.startActivity(intent);
                    }
                });
                // The current user's own post gets a delete icon whose tap goes straight to the
                // callback. Posts by anyone else get the more icon, which opens a popup menu.
                if (uid.equals(ConfigManager.getUserID())) {
                    holder.vMore.setImageResource(R.mipmap.info_delete);
                    holder.vMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mClickCallback != null) {
                                mClickCallback.del(info, id, pos);
                            }
                        }
                    });
                } else {
                    holder.vMore.setImageResource(R.mipmap.info_more);
                    holder.vMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu is inflated fresh on each tap. The favorite label is chosen
                            // from the item's "fav" field, where 1 means already favorited and
                            // shows the unfavorite text.
                            View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_menu, null);
                            final TextView vFav = (TextView) contentView.findViewById(R.id.fav);
                            TextView vReport = (TextView) contentView.findViewById(R.id.report);
                            TextView vShield = (TextView) contentView.findViewById(R.id.shield);
                            final int isFav = info.optInt("fav");
                            if (isFav == 1) {
                                vFav.setText("取消收藏");
                            } else {
                                vFav.setText("收藏");
                            }
                            // Places the popup's top-left at the more icon's screen position,
                            // moved up by the popup height, so the menu opens above the icon.
                            int[] location = new int[2];
                            holder.vMore.getLocationOnScreen(location);
                            final CustomPopWindow mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                                    .setView(contentView)
                                    .create();
                            mCustomPopWindow.showAtLocation(holder.vMore, Gravity.NO_GRAVITY, location[0], location[1] - mCustomPopWindow.getHeight());
                            // Flips the label from the bound "fav" value, asks the callback to
                            // toggle the favorite, and then closes the popup. The item's "fav"
                            // field is not changed here.
                            vFav.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isFav == 1) {
                                        vFav.setText("收藏");
                                    } else {
                                        vFav.setText("取消收藏");
                                    }
                                    if (mClickCallback != null) {
                                        mClickCallback.fav(info, id, pos);
                                    }
                                    mCustomPopWindow.dissmiss();
                                }
                            });
                            // Report shows only a short success message and closes the popup.
                            vReport.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtil.showShortMessage("举报成功");
                                    mCustomPopWindow.dissmiss();
                                }
                            });
                            vShield.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Blocking asks for confirmation first. Only the OK button
                                    // sends shieldUser for this post's author, and the server's
                                    // result string is shown on success.
                                    ConfirmDialog dialog = new ConfirmDialog(mContext,
                                            "确认要屏蔽此人吗？", "屏蔽");
                                    dialog.setOkBtnClicklistener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            NormalManager.instance().shieldUser(uid, "1", new ContentListener<String>() {
                                                @Override
                                                public void onPreExecute() {

                                                }

                                                @Override
                                                public void onSuccess(String result) {
                                                    UIUtil.showShortMessage(result);
                                                }

                                                @Override
                                                public void onError(String msg) {

                                                }
                                            });
                                        }
                                    });
                                    dialog.show();
                                }
                            });

                        }
                    });
                }
                holder.vNickname.setText(joUser.optString("nickname"));
                // The authentication object controls both the badge icon and the topic
                // description. When it is missing, both are hidden, so a recycled row does not
                // keep the previous user's values.
                JSONObject joAuth = joUser.optJSONObject("authentication");
                if (joAuth != null) {
                    String ico = joAuth.optString("ico");
                    if (!StringUtil.isEmpty(ico)) {
                        holder.vAntherType.setVisibility(View.VISIBLE);
                        ImageLoader.instance().displayImage(holder.vAntherType, ico);
                    } else {
                        holder.vAntherType.setVisibility(View.GONE);
                    }
                    String topicDesc = joAuth.optString("desc");
                    if (StringUtil.isEmpty(topicDesc)) {
                        holder.vTopicDesc.setVisibility(View.GONE);
                    } else {
                        holder.vTopicDesc.setVisibility(View.VISIBLE);
                        holder.vTopicDesc.setText(topicDesc);
                    }
                } else {
                    holder.vTopicDesc.setVisibility(View.GONE);
                    holder.vAntherType.setVisibility(View.GONE);
                }
                JSONObject joLevel = joUser.optJSONObject("level");
                // A missing level object gives an empty icon URL, which hides the level badge the
                // same way an empty level_ico does.
                String levelIco = joLevel != null ? joLevel.optString("level_ico") : "";
                if (!StringUtil.isEmpty(levelIco)) {
                    holder.vLevelType.setVisibility(View.VISIBLE);
                    ImageLoader.instance().displayImage(holder.vLevelType, levelIco);
                } else {
                    holder.vLevelType.setVisibility(View.GONE);
                }
                final String cityName = info.optString("city_name");
                holder.vCityName.setText(cityName);
                // create_time is in seconds and is multiplied by 1000 to get milliseconds; for
                // example 1500000000 becomes 1500000000000.
                holder.vTime.setText(PublicFunction.getPublishTimeByMillis(info.optLong("create_time") * 1000));

                // With a tag, the text is the tag name, eight spaces, then the content. The
                // rounded span covers only the tag name's characters, so the spaces and content
                // keep normal styling. Color.parseColor throws on a missing or malformed "color"
                // value.
                JSONObject joTag = info.optJSONObject("tag");
                if (joTag != null) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    String tag = joTag.optString("name");
                    ssb.append(tag);
                    ssb.append("        ");
                    RoundedBackgroundSpan span = new RoundedBackgroundSpan(mContext,
                            Color.parseColor(joTag.optString("color")),
                            ContextCompat.getColor(mContext, R.color.white));
                    ssb.setSpan(span, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(info.optString("content"));
                    holder.vContent.setText(ssb);
                } else {
                    holder.vContent.setText(info.optString("content"));
                }
                // Tapping the city records the city name as a used keyword and then opens the
                // search results with the city as the "id" extra.
                holder.vCityName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NormalManager.instance().addUsedKeyword(cityName);
                        Intent in = new Intent(mContext, SearchResultActivity.class);
                        in.putExtra("id", cityName);
                        mContext.startActivity(in);
                    }
                });

                final String url = info.optString("url");
                // An empty "url" means a picture post, and a non-empty one means a link card; each
                // branch hides the other branch's view.
                if (StringUtil.isEmpty(url)) {
                    holder.vImages.setVisibility(View.VISIBLE);
                    holder.vLinkLayout.setVisibility(View.GONE);
                    // Blank entries are dropped from "images". If the array is missing or has
                    // nothing usable left, the grid is hidden instead of shown empty.
                    List<String> images = null;
                    JSONArray jaImages = info.optJSONArray("images");
                    if (jaImages != null) {
                        images = new ArrayList<String>();
                        for (int i = 0; i < jaImages.length(); i++) {
                            String img = jaImages.optString(i);
                            if (!StringUtil.isEmpty(img)) {
                                images.add(img);
                            }
                        }
                    }
                    if (images == null || images.size() == 0) {
                        holder.vImages.setVisibility(View.GONE);
                    } else {
                        holder.vImages.setVisibility(View.VISIBLE);
                        holder.vImages.setSource(images);
                    }
                }else{
                    holder.vImages.setVisibility(View.GONE);
                    holder.vLinkLayout.setVisibility(View.VISIBLE);
                    // The link thumbnail prefers "wx_image" and falls back to the first "images"
                    // entry. If both are empty, it shows the gray3 color so the old picture does
                    // not stay on a recycled row.
                    String imgUrl = info.optString("wx_image");
                    if(StringUtil.isEmpty(imgUrl)){
                        JSONArray jaImages =  info.optJSONArray("images");
                        if(jaImages != null && jaImages.length() > 0){
                            imgUrl = jaImages.optString(0);
                        }
                    }
                    if(StringUtil.isEmpty(imgUrl)){
                        holder.vLinkImg.setImageResource(R.color.gray3);
                    }else {
                        ImageLoader.instance().displayImage(holder.vLinkImg, imgUrl);
                    }
                    holder.vLinkTitle.setText(info.optString("wx_title"));
                    holder.vLinkDesc.setText(info.optString("wx_desc"));
                    holder.vLinkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent in = new Intent(mContext,UrlActivity.class);
                            in.putExtra("url",url);
                            mContext.startActivity(in);
                        }
                    });
                }
                // Only is_dig equal to 1 counts as liked; a missing field reads as 0.
                final boolean wasDig = info.optInt("is_dig") == 1 ? true : false;
                setDigStatus(holder.vDig,wasDig);
                holder.vDig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A logged-out user is sent to the login screen and nothing is toggled.
                        // Otherwise the icon switches at once and the callback gets status 1 to
                        // like or 0 to unlike. That status is always the opposite of the is_dig
                        // value captured when the row was bound.
                        User user = ConfigManager.getUser();
                        if (user == null) {
                            Intent intent = new Intent(mContext, LoginBeforeActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            boolean newDig = !wasDig;
                            setDigStatus(holder.vDig,newDig);

                            int status = newDig ?1:0;
                            if (mClickCallback != null) {
                                mClickCallback.dig(info, id, status, pos);
                            }
                        }
                    }
                });
                int digCount = info.optInt("dig_num");
                // A count of zero or less shows empty text rather than "0"; a positive count such
                // as 5 shows the number followed by the likes suffix.
                if(digCount <= 0){
                    holder.vDigCount.setText("");
                }else {
                    holder.vDigCount.setText(digCount + "次赞");
                }

                JSONArray jaDig = info.optJSONArray("dig_list");
                // The old avatars are cleared before the null check, so an item with no dig_list
                // leaves the strip empty instead of showing the previous row's likers.
                holder.vDigLayout.removeAllViews();
                if(jaDig != null && jaDig.length() > 0){
                    int size = SystemUtil.dip2px(mContext,24);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,size);
                    int margin = SystemUtil.dip2px(mContext,4);
                    lp.setMargins(margin,0,margin,0);
                    // Shows at most six liker avatars. The loop runs backward and inserts each one
                    // at index 0, so the final left-to-right order matches the array. With 8
                    // entries, i runs from 5 down to 0, and entry 0 is inserted last and ends up
                    // first.
                    for(int i = Math.min(jaDig.length(),6) - 1 ; i >= 0 ; i --){
                        JSONObject joDig = jaDig.optJSONObject(i);
                        if(joDig != null){
                            ImageView vDigAvatar = new ImageView(mContext);
                            vDigAvatar.setLayoutParams(lp);
                            vDigAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            String avatar = joDig.optString("avatar");
                            final String digUid = joDig.optString("uid");
                            ImageLoader.instance().displayRoundedImage(vDigAvatar,avatar);
                            holder.vDigLayout.addView(vDigAvatar,0);
                            vDigAvatar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, UserPageActivity.class);
                                    intent.putExtra("isFav", false);
                                    intent.putExtra("id", digUid);
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                    }
                }
                int commentCount = info.optInt("comment_num");
                // The "view all" link only appears when there are more than two comments, for
                // example 5 shows view-all-5-comments; two or fewer rely on the inline list alone.
                if(commentCount  > 2){
                    holder.vCommentCount.setText("查看全部"+commentCount+"条评论");
                    holder.vCommentCount.setVisibility(View.VISIBLE);
                }else{
                    holder.vCommentCount.setVisibility(View.GONE);
                }
                JSONArray jaComment = info.optJSONArray("comments");
                // The old comment rows are removed only when there are new comments to add.
                // Otherwise the whole layout is hidden, so stale rows are never visible.
                if(jaComment != null && jaComment.length() != 0) {
                    holder.vCommentLayout.setVisibility(View.VISIBLE);
                    holder.vCommentLayout.removeAllViews();
                    for (int i = 0; i < jaComment.length(); i++) {
                        JSONObject joComment = jaComment.optJSONObject(i);
                        if (joComment != null) {
                            String name = joComment.optString("nickname");
                            // Comments with an empty nickname are skipped. The range passed to
                            // getMultiColor is 0 to name.length()+1, which covers the name and its
                            // colon; for "Ann: hi" that is characters 0 to 4, "Ann:".
                            if(!StringUtil.isEmpty(name)) {
                                String content = joComment.optString("content");
                                String showStr = name + ": " + content;
                                SpannableStringBuilder sb = PublicFunction.getMultiColor(showStr, 0, name.length() + 1,
                                        ContextCompat.getColor(mContext, R.color.gray1), 0);
                                // Each comment is a new single-line TextView at 12sp, cut with an
                                // ellipsis at the end, so a long comment never takes more than one
                                // line.
                                TextView tv = new TextView(mContext);
                                tv.setMaxLines(1);
                                tv.setEllipsize(TextUtils.TruncateAt.END);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                tv.setTextColor(ContextCompat.getColor(mContext, R.color.black0));
                                tv.setText(sb);
                                holder.vCommentLayout.addView(tv);
                            }
                        }
                    }
                }else{
                    holder.vCommentLayout.setVisibility(View.GONE);
                }

                // Tapping share with no "share" object does nothing. Otherwise the share image is
                // downloaded first, into IMG_PATH as "info_<id>.lcjpg", and the share dialog opens
                // only after the download succeeds. The downloaded result is passed along with the
                // remote image URL; nothing is shown on error.
                final JSONObject joShare = info.optJSONObject("share");
                holder.vShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(joShare != null){
                            final String imgUrl = joShare.optString("image");
                            String imgName = "info_"+id+".lcjpg";
                            NormalManager.instance().downLoadFile(imgUrl, ConfigManager.IMG_PATH, imgName, new ContentListener<String>() {
                                @Override
                                public void onPreExecute() {

                                }

                                @Override
                                public void onSuccess(String result) {
                                    ShareUtil shareUtil = new ShareUtil(mContext);
                                    String shareUrl = joShare.optString("url");
                                    String title = joShare.optString("title");
                                    String desc = joShare.optString("desc");
                                    shareUtil.showShareDialog(mContext,title,desc,shareUrl,result,imgUrl);
                                }

                                @Override
                                public void onError(String msg) {

                                }
                            });
                        }
                    }
                });
            }else{
                holder.vFeedLayout.setVisibility(View.GONE);
                holder.vRecommLayout.setVisibility(View.VISIBLE);

                // Clears the previous strip before adding views, because recycled rows would
                // otherwise keep adding users. A missing or empty "list" leaves the strip empty,
                // and null entries are skipped.
                holder.vUserLayout.removeAllViews();
                JSONArray jaUser = info.optJSONArray("list");
                if(jaUser != null && jaUser.length() > 0){
                    for(int i = 0 ;i < jaUser.length();i ++){
                        JSONObject joUser = jaUser.optJSONObject(i);
                        if(joUser != null){
                            View vUser = createUserView(joUser);
                            if(vUser != null) {
                                holder.vUserLayout.addView(vUser);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one recommended-user card from a new layout and returns null only for a null user.
     * Only the first entry of "tags" is shown, with its color used for both the text and the
     * border; the tag is hidden when there are no tags or the first one is not an object.
     */
    private View createUserView(JSONObject user){
        View item = null;
        if(user != null){
            item = View.inflate(mContext, R.layout.item_recomm_user,null);
            ImageView vAvatar = (ImageView)item.findViewById(R.id.avatar);
            TextView vNickname = (TextView)item.findViewById(R.id.nickname);
            TextView vTag = (TextView)item.findViewById(R.id.tag);

            final String uid = user.optString("uid");
            ImageLoader.instance().displayRoundedImage(vAvatar,user.optString("avatar"));
            vNickname.setText(user.optString("nickname"));

            JSONArray jaTag = user.optJSONArray("tags");
            if(jaTag != null && jaTag.length() > 0){
                vTag.setVisibility(View.VISIBLE);
                JSONObject joTag = jaTag.optJSONObject(0);
                if(joTag != null) {
                    vTag.setText(joTag.optString("name"));
                    vTag.setTextColor(Color.parseColor(joTag.optString("color")));
                    vTag.setBackgroundDrawable(getBgColor(joTag));
                }else{
                    vTag.setVisibility(View.GONE);
                }
            }else{
                vTag.setVisibility(View.GONE);
            }
            // Tapping anywhere on the card opens that user's page, with the same "isFav" false and
            // "id" extras that the post avatar uses.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserPageActivity.class);
                    intent.putExtra("isFav", false);
                    intent.putExtra("id", uid);
                    mContext.startActivity(intent);
                }
            });
        }
        return item;
    }
    /**
     * Builds a rounded tag background with a 2px border. The gray border and white fill are the
     * values for null data; with data present, the border takes the tag's "color" and the fill is
     * the white resource.
     */
    private GradientDrawable getBgColor(JSONObject data){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(4.0F);
        drawable.setStroke(2, Color.parseColor("#cccccc"));
        drawable.setColor(Color.parseColor("#ffffff"));
        if(data != null){
            drawable.setCornerRadius(4.0F);
            drawable.setStroke(2, Color.parseColor(data.optString("color")));
            drawable.setColor(mContext.getResources().getColor(R.color.white));
        }
        return drawable;
    }
    /**
     * Picks the filled or empty like icon. It is used both at bind time and for the instant change
     * on tap, so the two always show the same icons.
     */
    private void setDigStatus(ImageView vDig,boolean isDig){
        int resId = isDig ? R.mipmap.info_dig_on :R.mipmap.info_dig_off;
        vDig.setImageResource(resId);
    }

    /**
     * Replaces any earlier callback; rows that are already bound use the new one, because their
     * listeners read the field when they are clicked.
     */
    public void setClickCallback(ClickCallback commentCallback){
        mClickCallback = commentCallback;
    }

    /**
     * Actions the adapter leaves to the host. Each call gets the item object, its "id" and its
     * list position; dig also gets 1 to like or 0 to unlike.
     */
    public interface ClickCallback {
        public void del(JSONObject info,String id,int pos);
        public void fav(JSONObject info,String id,int pos);
        public void dig(JSONObject info,String id,int status,int pos);
    }

    /**
     * Cached child views of one row, created in initView and read in bindView. It holds both the
     * post views and the recommendation views, because one layout contains both.
     */
    private class ViewHolder {
        LinearLayout vFeedLayout;
        LinearLayout  vRecommLayout;
        LinearLayout vUserLayout;
        ImageView vAvatar;
        TextView vNickname;
        ImageView vAntherType;
        ImageView vLevelType;
        TextView vCityName;
        TextView vTime;

        TextView vTopicDesc;
        TextView vContent;

        TazuGridPhotoShowView vImages;

        ImageView vDig;
        TextView vDigCount;
        LinearLayout vDigLayout;
        ImageView vMore;

        ImageView vShare;
        TextView vCommentCount;
        LinearLayout vCommentLayout;

        RelativeLayout vLinkLayout;
        TextView vLinkTitle;
        TextView vLinkDesc;
        ImageView vLinkImg;
    }
}
