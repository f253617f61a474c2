/*
 * Builds the system settings screen: a top bar with a back button and one grouped list section of
 * eight chevron rows. Each row is made from a string resource and an icon. A single click listener
 * tells the rows apart by comparing the tapped row's text with the same string resources, then
 * opens the matching fragment or web page. Labels and comparisons therefore share one source. If
 * two rows had the same text, both would go to the first matching branch.
 */
package com.talmetra.app.ui.me;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class MeSettingFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    public static final int TYPE_MSG = 2;

    @Override
    protected View onCreateView() {
        // Inflated without a parent, so root layout attributes of the resource are not applied
        // against a container here.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_setting, null);
        ButterKnife.bind(this, view);
        initTopbar();
        initGroupListView();
        return view;
    }

    private void initTopbar() {
        mTopBar.setTitle("系统设置");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
    }

    private void initGroupListView() {
        // Row height in pixels from a dimension resource, truncated to int and passed to every
        // row.
        int size = (int) getResources().getDimension(R.dimen.setting_item_height);
        QMUICommonListItemView itemFav = getItemView(R.string.me_setting_fav
                , R.mipmap.ic_my_fav, size);
        QMUICommonListItemView itemHole = getItemView(R.string.me_setting_tree
                , R.mipmap.ic_my_hole, size);
        QMUICommonListItemView itemBlacklist = getItemView(R.string.me_setting_black
                , R.mipmap.ic_my_black, size);
        QMUICommonListItemView itemMall = getItemView(R.string.me_setting_mall
                , R.mipmap.country, size);
        QMUICommonListItemView itemContact = getItemView(R.string.me_setting_contact
                , R.mipmap.ic_my_phone, size);
        QMUICommonListItemView itemPrivacy = getItemView(R.string.me_setting_privacy
                , R.mipmap.ic_my_privacy, size);
        QMUICommonListItemView itemUserProtocol = getItemView(R.string.me_setting_user_protocol
                , R.mipmap.user_protocol, size);
        QMUICommonListItemView itemServer = getItemView(R.string.me_setting_account
                , R.mipmap.ic_my_setting, size);

        // One listener serves all rows. Because it matches by displayed text, a row whose text
        // matches no branch does nothing when tapped.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QMUICommonListItemView itemView = (QMUICommonListItemView) view;
                String text = itemView.getText().toString();
                // Each comparison reloads the string resource, so it uses the same locale as the
                // label shown in the row.
                if (text.equals(getResources().getString(R.string.me_setting_fav))) {
                    startFragment(new MeFavFragment());
                } else if (text.equals(getResources().getString(R.string.me_setting_tree))) {
                    startFragment(new MeTreeFragment());
                } else if (text.equals(getResources().getString(R.string.me_setting_black))) {
                    startFragment(new MeBlackFragment());
                } else if (text.equals(getResources().getString(R.string.me_setting_mall))) {
                    startFragment(new MeMallFragment());
                } else if (text.equals(getResources().getString(R.string.me_setting_joinus))) {
                    go2Webview("http://www.app.example/m/default/common/about");
                } else if (text.equals(getResources().getString(R.string.me_setting_contact))) {
                    startFragment(new MeContactFragment());
                } else if (text.equals(getResources().getString(R.string.me_setting_privacy))) {
                    // Privacy policy and user agreement open in a web view through go2Webview, not
                    // as fragments.
                    go2Webview("http://www.app.example/m/default/common/privacyPolicy");
                } else if (text.equals(getResources().getString(R.string.me_setting_user_protocol))) {
                    go2Webview("http://www.app.example/m/default/common/userAgreement");
                } else if (text.equals(getResources().getString(R.string.me_setting_account))) {
                    startFragment(new MeAccountFragment());
                }
            }
        };

        // Left icons are 20dp wide with wrapped height, and separators between rows are inset 16dp
        // on the left.
        int sizeImage = QMUIDisplayHelper.dp2px(getContext(), 20);
        // The rows appear in the order they are added here, which is independent of the order of
        // the branches in the listener.
        QMUIGroupListView.newSection(getContext())
                .setLeftIconSize(sizeImage, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(itemFav, onClickListener)
                .addItemView(itemHole, onClickListener)
                .addItemView(itemBlacklist, onClickListener)
                .addItemView(itemMall, onClickListener)
                .addItemView(itemContact, onClickListener)
                .addItemView(itemPrivacy, onClickListener)
                .addItemView(itemUserProtocol, onClickListener)
                .addItemView(itemServer, onClickListener)
                .setMiddleSeparatorInset(QMUIDisplayHelper.dp2px(getContext(), 16), 0)
                .addTo(mGroupListView);
    }

    /**
     * Creates a row with the icon, the label looked up here, no detail text, orientation argument
     * 0, a chevron accessory and the given height.
     */
    private QMUICommonListItemView getItemView(int resId, int icon, int size) {
        String str = getResources().getString(resId);
        return mGroupListView.createItemView(
                ContextCompat.getDrawable(getContext(), icon),
                str,
                null,
                0,
                QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON,
                size);
    }

}
