/*
 * Shows an editable shipping-address form and saves it as JSON in preferences under
 * "storage_mall_address". On creation the fragment binds its views and restores any saved address.
 * It also loads a country list from the asset "country.json". The country and province fields open
 * bottom-sheet pickers, and each province list comes from the chosen country's comma-separated
 * province string. Saving checks the fields in a fixed order and stops at the first empty one. On
 * success it stores the address, closes the fragment and posts a sticky "ebus_refresh_order_addr"
 * event.
 */
package com.talmetra.app.ui.mall;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.AddressDto;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.components.TextChangedListener;
import com.talmetra.app.ui.mall.bean.CountryBean;
import com.talmetra.app.ui.mall.bean.CountryDataBean;
import com.talmetra.app.ui.third.citySelect.util.ReadAssetsFileUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class MallOrderAddressFragment1 extends BaseFragment {

    public static final int TYPE_MSG = 2;


    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.text_name)
    EditText textName;
    @BindView(R.id.text_street)
    EditText textStreet;
    @BindView(R.id.text_no)
    EditText textNo;
    @BindView(R.id.text_zipcode)
    EditText textZipcode;
    @BindView(R.id.text_city)
    EditText textCity;
    @BindView(R.id.text_province)
    EditText textProvince;
    @BindView(R.id.text_country)
    EditText textCountry;
    @BindView(R.id.text_phone)
    EditText textPhone;
    @BindView(R.id.text_email)
    EditText textEmail;
    @BindView(R.id.me_root)
    ConstraintLayout meRoot;
    @BindView(R.id.text_other)
    EditText textOther;

    /**
     * Filled once by getCountryData during initData. showCountry and getCountryProvince read it,
     * so they depend on initData having run.
     */
    private List<CountryBean> countrys;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_order_address, null);
        // Binding must come before initTopbar and initData, because both use the bound view
        // fields.
        ButterKnife.bind(this, root);
        initTopbar();
        initData();
        return root;
    }

    private void initTopbar() {
        mTopBar.setTitle("编辑收货地址");
        // The back button pops the fragment without saving, so edits are dropped.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    private void initData() {
        // Only these six fields get a StringWatcher. The zipcode, province, country and phone
        // fields get none.
        TextChangedListener.StringWatcher(textName);
        TextChangedListener.StringWatcher(textOther);
        TextChangedListener.StringWatcher(textStreet);
        TextChangedListener.StringWatcher(textNo);
        TextChangedListener.StringWatcher(textCity);
        TextChangedListener.StringWatcher(textEmail);
        getCountryData();
        // When nothing has been stored yet, the empty default skips the restore and the form stays
        // blank.
        String address = (String) SPStorageUtils.get(getContext(),"storage_mall_address","");
        if( StringUtils.isNotEmpty(address) ){
            AddressDto dto = JSONObject.parseObject(address, AddressDto.class);
            textOther.setText(dto.getOther());
            textStreet.setText(dto.getStreet());
            textNo.setText(dto.getNo());
            textZipcode.setText(dto.getZipcode());
            textCity.setText(dto.getCity());
            textCountry.setText(dto.getCountry());
            // The province is restored after the country. Setting the country text fires
            // changeCountry, which clears the province, so the reverse order would blank it.
            textProvince.setText(dto.getProvince());
            textPhone.setText(dto.getPhone());
            textEmail.setText(dto.getEmail());
        }
    }

    public void getCountryData(){
        // The asset text is parsed into CountryDataBean, and its nested country list becomes the
        // picker source.
        CountryDataBean data = JSONObject.parseObject(ReadAssetsFileUtil.getJson(getContext(),"country.json"), CountryDataBean.class);
        countrys = data.getData().country;
    }

    @OnClick(R.id.text_country)
    public void showCountry() {
        // Names are collected in list order, so the sheet shows countries in the order they appear
        // in the asset file.
        List<String> strings = new ArrayList<>();
        for (CountryBean countryBeanList : countrys) {
            strings.add(countryBeanList.getName());
        }
        showBottomItems("选择国家", strings, textCountry);
    }

    @OnClick(R.id.text_province)
    public void showProvince() {
        // The province list depends on the chosen country, so the picker refuses to open until a
        // country is set.
        if( StringUtils.isEmpty(textCountry.getText().toString()) ){
            ToastUtil.show(getContext(),"请先选择国家");
        }else{
            // The country's province string is split on commas. For example, "A,B,C" gives three
            // sheet items: A, B and C.
            List<String> strings = Arrays.asList(getCountryProvince(textCountry.getText().toString()).split(","));
            showBottomItems("选择州/省", strings, textProvince);
        }
    }

    @OnTextChanged(R.id.text_country)
    public void changeCountry() {
        // This runs on every change to the country text, whether from the picker or from restoring
        // saved data. A province from a different country therefore cannot remain.
        textProvince.setText("");
    }

    /**
     * Returns the province string of the first country whose name equals the given name exactly.
     * If no country matches, it falls back to the first country's provinces.
     */
    private String getCountryProvince(String name) {
        for (CountryBean countryBeanList : countrys) {
            if (countryBeanList.getName().equals(name)) {
                return countryBeanList.getProvince();
            }
        }
        return countrys.get(0).getProvince();
    }

    @OnClick(R.id.btn_save_addr)
    public void saveAddr() {
        save();
    }

    /**
     * Each check returns false at the first empty field, so only one toast appears per attempt. It
     * returns true only after the address has been stored.
     */
    public boolean save() {
        AddressDto address = new AddressDto();
        if( !checkIsEmpty(textName,"请输入收货人")){
            return false;
        }
        if( !checkIsEmpty(textStreet,"请输入街道信息")){
            return false;
        }
        address.setStreet(textStreet.getText().toString());
        if( !checkIsEmpty(textNo,"请输入门牌号")){
            return false;
        }
        address.setNo(textNo.getText().toString());
        if( !checkIsEmpty(textZipcode,"请输入邮编PLZ")){
            return false;
        }
        address.setZipcode(textZipcode.getText().toString());
        if( !checkIsEmpty(textCity,"请输入城市")){
            return false;
        }
        address.setCity(textCity.getText().toString());
        if( !checkIsEmpty(textProvince,"请选择州/省")){
            return false;
        }
        address.setProvince(textProvince.getText().toString());
        if( !checkIsEmpty(textCountry,"请选择国家")){
            return false;
        }
        address.setCountry(textCountry.getText().toString());
        if( !checkIsEmpty(textPhone,"请输入电话号码")){
            return false;
        }
        address.setPhone(textPhone.getText().toString());
        if( !checkIsEmpty(textEmail,"请输入邮箱地址")){
            return false;
        }
        address.setEmail(textEmail.getText().toString());
        address.setOther(textOther.getText().toString());
        // The whole stored address is replaced, and initData reads this value the next time the
        // form opens.
        SPStorageUtils.put(getContext(), "storage_mall_address", JSONObject.toJSONString(address));
        QMUIKeyboardHelper.hideKeyboard(mTopBar);
        popBackStack();
        // The event is posted sticky so that a subscriber that registers after this fragment
        // closes still receives the refresh.
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_order_addr", ""));
        return true;
    }

    /**
     * Returns true when the field has text. On empty text it shows msg and returns false.
     * Whitespace-only text counts as non-empty because StringUtils.isEmpty checks only the length.
     */
    private boolean checkIsEmpty(EditText edit,String msg){
        if( StringUtils.isEmpty(edit.getText().toString())){
            ToastUtil.show(getContext(),msg);
            return false;
        }
        return true;
    }


    private void showBottomItems(String title, List<String> s, TextView textView) {
        // The sheet is centered, with no cancel button, no icons, no drag and no right mark.
        // Because of this, the checked-index branch below never runs for these pickers.
        showSimpleBottomSheetList(true, false, false, title, s.size(), false, false, s, textView);
    }

    private void showSimpleBottomSheetList(boolean gravityCenter, boolean addCancelBtn, boolean withIcon, CharSequence title, int itemTextNumber, boolean autoNumber, boolean specialStyle, List<String> strings, TextView textView) {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        // The autoNumber argument feeds setAllowDrag and specialStyle feeds setNeedRightMark.
        builder.setGravityCenter(gravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle(title)
                .setAddCancelBtn(addCancelBtn)
                .setAllowDrag(autoNumber)
                .setNeedRightMark(specialStyle)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        // The tag is the item text passed to addItem, so the field receives the
                        // chosen name. For the country field, this also fires changeCountry.
                        textView.setText(tag);
                    }
                });
        if (specialStyle) {
            builder.setCheckedIndex(40);
        }
        for (String tag : strings) {
            builder.addItem(tag);
        }
        builder.build().show();
    }
}
