/*
 * Lets the user choose profile tags grouped by category and save them. On creation it fetches the
 * user's current tags, marks the matching items in a category list cached locally under
 * "storage_init_data", and shows one row per category with a round button for each tag. Tapping a
 * button toggles it within that category's maximum, keeping the selected-id set, the per-category
 * lists, the button styles and each tag's select flag in step. Save sends the selected ids as one
 * comma-joined string, then posts a refresh event and goes back.
 */
package com.talmetra.app.ui.me;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.flexbox.FlexboxLayout;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Tag;
import com.talmetra.app.service.module.UserInfoService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseListAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.ListViewHolder;
import com.talmetra.app.ui.components.AdaptiveListView;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 我的标签
 *
 */
public class MeTagsFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.me_tags_listview)
    AdaptiveListView mListView;

    /**
     * Each list row is one category Tag whose items are the selectable tags shown as buttons.
     */
    private BaseListAdapter<Tag> lAdapter;

    //选中的 map
    private Map<String, List<Tag>> selectTagsMap = new HashMap<>();
    // 选中的Tag Id
    private Set<String> selectTagsSet = new HashSet<>();
    //分类最多可选数量
    private Map<String, Integer> selectTagsNumMap = new HashMap<>();
    //tagId button Map
    private Map<String, QMUIRoundButton> tagBtnMap = new HashMap<>();

    public static final int TYPE_MSG = 0x2;

    /**
     * The view must be bound before the top bar and list are set up, because both use the injected
     * fields.
     */
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_tags, null);
        ButterKnife.bind(this, root);

        // 初始化顶部导航条
        initTopbar();

        initData();
        return root;
    }

    private void initTopbar() {
        mTopBar.setTitle("我的标签");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popBackStack();
            }
        });

        // Save is the only path that sends the selection to the server; going back with the left
        // button discards it.
        mTopBar.addRightTextButton("保存", QMUIViewHelper.generateViewId()).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                save();
            }
        });
    }

    private void initData() {
        initListView();
        onDataLoaded(true);
    }

    private void onDataLoaded(final boolean refresh) {
        try {
            this.showLoading(getContext());

            JSONObject form = new JSONObject();

            // Results arrive through the handler, so the list stays empty until Success fills it.
            UserInfoService.getInfo(form, new DataServiceHandle() {
                @Override
                public void Success(JSONObject resp, String msg) {
                    hideLoading();

                    // The user's tags are only used for their ids, which decide which items in the
                    // cached catalogue start out selected.
                    List<Tag> tags = JSONArray.parseArray(resp.getString("tags"), Tag.class);

                    // Clearing first means a reload reflects only the server's current tags.
                    selectTagsSet.clear();
                    for(Tag t:tags){
                        selectTagsSet.add(t.getId());
                    }

                    String storageKey = "storage_init_data";
                    // The category catalogue comes from local storage, not from this request; if
                    // nothing is stored there, Success shows no rows at all.
                    String initDatas = (String) SPStorageUtils.get(getContext(), storageKey, "");
                    if (StringUtils.isNotEmpty(initDatas)) {
                        JSONObject json = JSONObject.parseObject(initDatas);
                        JSONArray allUerTags = json.getJSONArray("all_user_tags");
                        List<Tag> allTags = JSONArray.parseArray(allUerTags.toJSONString(), Tag.class);

                        for(Tag allTag:allTags) {
                            String typeId = allTag.getId();
                            // Every category gets a list even when none of its items are selected,
                            // so selectTag can call get(typeId) on it without a null check.
                            if(selectTagsMap.get(typeId) == null){
                                selectTagsMap.put(typeId, new ArrayList<Tag>());
                            }
                            // For example, with user tags {"3","7"} and a category holding items
                            // 3, 5 and 7, items 3 and 7 are flagged selected and added to that
                            // category's list, and 5 is flagged unselected.
                            for(Tag tt : allTag.getItems()){
                                if(selectTagsSet.contains(tt.getId())){
                                    tt.set_select(true);
                                    selectTagsMap.get(typeId).add(tt);
                                }else{
                                    tt.set_select(false);
                                }
                            }
                        }
                        // The flags set above decide each button's starting style when the rows
                        // are bound.
                        updateView(allTags);
                    }
                }

                @Override
                public void Error(JSONObject error) {
                    hideLoading();
                    // A status of 0 drops the stored current-user entry; other errors only hide
                    // the loading state.
                    if (error.getIntValue("status") == 0) {
                        SPStorageUtils.remove(getContext(), "storage_cur_user");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListView(){

        // Binding a row also records the category's limit, so selectTag works only for categories
        // whose row has been bound at least once.
        lAdapter = new BaseListAdapter<Tag>(getContext(), R.layout.item_me_tag) {
            @Override
            public void bindView(ListViewHolder holder, final Tag item, final int position) {
                holder.setText(R.id.tag_name, item.getName());

                FlexboxLayout labelsView = (FlexboxLayout) holder.getView(R.id.tags_labelsView);

                // maxCount arrives as a string; a value that is not a whole number makes parseInt
                // throw while the row is bound.
                Integer num =  Integer.parseInt(item.getMaxCount());
                selectTagsNumMap.put(item.getId(), num);

                // Buttons are built from each tag's current select flag, so rebinding a recycled
                // row redraws the live selection.
                initTags(labelsView,item.getItems(),item);
            }
        };
        mListView.setAdapter(lAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            }
        });
    }

    public void initTags(FlexboxLayout layout, List<Tag> data, Tag item) {
        // Rows are reused by the list, so old buttons are removed before the new category's
        // buttons are added.
        layout.removeAllViews();
        for (Tag tt : data) {
            QMUIRoundButton btn = createTags(tt,item);
            layout.addView(btn);
            // The latest button for each tag id is stored so that selectTag can restyle a tag that
            // was not tapped.
            tagBtnMap.put(tt.getId(), btn);
        }
    }

    public QMUIRoundButton createTags(Tag tt, Tag item){
        QMUIRoundButton btn = new QMUIRoundButton(getContext());
        btn.setText(tt.getName());
        if(tt.is_select()){ //选中
            setSelectStyle(btn,tt,item);
        }else{ //未选中
            setUnSelectStyle(btn,tt,item);
        }


        // The corner radius is set on the button's background drawable, which is cast to the QMUI
        // round drawable type.
        QMUIRoundButtonDrawable bg = (QMUIRoundButtonDrawable) btn.getBackground();
        bg.setCornerRadius(QMUIDisplayHelper.dpToPx(3));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, unlike the padding below, which is converted from dp.
        layoutParams.setMargins(0, 10, 20, 10);
        btn.setLayoutParams(layoutParams);

        // Zeroing both the TextView and View minimums lets the button shrink to its text plus 10dp
        // by 5dp of padding.
        btn.setMinWidth(0);
        btn.setMinimumWidth(0);
        btn.setMinHeight(0);
        btn.setMinimumHeight(0);
        btn.setPadding(QMUIDisplayHelper.dpToPx(10),QMUIDisplayHelper.dpToPx(5),QMUIDisplayHelper.dpToPx(10),QMUIDisplayHelper.dpToPx(5));
        // The listener keeps this tag and its category, so a tap updates the shared selection
        // state for that category.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               selectTag(view,tt,item);
            }
        });
        return btn;
    }

    private void setSelectStyle(QMUIRoundButton btn, Tag tt, Tag item){
        // The selected look uses the tag's own color string; Color.parseColor throws
        // IllegalArgumentException for a value it cannot parse.
        Integer color = Color.parseColor(tt.getColor());

        btn.setTextColor(color);

        ColorStateList colorStateList = ColorStateList.valueOf(color);

        btn.setStrokeColors(colorStateList);

        // The stroke is 1dp wide in the same color as the text.
        btn.setStrokeData(QMUIDisplayHelper.dpToPx(1),colorStateList);
    }

    private void setUnSelectStyle(QMUIRoundButton btn, Tag tt, Tag item){
        btn.setTextColor(getResources().getColor(R.color.qmui_config_color_black));

        ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorMiddleGray));

        btn.setStrokeColors(colorStateList);

        btn.setStrokeData(QMUIDisplayHelper.dpToPx(1),colorStateList);
    }

    /**
     * Decides a tap from the tag's flag as it was before the tap, changes styles and both
     * collections, and flips the flag only at the end; the early return leaves everything
     * unchanged.
     */
    private void selectTag(View view, Tag tt, Tag item){
        String typeId = item.getId();
        if(!tt.is_select()){
            // Reaching the limit is handled in two ways: a category with a limit of 1 acts as a
            // single choice, and any larger limit refuses the tap.
            if(selectTagsMap.get(typeId).size() >= selectTagsNumMap.get(typeId)){
                // For example, with a limit of 1 and tag A selected, tapping B restyles A through
                // its stored button, clears the list, then selects B, so only B stays selected.
                if(selectTagsNumMap.get(typeId) == 1){ // 移除选中的
                    for(Tag ett : selectTagsMap.get(typeId)){
                        selectTagsSet.remove(ett.getId());
                        ett.set_select(false);
                        QMUIRoundButton btn = tagBtnMap.get(ett.getId());
                        setUnSelectStyle(btn,ett,item);
                    }
                    selectTagsMap.get(typeId).clear();

                    setSelectStyle((QMUIRoundButton)view,tt,item);
                    selectTagsMap.get(typeId).add(tt);
                    selectTagsSet.add(tt.getId());
                }else{
                    // For example, with a limit of 3 and three tags already selected, tapping a
                    // fourth shows the limit in a toast and returns before the flag is flipped.
                    ToastUtil.show(getContext(), CommonUtil.formatByParams("分类最多选择{0}个",new Object[]{selectTagsNumMap.get(typeId)}));
                    return;
                }
            }else{
                setSelectStyle((QMUIRoundButton)view,tt,item);
                selectTagsMap.get(typeId).add(tt);
                selectTagsSet.add(tt.getId());
            }
        }else{ //恢复未选中
            // Deselecting removes the tag by reference from its category list, the same object
            // that was added when it was selected.
            setUnSelectStyle((QMUIRoundButton)view,tt,item);
            selectTagsMap.get(typeId).remove(tt);
            selectTagsSet.remove(tt.getId());
        }

        // This flip runs after every path except the refused one, turning a newly selected tag's
        // flag to true and a deselected one's to false.
        tt.set_select(!tt.is_select());
    }

    private void updateView(final List<Tag> datas)
    {
        // The adapter is changed on the UI thread, whatever thread the service callback runs on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lAdapter.setData(datas);
            }
        });
    }

    private void save() {
        // Only the id set is sent; the per-category lists are used just to enforce limits in the
        // UI.
        String[] eechoStringArray = new String[selectTagsSet.size()];
        selectTagsSet.toArray(eechoStringArray);

        String selectTags = "";
        //每个元素用逗号","分开,并进行拼接
        for(int j=0;j<eechoStringArray.length;j++){
            // For example, ids {"3","7"} give "3,7," here and "3,7" after trimming; HashSet
            // iteration order is unspecified, so the ids are in no set order, and an empty set
            // sends "".
            selectTags += eechoStringArray[j] + ",";
        }

        //去掉字符串的最后一个字符","
        if (selectTags.endsWith(",")) {
            selectTags = selectTags.substring(0, selectTags.length() - 1);
        }

        JSONObject form = new JSONObject();
        // The server receives all tags as a single comma-separated string under "tags".
        form.put("tags", selectTags);

        UserInfoService.setUserTags(form, new DataServiceHandle() {
            // The refresh event and the back navigation run on the UI thread, in that order, so
            // other screens are told to reload before this one closes.
            public void Success(JSONObject resp,String msg) {
                // 在主线程中运行
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //发送刷新标签事件
                        EventBusMsg eb = new EventBusMsg();
                        eb.setKey("ebus_refresh_tags");
                        EventBus.getDefault().post(eb);

                        popBackStack();
                    }
                });
            }

            public void Error(JSONObject error) {
                // On failure the screen stays open with its selection intact and the server
                // message is shown in a toast.
                ToastUtil.showWithLooper(getContext(), error.getString("message"));
            }
        });
    }

}
