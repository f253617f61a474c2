/*
 * Shows a tree post's image in burn-after-reading form. A blurred copy is shown until the user
 * long-presses; the full image then stays up while a countdown runs, and when the countdown ends
 * or the press is released, the image is marked destroyed. The image URL and post id arrive in a
 * sticky EventBus message, which is delivered when onCreateView registers the fragment after
 * binding the views. The destroyed state is saved in SPStorageUtils under a key built from the
 * post id, so reopening the same post shows only the blurred copy. onDestroy unregisters the
 * subscriber.
 */
package com.talmetra.app.ui.home.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.components.CountDownProgressBar;
import com.talmetra.app.ui.components.MyLongClickImageView;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TreeDetailReadDestroyFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.card_view_img)
    MyLongClickImageView cardViewImg;
    @BindView(R.id.card_view_img_cover)
    TextView cardViewImgCover;
    @BindView(R.id.cpb_countdown)
    CountDownProgressBar cpbCountdown;

    String imageUrl;

    /**
     * Set once a long press has revealed the full image; cancelLongClick uses it to destroy the
     * image only if a reveal actually happened.
     */
    private boolean longClicked;


    /***
     * 已经销毁的标志
     */
    private boolean isDestroyed = false;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tree_readdestroy, null);
        ButterKnife.bind(this, root);

        setStatusBarColor(getActivity(), getResources().getColor(R.color.qmui_config_color_black));

        // The countdown bar stays hidden until a long press reveals the image.
        cpbCountdown.setVisibility(View.GONE);
        // Registration must come after binding, because a pending sticky event is delivered during
        // this call and uses the bound views.
        EventBus.getDefault().register(this);
        initTopbar();
        return root;
    }


    private void initTopbar() {
        mTopBar.setBottomDividerAlpha(0);
        mTopBar.setTitle("");
        mTopBar.addLeftImageButton(R.mipmap.icon_white_back, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg event) {

        // Only messages with this key are handled; the message must be a JSON string that carries
        // imageUrl and id.
        if (event.getKey().equals("ebus_get_tree_readdestroy")) {
            JSONObject json = JSONObject.parseObject((String) event.getMsg());
            String  imageUrl = json.getString("imageUrl");
            String treeId =  json.getString("id");
            // Stored in the field so finish can re-blur the same image; the Runnable captures the
            // local copy.
            this.imageUrl = imageUrl;
            // UI work is posted to the main thread, because the event may be delivered on another
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardViewImg.setImageURL(imageUrl + "/blur/50x50",true);
                    // A stored key for this id means the image was destroyed earlier, so no
                    // long-press listener is attached and the image cannot be revealed again.
                    if(SPStorageUtils.contains(getActivity(), "storage_tree_destroy_img_"+treeId)){
                        cardViewImgCover.setText("图片已销毁");
                        isDestroyed = true;
                    }
                    else{
                        cardViewImgCover.setText("阅后即焚\n长按开启");
                        cardViewImg.setLongClickListener(new MyLongClickImageView.OnLongTakePhotoClickListener() {
                            @Override
                            public void onLongClick() {
                                // isDestroyed blocks a second reveal after finish has run while
                                // this view is alive.
                                if(!isDestroyed) {
                                    longClicked = true;
                                    // 按住标签可见
                                    cardViewImgCover.setText("");
                                    // 原图
                                    cardViewImg.setImageURL(imageUrl);
                                    cpbCountdown.setVisibility(View.VISIBLE);
                                    // 倒计时5s
                                    cpbCountdown.setDuration(5000, new CountDownProgressBar.OnFinishListener() {
                                        @Override
                                        public void onFinish() {
                                            finish(treeId);
                                        }
                                    });
                                }

                            }

                            @Override
                            public void cancelLongClick() {
                                // Releasing after a reveal destroys the image at once, so letting
                                // go at 2 s does not leave the remaining 3 s for a later press. If
                                // the countdown has already finished, this calls finish again,
                                // which leaves the same state.
                                if(longClicked) {
                                    finish(treeId);
                                }
                            }
                        });
                    }

                }
            });

        }
    }

    private void finish(String  treeId){
        // Sets the flag, hides the countdown, restores the blurred copy and writes "1" under the
        // per-id key; later openings only check whether the key is present.
        isDestroyed = true;
        cpbCountdown.setVisibility(View.GONE);
        cardViewImg.setImageURL(imageUrl + "/blur/50x50", true);
        cardViewImgCover.setText("图片已销毁");
        SPStorageUtils.put(getActivity(), "storage_tree_destroy_img_"+treeId, "1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
