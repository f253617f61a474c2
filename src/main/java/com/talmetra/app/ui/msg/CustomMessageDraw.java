/*
 * Renders custom IM message elements inside the chat list. The chat UI calls onDraw for each
 * message; it parses the custom element's bytes as JSON into a CustomMessage, inflates a content
 * view and fills its text through parseContent. For "feed" and "notice" payloads it also makes the
 * whole view open the matching detail fragment. Parse and drawing failures are caught and logged.
 */
package com.talmetra.app.ui.msg;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.home.feed.FeedDetailFragment;
import com.talmetra.app.ui.home.tree.TreeDetailFragment;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class CustomMessageDraw implements IOnCustomMessageDrawListener {

    String TAG = "CustomMessageDraw.class";

    @Override
    public void onDraw(ICustomMessageViewGroup parent, MessageInfo messageInfo) {
        // Only custom elements carry the JSON read below, so every other element type is left to
        // the default rendering.
        if (messageInfo.getTimMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            return;
        }
        V2TIMCustomElem elem = messageInfo.getTimMessage().getCustomElem();
        try {
            Gson gson = new Gson();
            // new String(byte[]) decodes with the platform default charset.
            String jdata = new String(elem.getData());
            CustomMessage data = gson.fromJson(jdata, CustomMessage.class);
            // Gson yields null when the data holds no JSON value, such as an empty byte array;
            // that case is logged and nothing is drawn.
            if (data == null) {
                Log.e(TAG, "No Custom Data: " + new String(elem.getData()));
                return;
            }
            // Inflated with a null root and then attached to the message bubble through
            // addMessageContentView.
            View customView = LayoutInflater.from(MainActivity.getMyActivity()).inflate(R.layout.item_msg_custom, null, false);
            parent.addMessageContentView(customView);
            final TextView tvContent = customView.findViewById(R.id.item_content);
            if (null != data && null != data.getContentc()) {
                // Text is set only when contentc is present; otherwise the layout's own default
                // text stays.
                tvContent.setText(parseContent(data.getContentc(), data.getMsg_type()));
            }
            //btn-view
            final TextView tvBtn = customView.findViewById(R.id.btn_look);
            // Only these two ctype values show the button and get a click handler; any other
            // value, including null, hides the button and leaves the view without a listener.
            if ("feed".equals(data.getCtype()) || "notice".equals(data.getCtype())) {
                tvBtn.setVisibility(View.VISIBLE);
                customView.setClickable(true);
                customView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A feed opens FeedDetailFragment with cid as "id" and a fixed title; a
                        // notice opens TreeDetailFragment with the same id and an empty "color".
                        if ("feed".equals(data.getCtype())) {
                            Bundle bd = new Bundle();
                            bd.putString("title", "全部");
                            bd.putString("id", data.getCid());
                            BaseFragment mFragment = new FeedDetailFragment();
                            mFragment.setArguments(bd);
                            MainActivity.getMyActivity().startFragment(mFragment);
                        } else if ("notice".equals(data.getCtype())) {
                            //树洞
                            Bundle bd = new Bundle();
                            bd.putString("color", "");
                            bd.putString("id", data.getCid());
                            BaseFragment mFragment = new TreeDetailFragment();
                            mFragment.setArguments(bd);
                            MainActivity.getMyActivity().startFragment(mFragment);
                        }
                    }
                });
            } else {
                tvBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Catches Gson syntax errors as well as runtime failures during inflation, and logs
            // them with the raw payload.
            Log.i(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
        }
    }

    /**
     * For msg_type 1 it returns a fixed prefix plus the text between the first and second double
     * quotes. For example, content "hi" (with the quotes) splits into ["", "hi"], because trailing
     * empty parts are dropped, so "hi" is used. Type 2 returns content unchanged. Any other type,
     * or type 1 content with no quote, returns an empty string.
     */
    public static String parseContent(String content, int msg_type) {

        if (msg_type == 1) {//留言
            String[] splits = content.split("\"");
            if (splits.length > 1) {
                return "你收到新的留言：" + splits[1];
            }
        } else if (msg_type == 2) {
            return content;
        }
        return "";
    }
}
