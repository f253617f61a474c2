/*
 * Lets the user create or edit a shipping address for a mall order, then saves or deletes it
 * through the user-info HTTP service. The address arrives as an AddressDbDto, either from the
 * "addr" fragment argument or from a sticky EventBus message. It is mapped to an AddressDto, whose
 * first and last names are swapped relative to the stored record, and copied into the form. save()
 * validates the fields, maps them back and picks the insert or update call by whether an id
 * exists. A successful save or delete pops the fragment and posts a sticky "ebus_refresh_addrs"
 * message.
 */
package com.talmetra.app.ui.mall;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.AddressDbDto;
import com.talmetra.app.pojo.AddressDto;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.components.TextChangedListener;
import com.talmetra.app.ui.mall.bean.CountryBean;
import com.talmetra.app.ui.mall.bean.CountryDataBean;
import com.talmetra.app.ui.third.citySelect.util.ReadAssetsFileUtil;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallOrderAddressFragment  extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    /**
     * Address being edited, or null for a new one; read by initTopbar, initData, delete and save,
     * so it must be set before onCreateView runs those.
     */
    private AddressDbDto addr;

    @Override
    protected View onCreateView() {
        // Reads the argument after binding but before initTopbar and initData, because both decide
        // what to show from addr.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_order_address, null);
        ButterKnife.bind(this, root);
        if(getArguments()!=null){
            this.addr = (AddressDbDto) getArguments().getSerializable("addr");
        }
        initTopbar();
        initData();
        return root;

    }

    private void initTopbar() {
        mTopBar.setTitle("编辑收货地址");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        // The delete button appears only for an address that already has a server id, which is
        // what delete() later sends.
        if(addr!=null&&addr.getId()!=null){
            mTopBar.addRightTextButton("删除", QMUIViewHelper.generateViewId()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete();
                }
            });
        }

    }

    /**
     * Only replaces the addr field from the "addr" JSON string; it neither refills the form nor
     * adds the delete button, so the values show only if this runs before initTopbar and initData.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        if(msg.getKey().equals("ebus_get_addr_info")){
            if(msg.getMsg()!=null){
                JSONObject req = (JSONObject) msg.getMsg();
                String addrStr=req.getString("addr");
                this.addr=JSONObject.parseObject(addrStr, AddressDbDto.class);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Maps a stored address to the mall form model; returns null for null input, which initData
     * and save treat as a new address. Besides the name swap, co goes to other, area to street,
     * addr to house number, extno to addNo, plz to zipcode and mobile to phone.
     */
    public static AddressDto transder2Addr(AddressDbDto addr) {
        if (addr == null) {
            return null;
        }
        AddressDto transedAddr = new AddressDto();
        transedAddr.setFirstName(addr.getLastname());//库中的名与姓在商城中互换
        transedAddr.setLastName(addr.getFirstname());
        transedAddr.setOther(addr.getCo());
        transedAddr.setStreet(addr.getArea());
        transedAddr.setNo(addr.getAddr());
        transedAddr.setAddNo(addr.getExtno());
        transedAddr.setCity(addr.getCity());
        transedAddr.setZipcode(addr.getPlz());
        transedAddr.setProvince(addr.getProvince());
        transedAddr.setCountry(addr.getCountry());
        transedAddr.setPhone(addr.getMobile());
        transedAddr.setEmail(addr.getEmail());
        transedAddr.setId(addr.getId());

        return transedAddr;
    }
    /**
     * Exact inverse of transder2Addr, so transder2DbAddr(transder2Addr(x)) gives back every field
     * x had, including its id.
     */
    public static AddressDbDto transder2DbAddr(AddressDto addr) {
        if (addr == null) {
            return null;
        }
        AddressDbDto transedAddr = new AddressDbDto();
        transedAddr.setFirstname(addr.getLastName());//库中的名与姓在商城中互换
        transedAddr.setLastname(addr.getFirstName());
        transedAddr.setCo(addr.getOther());
        transedAddr.setArea(addr.getStreet());
        transedAddr.setAddr(addr.getNo());
        transedAddr.setExtno(addr.getAddNo());
        transedAddr.setCity(addr.getCity());
        transedAddr.setPlz(addr.getZipcode());
        transedAddr.setProvince(addr.getProvince());
        transedAddr.setCountry(addr.getCountry());
        transedAddr.setMobile(addr.getPhone());
        transedAddr.setEmail(addr.getEmail());
        transedAddr.setId(addr.getId());

        return transedAddr;
    }


    public static final  int TYPE_MSG=2;

    @BindView(R.id.addr_info)
    LinearLayout addrInfo;
    @BindView(R.id.me_root)
    ConstraintLayout meRoot;
    @BindView(R.id.top_tips)
    TextView topTips;
    @BindView(R.id.text_firstname)
    EditText textFirstname;
    @BindView(R.id.text_lastname)
    EditText textLastname;
    @BindView(R.id.text_other)
    EditText textOther;
    @BindView(R.id.text_street)
    EditText textStreet;
    @BindView(R.id.text_no)
    EditText textNo;
    @BindView(R.id.text_addno)
    EditText textAddno;
    @BindView(R.id.text_zipcode)
    EditText textZipcode;
    @BindView(R.id.text_province)
    EditText textProvince;
    @BindView(R.id.text_city)
    EditText textCity;
    @BindView(R.id.text_country)
    EditText textCountry;
    @BindView(R.id.text_phone)
    EditText textPhone;
    @BindView(R.id.text_email)
    EditText textEmail;
    @BindView(R.id.box_first_name)
    QMUILinearLayout boxFirstName;
    @BindView(R.id.box_last_name)
    QMUILinearLayout boxLastName;
    @BindView(R.id.box_country)
    QMUILinearLayout boxCountry;



    /**
     * Builds the red warning prefix, attaches watchers to eight text fields (not zipcode,
     * province, country or phone) and loads the country list before filling the form.
     */
    private void initData() {
        topTips.append(CommonUtil.formatColorString("*务必", Color.parseColor("#F01616")));
        topTips.append("确保收件人姓名与门铃/信箱上的姓名，完全一致。不可以用缩写，不可以缺漏。必须完全一致！！！");
        TextChangedListener.StringWatcher(textFirstname);
        TextChangedListener.StringWatcher(textLastname);
        TextChangedListener.StringWatcher(textOther);
        TextChangedListener.StringWatcher(textStreet);
        TextChangedListener.StringWatcher(textNo);
        TextChangedListener.StringWatcher(textCity);
        TextChangedListener.StringWatcher(textEmail);
        TextChangedListener.StringWatcher(textAddno);
        getCountryData();
        AddressDto addrDto=transder2Addr(addr);

        if (addrDto != null) {
            textFirstname.setText(addrDto.getFirstName());
            textLastname.setText(addrDto.getLastName());
            textOther.setText(addrDto.getOther());
            textStreet.setText(addrDto.getStreet());
            textNo.setText(addrDto.getNo());
            textZipcode.setText(addrDto.getZipcode());
            textCity.setText(addrDto.getCity());
            // Country must be set before province: the country text-change handler clears the
            // province, so swapping these two lines would wipe the stored province.
            textCountry.setText(addrDto.getCountry());
            textProvince.setText(addrDto.getProvince());
            textPhone.setText(addrDto.getPhone());
            textEmail.setText(addrDto.getEmail());
            textAddno.setText(addrDto.getAddNo());
        }
    }

    /**
     * Country list from the bundled asset, filled by getCountryData; showCountry and
     * getCountryProvince iterate it and need it to be non-null.
     */
    private   List<CountryBean> countrys;
    /**
     * Parses the "country.json" asset into CountryDataBean and keeps its data.country list; it
     * runs synchronously during initData.
     */
    public void getCountryData() {
        String jsonData = ReadAssetsFileUtil.getJson(getContext(), "country.json");
        CountryDataBean result = JSONObject.parseObject(jsonData, CountryDataBean.class);
        countrys = result.getData().country;
    }

    /**
     * Highlights the box around the focused field with a red border, elevation 8 and a white
     * background, and restores the normal border colour, no elevation and transparency on blur.
     * Every listed EditText must sit directly inside a QMUILinearLayout, or the cast fails.
     */
    @OnFocusChange({R.id.text_firstname, R.id.text_lastname, R.id.text_other,R.id.text_street,
            R.id.text_no,R.id.text_city,R.id.text_email,R.id.text_addno,R.id.text_phone,
            R.id.text_zipcode,R.id.text_province})
    public void foucus(View view, boolean hasFocus) {
        QMUILinearLayout parent = (QMUILinearLayout) view.getParent();
        if (hasFocus) {
            parent.setBorderColor(getResources().getColor(R.color.app_color_btn_red));
            parent.setElevation(8F);
            parent.setBackgroundColor(Color.WHITE);
        } else {
            parent.setBorderColor(getResources().getColor(R.color.color_addr_normal));
            parent.setElevation(0F);
            parent.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    /**
     * Offers every country name in list order; the chosen name is written into textCountry, which
     * in turn clears the province.
     */
    public void showCountry() {
        List<String> tmp = new ArrayList<>();
        for (CountryBean country : countrys) {
            tmp.add(country.getName());
        }
        showBottomItems("选择国家", tmp, textCountry);
    }
    /**
     * Needs a chosen country because the province choices come from that country's record. Its
     * province string is comma-separated, so "A,B,C" becomes a three-item sheet.
     */
    @OnClick({R.id.text_province, R.id.box_province})
    public void showProvince() {
        if(StringUtils.isEmpty(textCountry.getText().toString())){
            ToastUtil.show(getContext(),"请先选择国家");
        }else{
            String provinces = getCountryProvince(textCountry.getText().toString());
            showBottomItems("选择州/省", Arrays.asList(provinces.split(",")), textProvince);
        }
    }
    /**
     * Fires on every change to the country text, including the setText in initData, so a province
     * never stays paired with a different country.
     */
    @OnTextChanged({R.id.text_country})
    public void changeCountry() {
        textProvince.setText("");
    }
    /**
     * Runs in addition to the focus highlighter bound to the same field, validating the email
     * whenever the field loses focus.
     */
    @OnFocusChange({R.id.text_email})
    public void changeEmail(View view, boolean hasFocus) {
        if(!hasFocus){
            checkEmail();
        }
    }

    private boolean checkEmail(){
        if (!textEmail.getText().toString().trim().matches("^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")) {
            ToastUtil.show(getContext(), "请输入正确的email地址");
            return false;
        }
        return true;
    }

    /**
     * Matches by exact name; when no country matches, it falls back to the first country's
     * provinces, and with an empty list get(0) throws.
     */
    private String getCountryProvince(String contryName) {
        for (CountryBean country : countrys) {
            if (country.getName().equals(contryName)) {
                return country.getProvince();
            }
        }
        return countrys.get(0).getProvince();
    }

    /**
     * Asks for confirmation first; the confirm action sends only the id and, on success, closes
     * the page and asks the address list to refresh.
     */
    private  void delete() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle("提示")
                .setMessage("确定要删除该地址吗？")
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()));
        QMUIDialogAction.ActionListener listener=new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                // Dismisses before the request so the loading indicator replaces the dialog.
                dialog.dismiss();
                JSONObject data = new JSONObject();
                data.put("id",addr.getId());
                showLoading(getContext());
                HttpService.userInfoService.deleteUserAddr(data, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject result, String message) {
                        try {
                            hideLoading();
                            // The callback thread is not assumed to be the UI thread, so popping
                            // the back stack is posted to it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    popBackStack();
                                }
                            });
                            //刷新地址列表
                            EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_addrs",""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void Error(JSONObject errMessage) {
                        // A failed delete only hides the loading indicator, leaving the page open
                        // with no message.
                        hideLoading();
                    }
                });

            }
        };
        builder.addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0,"确定",0,listener)
                .create(R.style.QMUI_Dialog).show();
    }

    /**
     * Starts from the current addr mapped to the form model, so the id and any stored field are
     * carried into the request. Required fields are checked in form order and the first empty one
     * stops with its toast. For example, if street and city are both empty, only the street
     * message shows. Returns true once a request is sent, not when the server accepts it.
     */
    public boolean save() {
        AddressDto addrDto=transder2Addr(addr);
        if(addrDto==null){
            addrDto=new AddressDto();
        }
        if(!checkIsEmpty(textFirstname,"请输入名字")){
            return  false;
        }
        addrDto.setFirstName(textFirstname.getText().toString());
        if(!checkIsEmpty(textLastname,"请输入姓氏")){
            return  false;
        }
        addrDto.setLastName(textLastname.getText().toString());
        if(!checkIsEmpty(textStreet,"请输入街道信息")){
            return  false;
        }
        addrDto.setStreet(textStreet.getText().toString());
        if(!checkIsEmpty(textNo,"请输入门牌号")){
            return  false;
        }
        addrDto.setNo(textNo.getText().toString());
        if(!checkIsEmpty(textZipcode,"请输入邮编PLZ")){
            return  false;
        }
        addrDto.setZipcode(textZipcode.getText().toString());
        if(!checkIsEmpty(textCity,"请输入城市")){
            return  false;
        }
        addrDto.setCity(textCity.getText().toString());
        if(!checkIsEmpty(textProvince,"请选择州/省")){
            return  false;
        }
        addrDto.setProvince(textProvince.getText().toString());
        if(!checkIsEmpty(textCountry,"请选择国家")){
            return  false;
        }
        addrDto.setCountry(textCountry.getText().toString());
        if(!checkIsEmpty(textPhone,"请输入电话号码")){
            return  false;
        }
        addrDto.setPhone(textPhone.getText().toString());
        if(!checkIsEmpty(textEmail,"请输入邮箱地址")){
            return  false;
        }
        addrDto.setEmail(textEmail.getText().toString());
        if(!checkEmail()){
            return  false;
        }

        // House-number addition and extra line are optional and stored even when empty.
        addrDto.setAddNo(textAddno.getText().toString());
        addrDto.setOther(textOther.getText().toString());
        QMUIKeyboardHelper.hideKeyboard(mTopBar);

        // Converts back to the stored layout, which swaps the names again and restores the field
        // names the service expects.
        AddressDbDto dbDto=transder2DbAddr(addrDto);
        showLoading(getContext());
        // A null id marks a new address: it is sent to the save endpoint with id 0, while an
        // existing id goes to the update endpoint.
        if(dbDto.getId()==null){
            dbDto.setId(0);//为空时将id赋值为0
            JSONObject data = (JSONObject) JSONObject.toJSON(dbDto);
            HttpService.userInfoService.saveUserAddr(data, new DataServiceHandle() {
                @Override
                public void Success(JSONObject result, String message) {
                    try {
                        hideLoading();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popBackStack();
                            }
                        });
                        //刷新地址列表
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_addrs",""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject errMessage) {
                    // The fragment may already be detached when the error arrives, so the toast is
                    // shown only if an activity still exists.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> ToastUtil.show(activity,"保存失败！请检查地址信息是否填写正确！"));
                    }
                    hideLoading();
                }
            });
        }else{
            JSONObject data = (JSONObject) JSONObject.toJSON(dbDto);
            HttpService.userInfoService.updateUserAddr(data, new DataServiceHandle() {
                @Override
                public void Success(JSONObject result, String message) {
                    try {
                        hideLoading();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popBackStack();
                            }
                        });
                        //刷新地址列表
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_addrs",""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject errMessage) {
                    // Unlike the save path, a failed update only hides the loading indicator and
                    // shows no message.
                    hideLoading();
                }
            });
        }
        return  true;
    }


    /**
     * Returns true when the field has text, and shows the alert and returns false when it is
     * empty; whitespace-only text counts as filled.
     */
    private boolean checkIsEmpty(EditText editText,String alert){
        if(StringUtils.isEmpty(editText.getText().toString())){
            ToastUtil.show(getContext(), alert);
            return  false;
        }
        return  true;
    }

    /**
     * Shows a centered list with no cancel button, no drag, no check mark and no title flag,
     * writing the picked item into view.
     */
    private void showBottomItems(String title, List<String> datas, TextView view) {
        showSimpleBottomSheetList(true, false, false, title, datas.size(), false, false, datas, view);
    }

    private void showSimpleBottomSheetList(boolean gravityCenter, boolean addCancelBtn, boolean addTitle, CharSequence title, int orientation, boolean closeable, boolean linearCheck, List<String> data, TextView view) {
        final QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        builder
                .setGravityCenter(gravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle(title)
                .setAddCancelBtn(addCancelBtn)
                .setAllowDrag(closeable)
                .setNeedRightMark(linearCheck)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        // Each item is added by its text alone, so the tag received here is that
                        // text and becomes the field's new value.
                        view.setText(tag);
                    }
                });
        if (linearCheck) {
            builder.setCheckedIndex(40);
        }
        for (String item : data) {
            builder.addItem(item);
        }
        builder.build().show();
    }

    /**
     * The bottom action button starts the save; its result is ignored because save() reports
     * problems through toasts.
     */
    @OnClick(R.id.aciont_btn)
    public void addAddr() {
        save();
    }
}
