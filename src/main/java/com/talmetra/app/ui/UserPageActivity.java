/*
 * Hosts a MineFragment for the user id passed in the "id" extra. It forwards that id and the
 * "isFav" flag as fragment arguments and puts the fragment into R.id.user_fragment.
 */
package com.talmetra.app.ui;

import android.app.Fragment;
import android.os.Bundle;

import com.talmetra.app.R;

public class UserPageActivity extends BaseActivity {

    public UserPageActivity() {
        super(R.layout.activity_userpage);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void init() {

        String uid = getIntent().getStringExtra("id");
        // Defaults to true when the caller omits the extra; UserListActivity passes false.
        boolean isMinePage = getIntent().getBooleanExtra("isFav", true);

        Fragment userFragment;

        Bundle bundle = new Bundle();
        bundle.putString("id", uid);
        bundle.putBoolean("isFav", isMinePage);

        userFragment = new MineFragment();
        userFragment.setArguments(bundle);

        getFragmentManager().beginTransaction().replace(R.id.user_fragment, userFragment).commit();
    }

}
