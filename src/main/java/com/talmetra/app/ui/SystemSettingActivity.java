/*
 * Presents the settings menu, where each row opens another screen when tapped. The favourites,
 * tree hole and settings rows first check ConfigManager.getUser and send a user who is not logged
 * in to LoginBeforeActivity instead. The black list, about and contact rows open without that
 * check. The about row shows the url from NormalManager.getAboutInfo in UrlActivity. init does
 * nothing, since all the wiring happens in setListeners.
 */
package com.talmetra.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.User;

public class SystemSettingActivity extends BaseActivity {

    private ImageView vBack;

    public SystemSettingActivity() {
        super(R.layout.activity_system_setting, false, false);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The menu rows are looked up here with findViewById rather than in findViews, because
        // only their click handlers use them.
        LinearLayout vFavLayout = (LinearLayout) findViewById(R.id.fav_layout);
        vFavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = ConfigManager.getUser();
                // A null user means nobody is logged in, so the login screen opens instead of the
                // favourites type list.
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    startActivity(FavTypeListActivity.class);
                }
            }
        });

        LinearLayout vHoleLayout = (LinearLayout) findViewById(R.id.hole_layout);
        vHoleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = ConfigManager.getUser();
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    Intent intent = new Intent(getApplicationContext(), NoticeMineListActivity.class);
                    // NoticeMineListActivity receives a fixed type code and the "树洞" label as its
                    // type and id extras.
                    intent.putExtra("type", "1000091");
                    intent.putExtra("id", "树洞");
                    startActivity(intent);
                }
            }
        });

        LinearLayout vBlackCodeLayout = (LinearLayout) findViewById(R.id.black_list_layout);
        vBlackCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BlackListActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout vAboutLayout = (LinearLayout) findViewById(R.id.about_layout);
        vAboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UrlActivity.class);
                // The about page is web content: UrlActivity loads the url that NormalManager
                // supplies.
                String url = NormalManager.instance().getAboutInfo();
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        LinearLayout vLinkLayout = (LinearLayout) findViewById(R.id.link_layout);
        vLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ContactUsActivity.class);
            }
        });

        LinearLayout vSettingLayout = (LinearLayout) findViewById(R.id.set_layout);
        vSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same login check as the favourites row, so settings open only for a
                // logged-in user.
                User user = ConfigManager.getUser();
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    startActivity(SettingActivity.class);
                }
            }
        });
    }

    @Override
    protected void init() {

    }
}
