/*
 * Binds food comment JSON objects to list rows and wires each row's clicks. A row shows the
 * author, star score, photos, text, tags, a like count and the sub-replies embedded in the
 * comment. initView caches the row's child views in a ViewHolder stored under the R.id.tag_view
 * key, and bindView reads that holder back, so initView must run on a row view before bindView.
 * The like handlers write the new is_dig and dig_num into the same JSONObject the list holds
 * before sending the request, so a later rebind shows the toggled state. Reply and delete actions
 * go to an optional CommentCallback set by the owner.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.ColorInfo;
import com.talmetra.app.module.ServiceInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.ui.BaseActivity;
import com.talmetra.app.ui.LoginBeforeActivity;
import com.talmetra.app.ui.PicShowActivity;
import com.talmetra.app.ui.SubFoodReplyListActivity;
import com.talmetra.app.ui.UserPageActivity;
import com.talmetra.app.widget.ConfirmDialog;
import com.talmetra.app.widget.MultipleTextView;
import com.talmetra.app.widget.TazuGridPhotoShowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodCommentListAdapter extends EfficientAdapter<JSONObject>
{
    /**
     * Activity used for colors, for building sub-reply TextViews and dialogs, and for starting
     * every screen opened from a row.
     */
    private BaseActivity mActivity;
    /**
     * Id forwarded as the "id" extra to the sub-reply screen when a row is tapped; it is the same
     * for every row.
     */
    private String mMainID = "";
    /**
     * Receiver of reply and delete actions; it is null until setCommentCallback is called, and
     * each use checks for null, so those taps then do nothing.
     */
    private CommentCallback mCommentCallback;

    /**
     * context is the activity the adapter works in; mContext and dataList go to EfficientAdapter,
     * which holds the list of comment objects.
     */
    public FoodCommentListAdapter(BaseActivity context, String mainID, Context mContext, List<JSONObject> dataList)
    {
        super(mContext, dataList);
        this.mActivity = context;
        this.mMainID = mainID;
    }

    @Override
    protected int getItemLayout()
    {
        return R.layout.item_food_comment;
    }

    @Override
    protected void initView(View v)
    {
        if (v.getTag() == null)
        {
            // Looks up each child once so that bindView does not search the view tree on every
            // rebind.
            ViewHolder holder = new ViewHolder();
            holder.vAvatar = (ImageView) v.findViewById(R.id.avatar);
            holder.vNickname = (TextView) v.findViewById(R.id.nickname);
            holder.vScore = (RatingBar) v.findViewById(R.id.score);
            holder.vImages = (TazuGridPhotoShowView)v.findViewById(R.id.comment_img);
            holder.vImages.setShowMode(0);
            holder.vTime = (TextView)v.findViewById(R.id.time);
            holder.vDigCount = (TextView)v.findViewById(R.id.dig_count);
            holder.vDigStatus = (ImageView)v.findViewById(R.id.dig_status);
            holder.vContent = (TextView)v.findViewById(R.id.content);
            holder.vReplay = (TextView)v.findViewById(R.id.reply);
            holder.vSubReplyLayout = (LinearLayout) v.findViewById(R.id.sub_reply_layout);
            holder.vReplyLayout = (LinearLayout)v.findViewById(R.id.sub_reply);
            holder.vAllReply = (TextView) v.findViewById(R.id.all_reply);
            holder.vTagLayout = (MultipleTextView)v.findViewById(R.id.tag_layout);
            holder.vTagLayout.setShowType(0);
            holder.vMsgDel = v.findViewById(R.id.msg_del);

            // Stored under a key, so bindView must read it with getTag(R.id.tag_view), not with
            // the plain tag.
            v.setTag(R.id.tag_view, holder);
        }
    }

    @Override
    protected void bindView(View view, final JSONObject info, int position)
    {
        // Holder written by initView for this same row view.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
        if (info != null)
        {
            String id = info.optString("id");
            // optInt gives 0 when is_self is missing, so a comment without the field is treated as
            // someone else's.
            final boolean isSelf = info.optInt("is_self") == 1 ? true : false;
            // Own comments, except the one whose id equals this literal, get the delete button and
            // a red marker after the nickname.
            if(isSelf && !"-0426".equals(id))
            {
                holder.vMsgDel.setVisibility(View.VISIBLE);

                String strShow = info.optString("nickname") + "\u3163我";
                int start = strShow.indexOf("\u3163");
                int end = start + 1;
                PublicFunction.setTextViewMultiColor(holder.vNickname, strShow, start, end, ContextCompat.getColor(mActivity, R.color.main_red));
            }
            else
            {
                // Rows are reused and may have shown the delete button before, so it is hidden
                // explicitly here.
                holder.vMsgDel.setVisibility(View.GONE);

                holder.vNickname.setText(info.optString("nickname"));
            }

            // A missing star value gives a rating of 0.
            holder.vScore.setRating(info.optInt("star"));

            //图片
            final JSONArray jaImages = info.optJSONArray("images");
            // Stays null when the comment has no images array; empty entries are dropped, so an
            // array of only blank strings also hides the grid.
            List<String> imgs = null;
            if(jaImages != null)
            {
                imgs = new ArrayList<>();
                for (int i = 0; i < jaImages.length(); i++)
                {
                    String img = jaImages.optString(i);
                    if(!StringUtil.isEmpty(img))
                    {
                        imgs.add(img);
                    }
                }
            }
            if(imgs == null || imgs.size() == 0)
            {
                holder.vImages.setVisibility(View.GONE);
            }
            else
            {
                holder.vImages.setVisibility(View.VISIBLE);
                holder.vImages.setSource(imgs);
            }
            String content = info.optString("content");
            if(StringUtil.isEmpty(content))
            {
                holder.vContent.setVisibility(View.GONE);
            }
            else
            {
                holder.vContent.setVisibility(View.VISIBLE);
                // Text that starts with the two characters 回复 gets that range, 0 to 2, in gray1,
                // and the rest keeps the view's normal color.
                if(content.startsWith("回复"))
                {
                    PublicFunction.setTextViewMultiColor(holder.vContent, content, 0, 2, ContextCompat.getColor(mActivity, R.color.gray1));
                }
                else
                {
                    holder.vContent.setText(content);
                }
            }

            //点赞
            final int digCount = info.optInt("dig_num");
            // A dig_num of 0 or less, including a missing field, shows an empty label instead of a
            // number.
            if (digCount <= 0)
            {
                holder.vDigCount.setText("");
            }
            else
            {
                holder.vDigCount.setText("" + digCount);
            }

            // The like icon and the count color both follow is_dig; the click handlers below
            // change them together in the same way.
            boolean isDig = info.optInt("is_dig") == 1 ? true : false;
            if(isDig)
            {
                holder.vDigCount.setTextColor(ContextCompat.getColor(mActivity, R.color.main_red));
                holder.vDigStatus.setImageResource(R.mipmap.ic_dig_on);
            }
            else
            {
                holder.vDigCount.setTextColor(ContextCompat.getColor(mActivity,R.color.gray1));
                holder.vDigStatus.setImageResource(R.mipmap.ic_dig_off);
            }


            //tag
            JSONArray jaTag = info.optJSONArray("tags");
            if(jaTag != null && jaTag.length() != 0)
            {
                // Each tag becomes a BaseInfo whose id is its index in the original array, so
                // skipped blank tags leave gaps: ["a", "", "b"] gives ids "0" and "2". The same
                // list is passed as both data and selection, so every shown tag is selected. If
                // every entry is blank the list is empty but the layout stays visible.
                List<BaseInfo<String>> dataList = new ArrayList<>();
                for (int i = 0; i < jaTag.length(); i++)
                {
                    String tagStr = jaTag.optString(i);
                    if(!StringUtil.isEmpty(tagStr))
                    {
                        BaseInfo<String> baseInfo = new BaseInfo<>(i + "", tagStr);
                        dataList.add(baseInfo);
                    }
                }
                holder.vTagLayout.setVisibility(View.VISIBLE);
                holder.vTagLayout.setDataSource(dataList);
                holder.vTagLayout.setSelectedData(dataList);
            }
            else
            {
                holder.vTagLayout.setVisibility(View.GONE);
            }

            //子回复
            holder.vReplyLayout.removeAllViews();
            JSONArray jaSubComment = info.optJSONArray("commentlist");
            if(jaSubComment != null && jaSubComment.length() != 0)
            {
                holder.vSubReplyLayout.setVisibility(View.VISIBLE);
                holder.vAllReply.setVisibility(View.VISIBLE);

                // reply_num is read as a string; when it is absent, optString puts an empty string
                // into the text.
                holder.vAllReply.setText("展开全部" + info.optString("reply_num") + "条评论");

                for(int i = 0; i < jaSubComment.length(); i++)
                {
                    JSONObject joSubComment = jaSubComment.optJSONObject(i);
                    // Entries whose type is "more" are skipped; every other non-null entry gets
                    // its own new TextView with 12dp top padding and 14sp text.
                    if(joSubComment != null && !"more".equals(joSubComment.optString("type")))
                    {
                        TextView vSub = new TextView(mActivity);
                        vSub.setTextColor(ContextCompat.getColor(mActivity, R.color.black0));
                        vSub.setPadding(0, SystemUtil.dip2px(mActivity, 12), 0, 0);
                        vSub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                        //计算回复用户的显示
                        boolean isSubSelf = joSubComment.optInt("is_self") == 1 ? true : false;
                        // reply holds the user being answered; when present, " 回复 " and that
                        // user's nickname go between the author and the content.
                        JSONObject jaReplyUser = joSubComment.optJSONObject("reply");
                        if(isSubSelf)
                        {
                            String strShow = joSubComment.optString("nickname") + "\u3163我" + (jaReplyUser != null ? " 回复 " + jaReplyUser.optString("nickname") : "") + "： " + joSubComment.optString("content");

                            List<ColorInfo> colorList = new ArrayList<>();

                            ColorInfo info01 = new ColorInfo();
                            info01.start = strShow.indexOf("\u3163");
                            info01.end = info01.start + 1;
                            info01.color = ContextCompat.getColor(mActivity, R.color.main_red);
                            colorList.add(info01);

                            ColorInfo info02 = new ColorInfo();
                            // indexOf finds the first 回复 in the whole string; this range is added
                            // only when a reply user exists, since otherwise no connector was
                            // inserted.
                            info02.start = strShow.indexOf("回复");
                            info02.end = info02.start + 2;
                            info02.color = ContextCompat.getColor(mActivity, R.color.gray1);
                            if (jaReplyUser != null) colorList.add(info02);

                            SpannableStringBuilder ssb = PublicFunction.getMultiColor(strShow, colorList);

                            vSub.setText(ssb);

                        }
                        else
                        {
                            // Same text without the marker and 我, so only the connector, if any,
                            // is colored.
                            String strShow = joSubComment.optString("nickname") + (jaReplyUser != null ? " 回复 " + jaReplyUser.optString("nickname") : "") + "： " + joSubComment.optString("content");

                            List<ColorInfo> colorList = new ArrayList<>();

                            ColorInfo info02 = new ColorInfo();
                            info02.start = strShow.indexOf("回复");
                            info02.end = info02.start + 2;
                            info02.color = ContextCompat.getColor(mActivity, R.color.gray1);
                            if (jaReplyUser != null) colorList.add(info02);

                            SpannableStringBuilder ssb = PublicFunction.getMultiColor(strShow, colorList);

                            vSub.setText(ssb);
                        }

                        holder.vReplyLayout.addView(vSub);
                    }
                }
            }
            else
            {
                holder.vSubReplyLayout.setVisibility(View.GONE);
                holder.vAllReply.setVisibility(View.GONE);
            }

            // The avatar URL gets the 210x210 suffix from ImageUrlUtil, or is null when the avatar
            // is empty.
            String avatar = ImageUrlUtil.get210Url(info.optString("avatar"));
            ImageLoader.instance().displayCircleImage(holder.vAvatar, avatar);
            // time is in seconds; multiplying by 1000 gives milliseconds for the formatter.
            holder.vTime.setText(PublicFunction.getPublishTimeByMillis(info.optLong("time") * 1000));

            // Avatar and nickname both open the author's page using uid, not the comment id.
            holder.vAvatar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(mActivity, UserPageActivity.class);
                    intent.putExtra("isFav", false);
                    intent.putExtra("id", info.optString("uid"));
                    mActivity.startActivity(intent);
                }
            });

            holder.vNickname.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(mActivity, UserPageActivity.class);
                    intent.putExtra("isFav", false);
                    intent.putExtra("id", info.optString("uid"));
                    mActivity.startActivity(intent);
                }
            });


            // Replying needs a signed-in user; with none the login screen opens, otherwise the
            // whole comment goes to the callback.
            holder.vReplay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    User user = ConfigManager.getUser();
                    if (user == null)
                    {
                        mActivity.startActivity(LoginBeforeActivity.class);
                    }
                    else
                    {
                        if (mCommentCallback != null)
                        {
                            mCommentCallback.replyClick(info);
                        }
                    }
                }
            });

            //图片点击
            holder.vImages.setItemOnClickListener(new TazuGridPhotoShowView.GridPhotoShowItemClickListener()
            {
                @Override
                public void itemClick(List<String> mPicUrls, int pos)
                {
                    Intent intent = new Intent(mActivity, PicShowActivity.class);
                    if (mPicUrls != null)
                    {
                        // The URL list and the tapped index travel through the static application
                        // map under "list" and "index", not as intent extras; nothing is started
                        // when the list is null.
                        LCApplication.mHashMap.put("list", mPicUrls);
                        LCApplication.mHashMap.put("index", pos);
                        mActivity.startActivity(intent);
                    }
                }

                // The remaining grid events are left empty for comment images.
                @Override
                public void moreClick(List<String> dataList, int pos)
                {

                }

                @Override
                public void delClick(List<String> dataList, int pos)
                {

                }

                @Override
                public void videoPlayClick(String videoUrl)
                {

                }
            });

            //删除
            holder.vMsgDel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Deletion happens only after confirmation and only through the callback,
                    // which gets this row's position; the adapter itself does not remove the item.
                    final ConfirmDialog dialog = new ConfirmDialog(mActivity, "确认删除这条评论?");
                    dialog.setOkBtnClicklistener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            if (mCommentCallback != null)
                            {
                                mCommentCallback.delClick(info, position);
                            }

                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

            //点赞
            holder.vDigStatus.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    User user = ConfigManager.getUser();
                    if (user == null)
                    {
                        mActivity.startActivity(LoginBeforeActivity.class);
                    }
                    else
                    {
                        boolean isDig = info.optInt("is_dig") == 1 ? true : false;
                        int currentDigCount = info.optInt("dig_num");
                        int newDigCount;
                        if (isDig)
                        {
                            newDigCount = currentDigCount - 1;
                            holder.vDigStatus.setImageResource(R.mipmap.ic_dig_off);
                            holder.vDigCount.setTextColor(ContextCompat.getColor(mActivity, R.color.gray1));
                        }
                        else
                        {
                            newDigCount = currentDigCount + 1;
                            holder.vDigStatus.setImageResource(R.mipmap.ic_dig_on);
                            holder.vDigCount.setTextColor(ContextCompat.getColor(mActivity, R.color.main_red));
                        }

                        isDig = !isDig;

                        if (newDigCount <= 0)
                        {
                            holder.vDigCount.setText("");
                        }
                        else
                        {
                            holder.vDigCount.setText("" + newDigCount);
                        }

                        // Writing back into info keeps the toggle across rebinds and makes the
                        // next tap start from the new state.
                        try
                        {
                            if (isDig)
                            {
                                info.putOpt("is_dig", 1);
                            }
                            else
                            {
                                info.putOpt("is_dig", 0);
                            }
                            info.putOpt("dig_num", newDigCount);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }


                        //提交服务器数据
                        NormalManager.instance().digComment(info.optString("id"), new ContentListener<ServiceInfo>()
                        {
                            @Override
                            public void onPreExecute()
                            {

                            }

                            @Override
                            public void onSuccess(ServiceInfo result)
                            {
                                UIUtil.showShortMessage(result.getMsg());
                            }

                            @Override
                            public void onError(String message)
                            {
                                UIUtil.showShortMessage(message);
                            }
                        });
                    }
                }
            });

            // Tapping the count runs the same toggle, login check and request as tapping the like
            // icon.
            holder.vDigCount.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    User user = ConfigManager.getUser();
                    if (user == null)
                    {
                        mActivity.startActivity(LoginBeforeActivity.class);
                    }
                    else
                    {
                        boolean isDig = info.optInt("is_dig") == 1 ? true : false;
                        int currentDigCount = info.optInt("dig_num");
                        int newDigCount;
                        if (isDig)
                        {
                            newDigCount = currentDigCount - 1;
                            holder.vDigStatus.setImageResource(R.mipmap.ic_dig_off);
                            holder.vDigCount.setTextColor(ContextCompat.getColor(mActivity, R.color.gray1));
                        }
                        else
                        {
                            newDigCount = currentDigCount + 1;
                            holder.vDigStatus.setImageResource(R.mipmap.ic_dig_on);
                            holder.vDigCount.setTextColor(ContextCompat.getColor(mActivity, R.color.main_red));
                        }

                        isDig = !isDig;

                        if (newDigCount <= 0)
                        {
                            holder.vDigCount.setText("");
                        }
                        else
                        {
                            holder.vDigCount.setText("" + newDigCount);
                        }

                        try
                        {
                            if (isDig)
                            {
                                info.putOpt("is_dig", 1);
                            }
                            else
                            {
                                info.putOpt("is_dig", 0);
                            }
                            info.putOpt("dig_num", newDigCount);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }


                        //提交服务器数据
                        NormalManager.instance().digComment(info.optString("id"), new ContentListener<ServiceInfo>()
                        {
                            @Override
                            public void onPreExecute()
                            {

                            }

                            @Override
                            public void onSuccess(ServiceInfo result)
                            {
                                UIUtil.showShortMessage(result.getMsg());
                            }

                            @Override
                            public void onError(String message)
                            {
                                UIUtil.showShortMessage(message);
                            }
                        });
                    }
                }
            });

            //子评论
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, SubFoodReplyListActivity.class);
                    intent.putExtra("info", info.toString());
                    intent.putExtra("id", mMainID);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Child views of one comment row, found once in initView; vReplay is the reply button,
     * vReplyLayout receives the generated sub-reply TextViews, and vSubReplyLayout and vAllReply
     * are shown only when sub-replies exist.
     */
    private class ViewHolder
    {
        private ImageView vAvatar;
        private TextView vNickname;
        private RatingBar vScore;
        private TazuGridPhotoShowView vImages;
        private TextView vTime;
        private MultipleTextView vTagLayout;
        private TextView vDigCount;
        private ImageView vDigStatus;
        private TextView vContent;
        private TextView vReplay;
        private LinearLayout vSubReplyLayout;
        private LinearLayout vReplyLayout;
        private TextView vAllReply;
        private View vMsgDel;
    }

    /**
     * Handlers read the field at click time, so rows that are already bound also use a newly set
     * callback.
     */
    public void setCommentCallback(CommentCallback commentCallback)
    {
        mCommentCallback = commentCallback;
    }

    /**
     * replyClick runs only for a signed-in user; delClick runs only after the user confirms, with
     * the row's adapter position.
     */
    public interface CommentCallback
    {
        void replyClick(JSONObject info);

        void delClick(JSONObject info, int position);
    }
}
