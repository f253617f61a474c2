/*
 * Opens a private chat screen from a data URI, taking its title and the chat target ID from the
 * URI's query parameters. The target ID is stored in the shared ConfigManager.mTargetID field for
 * as long as the screen exists, and onDestroy clears it. The target ID is also looked up through
 * UserManager to get the app user ID. Both IDs are later handed to ConversationSettingActivity
 * from the "more" button.
 */
package com.talmetra.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;

import org.json.JSONObject;

public class ConversationActivity extends FragmentActivity {

    private String mTargetID;
    private String mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        TextView vTitle = (TextView)findViewById(R.id.title);
        ImageView vBack = (ImageView) findViewById(R.id.back);
        ImageView vMore = (ImageView)findViewById(R.id.more);

        // A missing or empty title query parameter falls back to the default chat title.
        String title = getIntent().getData().getQueryParameter("title");
        if (StringUtil.isEmpty(title))
        	title = "聊天";
        vTitle.setText(title);
        // The target ID is published in a static field, so it is visible beyond this activity
        // until onDestroy sets it back to null.
        ConfigManager.mTargetID = getIntent().getData().getQueryParameter("targetId");
        mTargetID = ConfigManager.mTargetID;
        getUserByRCUid(mTargetID);

        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        vMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ConversationSettingActivity.class);
                // mUid is null until the user lookup succeeds, so a quick tap can pass a null
                // "id"; the settings screen reads "type" as the conversation target ID.
                intent.putExtra("id", mUid);
                intent.putExtra("type", mTargetID);
                startActivity(intent);
            }
        });
    }

    /**
     * The lookup is asynchronous; only a non-null success result sets mUid, and errors leave it
     * unchanged.
     */
    private void getUserByRCUid(String uid) {
        UserManager.instance().getUserInfoByRCUid(uid, new ContentListener<JSONObject>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                if (null!=result){
                    User user = new User(result);
                    mUid = user.getId();
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        ConfigManager.mTargetID = null;
        super.onDestroy();
    }
}
