/*
 * Shows and changes per-conversation settings for one private chat: whether it is pinned to the
 * top, whether new messages notify, clearing its history, and shielding the other user. The chat
 * target ID comes from the "type" extra and the app user ID from the "id" extra, matching what
 * ConversationActivity sends. Each onResume reloads the conversation from the RongIM client and
 * sets the two switches from it. Switch changes are written straight back to RongIM with no
 * callback. Clearing and shielding first ask for confirmation in a ConfirmDialog, and shielding
 * goes through NormalManager and shows the server's reply.
 */
package com.talmetra.app.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**name：ConversationSettingActivity
 * description:聊天详情
 */

public class ConversationSettingActivity extends BaseActivity {

    private ImageView vBack;
    private Switch vTopSwitch;
    private Switch vNewSwitch;
    private String mUid;
    private String mTargetId;
    /**
     * The pin flag and notification status are cached from the last getStatus load and are only
     * written there.
     */
    private boolean mIsTop;
    private Conversation.ConversationNotificationStatus mNotificationStatus;

    public ConversationSettingActivity(){
        super(R.layout.activity_conversation_setting, false, false);
    }

    @Override
    protected void init() {
        // The "type" extra carries the conversation target ID, not a type.
        mUid = getIntent().getStringExtra("id");
        mTargetId = getIntent().getStringExtra("type");
    }

    @Override
    protected void onResume() {
        // The query is asynchronous, so the switches update only when the callback arrives; it
        // relies on findViews having already assigned both switches.
        getStatus();

        super.onResume();
    }

    //获取当前聊天状态
    private void getStatus(){
        RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, mTargetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                // When no conversation exists yet, the switches show the defaults: not pinned,
                // notifications on.
                if (null != conversation){
                    mIsTop = conversation.isTop();
                    mNotificationStatus = conversation.getNotificationStatus();

                    // setChecked fires the change listeners from setListeners whenever the state
                    // actually changes, so loading a value also writes that same value back to
                    // RongIM.
                    vTopSwitch.setChecked(mIsTop);
                    // Any status other than NOTIFY, such as DO_NOT_DISTURB, shows the switch as
                    // off.
                    if (mNotificationStatus==Conversation.ConversationNotificationStatus.NOTIFY ){
                        vNewSwitch.setChecked(true);
                    }else {
                        vNewSwitch.setChecked(false);
                    }
                }else {
                    vTopSwitch.setChecked(false);
                    vNewSwitch.setChecked(true);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @Override
    protected void findViews() {
        vBack = (ImageView)findView(R.id.back);
        vTopSwitch = (Switch)findViewById(R.id.top_switch);
        vNewSwitch = (Switch)findViewById(R.id.new_switch);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        vTopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The null callback means the outcome is not observed; the switch stays where the
                // user put it even if the call fails.
                RongIM.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE, mTargetId, isChecked, null);
            }
        });

        vNewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to NOTIFY and unchecked to DO_NOT_DISTURB, the inverse of the
                // mapping getStatus reads.
                if (isChecked){
                    RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, mTargetId, Conversation.ConversationNotificationStatus.NOTIFY, null);
                }else {
                    RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, mTargetId, Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, null);
                }
            }
        });

        LinearLayout vClearLayout = (LinearLayout)findViewById(R.id.clear_layout);
        vClearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap, and its OK handler closes over that instance.
                final ConfirmDialog dialog = new ConfirmDialog(mContext, "确认要清除聊天记录？", "清除");
                dialog.setOkBtnClicklistener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed right after the clear request is issued, without
                        // waiting for a result.
                        RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, mTargetId, null);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        LinearLayout vShieldLayout = (LinearLayout)findViewById(R.id.shield_layout);
        vShieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ConfirmDialog dialog = new ConfirmDialog(mContext, "确认要屏蔽此人吗？", "屏蔽");
                dialog.setOkBtnClicklistener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mUid comes from the "id" extra and is null if ConversationActivity had
                        // not finished its lookup.
                        NormalManager.instance().shieldUser(mUid, "1", new ContentListener<String>() {
                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onSuccess(String result) {
                                // Success and error both show the returned text and close the
                                // dialog, so the user always sees the server's message.
                                UIUtil.showShortMessage(result);
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(String msg) {
                                UIUtil.showShortMessage(msg);
                                dialog.dismiss();
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

}
