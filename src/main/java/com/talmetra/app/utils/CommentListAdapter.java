/*
 * Binds one JSON comment object per row of a comment list and handles that row's taps. For each
 * row, bindView reads fields from the JSON object and fills the author name, the badges, the body
 * text, up to a few inline sub-replies, the avatar and the time. It then attaches click handlers.
 * Reply and delete taps go to an optional CommentCallback. Dig and dislike taps update the row's
 * counts at once, write the new values back into the same JSON object, and then send a request
 * through NormalManager. setDisStatus is the one place that draws the vote icons and counts, both
 * on bind and after each vote tap.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.ColorInfo;
import com.talmetra.app.module.ServiceInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.ui.BaseActivity;
import com.talmetra.app.ui.LoginBeforeActivity;
import com.talmetra.app.ui.SubReplyListActivity;
import com.talmetra.app.ui.UserPageActivity;
import com.talmetra.app.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class CommentListAdapter extends EfficientAdapter<JSONObject> {
    /**
     * Host activity, used to resolve colors, build dialogs and text views, and start every
     * activity launched from a row.
     */
    private BaseActivity mActivity;
    /**
     * Stays null until setCommentCallback is called. Reply and delete taps check it and do nothing
     * when it is null.
     */
    private CommentCallback mCommentCallback;
    /**
     * Both values are only stored here and passed to SubReplyListActivity on a row tap. mType
     * equal to "notice_anonymous" also makes the dislike controls visible.
     */
    private String mMainID, mType;

    /**
     * The activity and the context are taken separately. Only the context goes to the superclass,
     * while the activity serves every UI call made in this class.
     */
    public CommentListAdapter(BaseActivity act, String main_id, String type, Context context, List<JSONObject> dataList) {
        super(context, dataList);
        mActivity = act;
        mMainID = main_id;
        mType = type;
    }

    @Override
    protected int getItemLayout() {
        // Every row uses this one layout, so the same view ids are looked up for all rows.
        return R.layout.item_notice_msg;
    }

    @Override
    protected void initView(View view) {
        // A new holder is built only while the view's plain tag is null. It is stored under the
        // R.id.tag_view key, which is where bindView reads it back.
        if (view.getTag() == null) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.vAvatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.vNickname = (TextView) view.findViewById(R.id.nickname);
            viewHolder.vIsPublisher = (TextView) view.findViewById(R.id.is_publisher);
            viewHolder.vTime = (TextView) view.findViewById(R.id.time);
            viewHolder.vDigCount = (TextView) view.findViewById(R.id.dig_count);
            viewHolder.vDigStatus = (ImageView) view.findViewById(R.id.dig_status);
            viewHolder.vBadCount = (TextView) view.findViewById(R.id.bad_count);
            viewHolder.vBadStatus = (ImageView) view.findViewById(R.id.bad_status);
            // The dislike count and icon are made visible only for this type. For any other type
            // they keep the visibility set in the layout.
            if ("notice_anonymous".equals(mType)){
                viewHolder.vBadCount.setVisibility(View.VISIBLE);
                viewHolder.vBadStatus.setVisibility(View.VISIBLE);
            }
            viewHolder.vContent = (TextView) view.findViewById(R.id.content);
            viewHolder.vReplay = (TextView) view.findViewById(R.id.reply);
            viewHolder.vSubReplyLayout = (LinearLayout) view.findViewById(R.id.sub_reply_layout);
            viewHolder.vReplyLayout = (LinearLayout) view.findViewById(R.id.sub_reply);
            viewHolder.vAllReply = (TextView) view.findViewById(R.id.all_reply);
            viewHolder.vDel = (TextView) view.findViewById(R.id.del);
            view.setTag(R.id.tag_view, viewHolder);
        }
    }

    @Override
    protected void bindView(View view, final JSONObject info, final int position) {
        // The holder is read before the null check, so a null info leaves the row showing whatever
        // the recycled view held last.
        ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_view);
        if (info == null) {
            return;
        }
        String commentID = info.optString("id");
        boolean is_self;
        if (info.optInt("is_self") == 1) {
            is_self = true;
        } else {
            is_self = false;
        }
        if (is_self) {
            viewHolder.vDel.setVisibility(View.VISIBLE);
            String strShow = info.optString("nickname") + "\u3163我";
            int start = strShow.indexOf("\u3163");
            int end = start + 1;
            PublicFunction.setTextViewMultiColor(viewHolder.vNickname, strShow, start, end, ContextCompat.getColor(mActivity, R.color.main_red));
        } else {
            viewHolder.vDel.setVisibility(View.GONE);
            viewHolder.vNickname.setText(info.optString("nickname"));
        }
        boolean is_publisher;
        if (info.optInt("is_publisher") == 1) {
            is_publisher = true;
        } else {
            is_publisher = false;
        }
        if (is_publisher) {
            viewHolder.vIsPublisher.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vIsPublisher.setVisibility(View.GONE);
        }

        boolean is_private;
        if (info.optInt("is_private") == 1) {
            is_private = true;
        } else {
            is_private = false;
        }
        String content = info.optString("content");
        // A body that starts with "回复" is drawn with two spans. Chars 0 to 2 are gray1, and chars
        // from 3 to the end use the body color. Index 2 gets no span, so for a 10-char body the
        // spans are 0 to 2 and 3 to 10.
        if (content != null && content.startsWith("回复")) {
            List<ColorInfo> colorList = new ArrayList<>();
            ColorInfo info01 = new ColorInfo();
            info01.start = 0;
            info01.end = 2;
            info01.color = ContextCompat.getColor(mActivity, R.color.gray1);
            colorList.add(info01);
            ColorInfo info03 = new ColorInfo();
            // Private comments use the secret_text color and public ones use black0. The same rule
            // applies below to the plain body and to every sub-reply.
            if (is_private) {
                info03.start = 3;
                info03.end = content.length();
                info03.color = ContextCompat.getColor(mActivity, R.color.secret_text);
                colorList.add(info03);
            } else {
                info03.start = 3;
                info03.end = content.length();
                info03.color = ContextCompat.getColor(mActivity, R.color.black0);
                colorList.add(info03);
            }
            SpannableStringBuilder ssb = PublicFunction.getMultiColor(content, colorList);
            viewHolder.vContent.setText(ssb);
        } else {
            // Without the prefix, color is set on the whole view instead of through spans. The
            // color is set in both branches because the TextView may be recycled from a row of the
            // other kind.
            if (is_private) {
                viewHolder.vContent.setTextColor(ContextCompat.getColor(mActivity, R.color.secret_text));
            } else {
                viewHolder.vContent.setTextColor(ContextCompat.getColor(mActivity, R.color.black0));
            }
            viewHolder.vContent.setText(content);
        }

        // These finals only feed the first draw. The click handlers read the counts again from
        // info, because earlier taps may have written new values into it.
        final int digCount = info.optInt("dig_num");
        final int badCount = info.optInt("negative_num");
        int digStatus = info.optInt("dig_status");
        setDisStatus(viewHolder,digStatus,digCount,badCount);

        // Rows are recycled, so sub-reply views left from the last bind are cleared before new
        // ones are added.
        viewHolder.vReplyLayout.removeAllViews();
        JSONArray jaSubComment = info.optJSONArray("commentlist");
        // The sub-reply block shows only when commentlist has at least one element. Otherwise both
        // the block and the "show all" link are hidden.
        if (jaSubComment != null && jaSubComment.length() != 0) {           //评论展开
            viewHolder.vSubReplyLayout.setVisibility(View.VISIBLE);
            int rep_num = info.optInt("reply_num");
            // The link appears only when reply_num is greater than 3. With reply_num 7 it shows
            // "展开全部7条评论", and with 3 or less it stays hidden. The check uses reply_num, not the
            // length of the inline list.
            if (rep_num > 3) {
                viewHolder.vAllReply.setVisibility(View.VISIBLE);
                viewHolder.vAllReply.setText("展开全部" + info.optString("reply_num") + "条评论");

            } else {
                viewHolder.vAllReply.setVisibility(View.GONE);
            }
            for (int i = 0; i < jaSubComment.length(); i++) {
                JSONObject joSubComment = jaSubComment.optJSONObject(i);
                if (joSubComment != null) {
                    // Entries whose type is "more" are skipped. Every other non-null entry becomes
                    // its own TextView, with 12dp top padding and 14sp black0 text.
                    if (!"more".equals(joSubComment.optString("type"))) {
                        TextView vSub = new TextView(mActivity);
                        vSub.setTextColor(ContextCompat.getColor(mActivity, R.color.black0));
                        vSub.setPadding(0, SystemUtil.dip2px(mActivity, 12.0f), 0, 0);
                        vSub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                        boolean sub_is_self;
                        if (joSubComment.optInt("is_self") == 1) {
                            sub_is_self = true;
                        } else {
                            sub_is_self = false;
                        }
                        // When a sub-reply has a "reply" object, it is drawn as "name 回复 target：
                        // text". Without one, the target part is left out.
                        JSONObject jaReplyUser = joSubComment.optJSONObject("reply");
                        boolean isChangeColor;
                        if (joSubComment.optInt("is_private") == 1) {
                            isChangeColor = true;
                        } else {
                            isChangeColor = false;
                        }
                        if (sub_is_self) {
                            String strShow = joSubComment.optString("nickname") + "\u3163我" + (jaReplyUser != null ? " 回复 " + jaReplyUser.optString("nickname") : "") + "： " + joSubComment.optString("content");
                            List<ColorInfo> colorList = new ArrayList<>();
                            ColorInfo info01 = new ColorInfo();
                            info01.start = strShow.indexOf("\u3163");
                            info01.end = info01.start + 1;
                            info01.color = ContextCompat.getColor(mActivity, R.color.main_red);
                            colorList.add(info01);
                            ColorInfo info02 = new ColorInfo();
                            // info02 is always computed but added only when a target exists.
                            // Without a target, indexOf may return -1, and that span is never
                            // used.
                            info02.start = strShow.indexOf("回复");
                            info02.end = info02.start + 2;
                            info02.color = ContextCompat.getColor(mActivity, R.color.gray1);
                            if (jaReplyUser != null) {
                                colorList.add(info02);
                            }
                            ColorInfo info03 = new ColorInfo();
                            if (isChangeColor) {
                                // The body span starts one past the full-width colon, so it covers
                                // the space and the content but not the colon. The colon keeps the
                                // TextView's black0 color.
                                info03.start = strShow.indexOf("： ") + 1;
                                info03.end = strShow.length();
                                info03.color = ContextCompat.getColor(mActivity, R.color.secret_text);
                                colorList.add(info03);
                            } else {
                                info03.start = strShow.indexOf("： ") + 1;
                                info03.end = strShow.length();
                                info03.color = ContextCompat.getColor(mActivity, R.color.black0);
                                colorList.add(info03);
                            }
                            SpannableStringBuilder ssb = PublicFunction.getMultiColor(strShow, colorList);
                            vSub.setText(ssb);
                        } else {
                            if (jaReplyUser != null) {
                                // Other users' replies with a target get only the gray "回复" span
                                // and the body span. indexOf finds the first "回复", so the nickname
                                // comes before it in the string.
                                String strShow = joSubComment.optString("nickname") + " 回复 " + jaReplyUser.optString("nickname") + "： " + joSubComment.optString("content");
                                List<ColorInfo> colorList = new ArrayList<>();
                                ColorInfo info02 = new ColorInfo();
                                info02.start = strShow.indexOf("回复");
                                info02.end = info02.start + 2;
                                info02.color = ContextCompat.getColor(mActivity, R.color.gray1);
                                colorList.add(info02);
                                ColorInfo info03 = new ColorInfo();
                                if (isChangeColor) {
                                    info03.start = strShow.indexOf("： ") + 1;
                                    info03.end = strShow.length();
                                    info03.color = ContextCompat.getColor(mActivity, R.color.secret_text);
                                    colorList.add(info03);
                                } else {
                                    info03.start = strShow.indexOf("： ") + 1;
                                    info03.end = strShow.length();
                                    info03.color = ContextCompat.getColor(mActivity, R.color.black0);
                                    colorList.add(info03);
                                }
                                SpannableStringBuilder ssb = PublicFunction.getMultiColor(strShow, colorList);
                                vSub.setText(ssb);
                            } else {
                                // With no target, the only span is the body color, starting just
                                // after "：".
                                String strShow = joSubComment.optString("nickname") + "： " + joSubComment.optString("content");
                                List<ColorInfo> colorList = new ArrayList<>();
                                ColorInfo info03 = new ColorInfo();
                                if (isChangeColor) {
                                    info03.start = strShow.indexOf("： ") + 1;
                                    info03.end = strShow.length();
                                    info03.color = ContextCompat.getColor(mActivity, R.color.secret_text);
                                    colorList.add(info03);
                                } else {
                                    info03.start = strShow.indexOf("： ") + 1;
                                    info03.end = strShow.length();
                                    info03.color = ContextCompat.getColor(mActivity, R.color.black0);
                                    colorList.add(info03);
                                }
                                SpannableStringBuilder ssb = PublicFunction.getMultiColor(strShow, colorList);
                                vSub.setText(ssb);
                            }
                        }
                        // Each sub-reply is appended in array order, so the display order follows
                        // the server's commentlist.
                        viewHolder.vReplyLayout.addView(vSub);
                    }
                }
            }
        } else {
            viewHolder.vSubReplyLayout.setVisibility(View.GONE);
            viewHolder.vAllReply.setVisibility(View.GONE);
        }
        // An "anonymous" object replaces the avatar and the name. The avatar gets a filled oval in
        // the given color with the "ico" image on top, and the nickname becomes the anonymous
        // "name".
        JSONObject joHoleUser = info.optJSONObject("anonymous");
        if (joHoleUser != null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // Color.parseColor throws IllegalArgumentException for a value it cannot parse, an
            // empty string included. So any anonymous object must carry a valid color string.
            circle.setColor(Color.parseColor(joHoleUser.optString("color")));
            viewHolder.vAvatar.setBackgroundDrawable(circle);
            ImageLoader.instance().displayImage(viewHolder.vAvatar, joHoleUser.optString("ico"));
            if (is_self) {
                String strShow = joHoleUser.optString("name") + "\u3163我";
                int start = strShow.indexOf("\u3163");
                int end = start + 1;
                PublicFunction.setTextViewMultiColor(viewHolder.vNickname, strShow, start, end, ContextCompat.getColor(mActivity, R.color.main_red));
            } else {
                viewHolder.vDel.setVisibility(View.GONE);
                viewHolder.vNickname.setText(joHoleUser.optString("name"));
            }
        } else {
            // For a normal author, the avatar URL is passed through get210Url and loaded as a
            // rounded image.
            String avatar = ImageUrlUtil.get210Url(info.optString("avatar"));
            ImageLoader.instance().displayRoundedImage(viewHolder.vAvatar, avatar);
        }
        // "time" is treated as seconds and multiplied by 1000 to get milliseconds. For example, 60
        // becomes 60000 before formatting.
        String day = PublicFunction.getPublishTimeByMillis(info.optLong("time") * 1000L);
        viewHolder.vTime.setText(day);
        // The avatar and the nickname both open the author's page by "uid", with isFav false, even
        // when the row shows an anonymous identity.
        viewHolder.vAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UserPageActivity.class);
                intent.putExtra("isFav", false);
                intent.putExtra("id", info.optString("uid"));
                mActivity.startActivity(intent);
            }
        });
        viewHolder.vNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UserPageActivity.class);
                intent.putExtra("isFav", false);
                intent.putExtra("id", info.optString("uid"));
                mActivity.startActivity(intent);
            }
        });
        // A reply needs a logged-in user. Without one, the login screen opens and the callback is
        // not called.
        viewHolder.vReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = ConfigManager.getUser();
                if (user == null) {
                    mActivity.startActivity(LoginBeforeActivity.class);
                    return;
                }
                if (mCommentCallback != null) {
                    mCommentCallback.replyClick(info, position);
                }
            }
        });
        // Deletion is offered only on the user's own rows, since vDel is hidden otherwise. The
        // callback fires only after the dialog's OK button, and the dialog is then dismissed.
        viewHolder.vDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialog dialog = new ConfirmDialog(mActivity, "确认删除这条评论?");
                dialog.setOkBtnClicklistener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCommentCallback != null) {
                            mCommentCallback.delClick(info, position);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Tapping the dig icon follows the same state change as tapping the dig count. The status
        // is read from info, and so are the counts. From 2 (disliked) the status goes to 1, and the
        // dig count rises while the dislike count falls. With dig 5 and bad 3, the result is 6 and
        // 2. Any other status leaves everything unchanged, but the request is still sent.
        viewHolder.vDigStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = ConfigManager.getUser();
                if (user == null) {
                    mActivity.startActivity(LoginBeforeActivity.class);
                    return;
                }
                // The values are read from info and not from the captured finals, so repeated taps
                // on the same row build on one another.
                int newDigCount = info.optInt("dig_num");
                int newBadCount = info.optInt("negative_num");
                int digStatus = info.optInt("dig_status");
                switch (digStatus) {
                    case 0:
                        newDigCount++;
                        digStatus = 1;
                        break;
                    case 1:
                        newDigCount--;
                        digStatus = 0;
                        break;
                    case 2:
                        newBadCount--;
                        newDigCount++;
                        digStatus = 1;
                        break;
                }
                // The new state is written into the shared JSON object first. This lets a later
                // rebind of the row, or a tap on the count or dislike controls, see it. The catch
                // only logs, so the redraw and the request still go ahead.
                try {
                    info.putOpt("dig_status",digStatus);
                    info.putOpt("dig_num",newDigCount);
                    info.putOpt("negative_num",newBadCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setDisStatus(viewHolder,digStatus,newDigCount,newBadCount);
                // The update is optimistic, since the UI has already changed before this request.
                // The response only shows a short message, and on error the local counts are not
                // rolled back. Type 1 is sent for a dig.
                NormalManager.instance().digComment(info.optString("id"), 1, new ContentListener<ServiceInfo>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(ServiceInfo result) {
                        UIUtil.showShortMessage(result.getMsg());
                    }

                    @Override
                    public void onError(String msg) {
                        UIUtil.showShortMessage(msg);
                    }
                });
            }
        });
        // Tapping the dig count repeats the dig-icon handler step by step, with the same
        // transitions and request type 1.
        viewHolder.vDigCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = ConfigManager.getUser();
                if (user == null) {
                    mActivity.startActivity(LoginBeforeActivity.class);
                    return;
                }
                int newDigCount = info.optInt("dig_num");
                int newBadCount = info.optInt("negative_num");
                int digStatus = info.optInt("dig_status");
                switch (digStatus) {
                    case 0:
                        newDigCount = newDigCount + 1;
                        digStatus = 1;
                        break;
                    case 1:
                        newDigCount = newDigCount - 1;
                        digStatus = 0;
                        break;
                    case 2:
                        newDigCount = newDigCount + 1;
                        newBadCount = newBadCount - 1;
                        digStatus = 1;
                        break;
                }
                try {
                    info.putOpt("dig_status",digStatus);
                    info.putOpt("dig_num",newDigCount);
                    info.putOpt("negative_num",newBadCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setDisStatus(viewHolder,digStatus,newDigCount,newBadCount);
                NormalManager.instance().digComment(info.optString("id"), 1, new ContentListener<ServiceInfo>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(ServiceInfo result) {
                        UIUtil.showShortMessage(result.getMsg());
                    }

                    @Override
                    public void onError(String msg) {
                        UIUtil.showShortMessage(msg);
                    }
                });
            }
        });
        // The dislike transitions are: from 0, dislikes go up by one and the status becomes 2.
        // From 1, digs go down and dislikes go up, and the status becomes 2. From 2, dislikes go
        // down and the status becomes 0. For example, status 1 with dig 5 and bad 3 gives 4 and 4.
        viewHolder.vBadStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = ConfigManager.getUser();
                if (user == null) {
                    mActivity.startActivity(LoginBeforeActivity.class);
                    return;
                }
                int newDigCount = info.optInt("dig_num");
                int newBadCount = info.optInt("negative_num");
                int digStatus = info.optInt("dig_status");
                switch (digStatus) {
                    case 0:
                        newBadCount = newBadCount + 1;
                        digStatus = 2;
                        break;
                    case 1:
                        newDigCount = newDigCount - 1;
                        newBadCount = newBadCount + 1;
                        digStatus = 2;
                        break;
                    case 2:
                        newBadCount = newBadCount - 1;
                        digStatus = 0;
                        break;
                }
                try {
                    info.putOpt("dig_status",digStatus);
                    info.putOpt("dig_num",newDigCount);
                    info.putOpt("negative_num",newBadCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setDisStatus(viewHolder,digStatus,newDigCount,newBadCount);
                // Type 2 is sent for a dislike, after the local update.
                NormalManager.instance().digComment(info.optString("id"), 2, new ContentListener<ServiceInfo>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(ServiceInfo result) {
                        UIUtil.showShortMessage(result.getMsg());
                    }

                    @Override
                    public void onError(String msg) {
                        UIUtil.showShortMessage(msg);
                    }
                });
            }
        });
        // Tapping the dislike count repeats the dislike-icon handler, with the same transitions
        // and request type 2.
        viewHolder.vBadCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = ConfigManager.getUser();
                if (user == null) {
                    mActivity.startActivity(LoginBeforeActivity.class);
                    return;
                }
                int newDigCount = info.optInt("dig_num");
                int newBadCount = info.optInt("negative_num");
                int digStatus = info.optInt("dig_status");
                switch (digStatus) {
                    case 0:
                        newBadCount = newBadCount + 1;
                        digStatus = 2;
                        break;
                    case 1:
                        newDigCount = newDigCount - 1;
                        newBadCount = newBadCount + 1;
                        digStatus = 2;
                        break;
                    case 2:
                        newBadCount = newBadCount - 1;
                        digStatus = 0;
                        break;
                }
                try {
                    info.putOpt("dig_status",digStatus);
                    info.putOpt("dig_num",newDigCount);
                    info.putOpt("negative_num",newBadCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setDisStatus(viewHolder,digStatus,newDigCount,newBadCount);
                NormalManager.instance().digComment(info.optString("id"), 2, new ContentListener<ServiceInfo>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(ServiceInfo result) {
                        UIUtil.showShortMessage(result.getMsg());
                    }

                    @Override
                    public void onError(String msg) {
                        UIUtil.showShortMessage(msg);
                    }
                });
            }
        });

        // A tap on the row opens the sub-reply list. It passes the whole comment serialized as
        // JSON, plus the stored main id and type, and adds FLAG_ACTIVITY_NEW_TASK.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mActivity, SubReplyListActivity.class);
                it.putExtra("info", info.toString());
                it.putExtra("id", mMainID);
                it.putExtra("type", mType);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(it);
            }
        });
    }

    // digStatus: 0 none, 1 dug, 2 disliked
    private void setDisStatus(ViewHolder viewHolder,int digStatus,int newDigCount, int newBadCount){
        // A status other than 0, 1 or 2 matches no case, so the icons and count colors keep the
        // state from the view's previous bind.
        switch (digStatus) {
            case 0:
                viewHolder.vDigStatus.setImageResource(R.mipmap.ic_msg_dig_n);
                viewHolder.vBadStatus.setImageResource(R.mipmap.ic_msg_bad_n);
                viewHolder.vDigCount.setTextColor(ContextCompat.getColor(mActivity,R.color.gray1));
                viewHolder.vBadCount.setTextColor(ContextCompat.getColor(mActivity,R.color.gray1));
                break;
            case 1:
                viewHolder.vDigStatus.setImageResource(R.mipmap.ic_msg_dig_y);
                viewHolder.vBadStatus.setImageResource(R.mipmap.ic_msg_bad_n);
                viewHolder.vDigCount.setTextColor(ContextCompat.getColor(mActivity,R.color.main_red));
                viewHolder.vBadCount.setTextColor(ContextCompat.getColor(mActivity,R.color.gray1));
                break;
            case 2:
                viewHolder.vDigStatus.setImageResource(R.mipmap.ic_msg_dig_n);
                viewHolder.vBadStatus.setImageResource(R.mipmap.ic_msg_bad_y);
                viewHolder.vDigCount.setTextColor(ContextCompat.getColor(mActivity,R.color.gray1));
                viewHolder.vBadCount.setTextColor(ContextCompat.getColor(mActivity,R.color.main_red));
                break;
        }
        // Counts of zero or below show as empty text rather than "0". With dig 0 and bad 2, the
        // dig count is blank and the dislike count shows "2".
        if (newDigCount <= 0) {
            viewHolder.vDigCount.setText("");
        } else {
            viewHolder.vDigCount.setText("" + newDigCount);
        }
        if (newBadCount <= 0) {
            viewHolder.vBadCount.setText("");
        } else {
            viewHolder.vBadCount.setText("" + newBadCount);
        }
    }

    /**
     * Caches the row's child views so each bind skips findViewById. One holder is created per
     * inflated view and reused on every later bind.
     */
    private class ViewHolder {
        private TextView vAllReply, vNickname, vIsPublisher, vTime, vContent, vReplay, vDel;
        private ImageView vAvatar;
        private LinearLayout vSubReplyLayout, vReplyLayout;
        private TextView vDigCount,vBadCount;
        private ImageView vDigStatus,vBadStatus;
    }

    /**
     * Replaces any earlier callback. Passing null turns off the reply and delete actions.
     */
    public void setCommentCallback(CommentCallback commentCallback) {
        this.mCommentCallback = commentCallback;
    }

    /**
     * Receives the row's own JSON object and its list position. replyClick fires only for a
     * logged-in user, and delClick only after the confirm dialog's OK.
     */
    public interface CommentCallback {
        void replyClick(JSONObject mainRelpy, int mainReplyPosition);

        void delClick(JSONObject mainRelpy, int mainReplyPosition);
    }
}
