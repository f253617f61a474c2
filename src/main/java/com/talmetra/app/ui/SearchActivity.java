/*
 * Lets the user pick a search keyword by typing it, tapping a hot keyword or tapping a past
 * keyword, and then opens SearchResultActivity with it. Hot keywords and the input hint are loaded
 * from NormalManager once in init. History is rebuilt from NormalManager on every onResume, so a
 * keyword that gotoResultActivity records shows up when the user comes back. Every way into a
 * search ends in gotoResultActivity, which saves the keyword to history before navigating. The
 * clear button wipes the stored history and hides the history section.
 */
package com.talmetra.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.MultipleTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private ImageView vBack = null;
    private TextView vSearch = null;
    private EditText vKeywords = null;
    private MultipleTextView vHot = null;
    private MultipleTextView vHistory = null;
    private TextView vClear = null;
    private LinearLayout vHistoryTitle = null;

    /**
     * Shared by the hot and history lists. A tap only navigates when the tapped item is non-null
     * and carries a non-empty keyword, so blank entries do nothing.
     */
    MultipleTextView.ClickCallback mClickCallback = new MultipleTextView.ClickCallback() {
        @Override
        public void singleClick(BaseInfo<String> info) {
            if (info != null) {
                String keyWord = info.getInfo();
                if (!StringUtil.isEmpty(keyWord)) {
                    gotoResultActivity(keyWord);
                }
            }
        }
    };

    public SearchActivity() {
        super(R.layout.activity_search, false, false);
    }

    @Override
    protected void init() {
        // The hint also serves as a default query, because the search button falls back to it when
        // the box is left empty.
        vKeywords.setHint(NormalManager.instance().getSearchTip());
        setHotKeywordView();
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vSearch = (TextView) findViewById(R.id.search);
        vKeywords = (EditText) findViewById(R.id.edit_keywords);
        vHot = (MultipleTextView) findViewById(R.id.hot_layout);
        vHot.setShowType(0);

        vHistory = (MultipleTextView) findViewById(R.id.history_layout);
        vHistory.setShowType(0);

        vClear = (TextView) findViewById(R.id.history_clear);
        vHistoryTitle = (LinearLayout) findViewById(R.id.history_title);

        TextView vFindPerson = (TextView) findViewById(R.id.find_person);
        vFindPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserListActivity.class);
            }
        });
        TextView vFindMall = (TextView) findViewById(R.id.find_mall);
        vFindMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FindListActivity.class);
            }
        });
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        vSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed text wins, and an empty box falls back to the hint. A prompt is shown
                // instead of navigating only when both are empty. Example: with an empty box and a
                // hint set, the search runs on the hint text.
                String keyWord = vKeywords.getText().toString();
                if(StringUtil.isEmpty(keyWord)) {
                    keyWord = vKeywords.getHint().toString();
                }
                if(StringUtil.isEmpty(keyWord)) {
                    UIUtil.showShortMessage("请输入你想搜索的关键字");
                } else {
                    gotoResultActivity(keyWord);
                }
            }
        });

        vClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored history first, then empties and hides the list on screen, so
                // the view matches without waiting for the next onResume.
                NormalManager.instance().removeAllKeyword();
                vHistory.setDataSource(null);
                vHistoryTitle.setVisibility(View.GONE);
            }
        });

        vHot.setClickCallback(mClickCallback);
        vHistory.setClickCallback(mClickCallback);
    }

    /**
     * Records the keyword before starting the result screen, which reads it back from the "id"
     * extra and uses it as its query.
     */
    private void gotoResultActivity(String keyword) {
        NormalManager.instance().addUsedKeyword(keyword);
        Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
        intent.putExtra("id", keyword);
        startActivity(intent);
    }

    private void setHotKeywordView() {
        List<BaseInfo<String>> dataList = NormalManager.instance().getHotKeyword();
        // The hot section is hidden entirely when NormalManager returns null or an empty list.
        if(dataList != null && dataList.size()>0) {
            vHot.setVisibility(View.VISIBLE);
            vHot.setDataSource(dataList);
        } else {
            vHot.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the history view from scratch on each call; removeAllViews clears the entries left
     * by any earlier pass.
     */
    private void setHisKeywordView() {
        List<String> dataList = NormalManager.instance().getUsedKeywordList();
        vHistory.removeAllViews();
        if(dataList != null && dataList.size()>0) {
            vHistory.setVisibility(View.VISIBLE);
            vHistoryTitle.setVisibility(View.VISIBLE);
            List<BaseInfo<String>> data = new ArrayList<>();
            for(int i=0; i<dataList.size(); i++) {
                String keyword = dataList.get(i);
                if(!StringUtil.isEmpty(keyword)) {
                    // Each item's id is its index in the stored list, as a string. Skipped empty
                    // keywords therefore leave gaps: ids are "0" and "2" when entry 1 is blank.
                    BaseInfo<String> baseInfo = new BaseInfo<>(i+"", keyword);
                    data.add(baseInfo);
                }
                vHistory.setDataSource(data);
            }
        } else {
            vHistory.setVisibility(View.GONE);
            vHistoryTitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so a keyword that was just searched appears in
        // history.
        setHisKeywordView();
        super.onResume();
    }
}
