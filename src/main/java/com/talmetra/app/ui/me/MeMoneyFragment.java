/*
 * Shows the user's wallet screen: a top bar with a back button, a total balance and a list of
 * money records, all filled from one server request. onCreateView binds the views, sets up the
 * list adapter and then starts the request. The response is parsed into a Money object and applied
 * on the UI thread, with every amount divided by 100 before display. A rule button fetches a
 * content string from the server and opens it in a web content page.
 */
package com.talmetra.app.ui.me;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Money;
import com.talmetra.app.pojo.MoneyDetail;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseListAdapter;
import com.talmetra.app.ui.base.ListViewHolder;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.math.BigDecimal;

public class MeMoneyFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.me_money_listview)
    ListView meMoneyListview;

    @BindView(R.id.money_value)
    TextView moneyValue;

    /**
     * Created in initListView before any request is sent, so the response handler in updateView
     * always has an adapter to hand records to.
     */
    private BaseListAdapter<MoneyDetail> lAdapter;

    @Override
    protected View onCreateView() {
        View thisView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_money, null);

        // Binding has to come first, because mTopBar and the other bound fields stay null until
        // ButterKnife fills them.
        ButterKnife.bind(this, thisView);
        mTopBar.setTitle(R.string.me_setting_money_packet);
        mTopBar.addLeftBackImageButton().setOnClickListener(v -> popBackStack());

        // The adapter must be attached before the request, since the success path calls
        // lAdapter.setData.
        initData();
        return thisView;
    }

    private void initData() {
        initListView();

        onDataLoaded(true);
    }

    private void onDataLoaded(final boolean refresh) {
        try {
            JSONObject data = new JSONObject();
            showLoading(getContext());
            // The request body is an empty JSON object; on error only the loading indicator is
            // dismissed and the screen keeps its current content.
            HttpService.mallService.getUserBrokenMoney(data, new DataServiceHandle() {
                @Override
                public void Success(JSONObject results, String data) {
                    try {
                        hideLoading();
                        // The result is turned back into a string and parsed into Money; a parse
                        // failure is caught below and leaves the screen unchanged.
                        Money money = JSONObject.parseObject(results.toString(), Money.class);
                        updateView(money);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void Error(JSONObject o) {
                    hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListView() {
        lAdapter = new BaseListAdapter<MoneyDetail>(getContext(), R.layout.item_me_money) {
            @Override
            public void bindView(ListViewHolder holder, MoneyDetail data, int position) {
                holder.setText(R.id.item_title, data.getDes());
                holder.setText(R.id.item_time, data.getCreate_time());

                TextView valueView = holder.getTextView(R.id.item_money_value);
                // Type "1" is shown as an outgoing amount with a minus sign in green; any other
                // type, null included, gets a plus sign in red.
                if("1".equals(data.getType())){
                    holder.setText(R.id.item_money_value, "-" + divide100(data.getValue()));
                    valueView.setTextColor(getResources().getColor(R.color.color_font_green));
                }else {
                    holder.setText(R.id.item_money_value, "+" + divide100(data.getValue()));
                    valueView.setTextColor(getResources().getColor(R.color.app_color_btn_red));
                }
            }
        };
        meMoneyListview.setAdapter(lAdapter);
        meMoneyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
    }

    private void updateView(Money data){
        // The callback thread is not guaranteed to be the main thread, so the balance text and
        // list data are set inside runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                moneyValue.setText(divide100(new BigDecimal(data.getTotalmoney())));
                lAdapter.setData(data.getMoneydetail());
            }
        });
    }

    private String divide100(BigDecimal data){
        // Dividing by 100 always gives a terminating decimal, so divide without a scale cannot
        // throw here; a stored value of 1999 becomes 19.99 before bigDecimal2fixed formats it.
        String result = CommonUtil.bigDecimal2fixed(data.divide(new BigDecimal(100)));
        return result;
    }


    @OnClick(R.id.btn_rule)
    public void go2Rule(){
        HttpService.mallService.getMoneyRule(new JSONObject(), new DataServiceHandle() {
            @Override
            public void Success(JSONObject results, String data) {
                // The "data" field of the response is passed as the page body, with the fixed
                // string as its title; an error response is ignored.
                String content = results.getString("data");
                go2WebviewContent(content,"零钱包规则");
            }

            @Override
            public void Error(JSONObject o) {

            }
        });
    }
}
