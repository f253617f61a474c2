/*
 * Shows a shipping-address edit form in a fragment, checks it and saves it as JSON in local
 * storage. onCreateView binds the views, adds the top bar with back and save actions, and fills
 * the form from any previously saved address. Country and province come from bottom-sheet pickers
 * backed by the bundled country.json list, and changing the country clears the province. Saving
 * checks the required fields in a fixed order, stops at the first failure with a toast, and on
 * success stores the record, closes the page and posts a sticky refresh event.
 */
package com.talmetra.app.ui.mall;

import android.content.res.ColorStateList;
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
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.components.TextChangedListener;
import com.talmetra.app.ui.mall.bean.CountryBean;
import com.talmetra.app.ui.mall.bean.CountryDataBean;
import com.talmetra.app.ui.third.citySelect.util.ReadAssetsFileUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallOrderAddressFragment_bak extends BaseFragment {

	@BindView(R.id.topbar) QMUITopBarLayout mTopBar;

	@BindView(R.id.text_country) EditText textCountry;

	@BindView(R.id.text_firstname) EditText textFirstname;

	@BindView(R.id.text_lastname) EditText textLastname;

	@BindView(R.id.text_other) EditText textOther;

	@BindView(R.id.text_street) EditText textStreet;

	@BindView(R.id.text_no) EditText textNo;

	@BindView(R.id.text_addno) EditText textAddno;
	@BindView(R.id.text_zipcode) EditText textZipcode;

	@BindView(R.id.text_city) EditText textCity;

	@BindView(R.id.text_province) EditText textProvince;
	@BindView(R.id.text_phone) EditText textPhone;
	@BindView(R.id.text_email) EditText textEmail;
	@BindView(R.id.addr_info) LinearLayout addrInfo;
	@BindView(R.id.me_root) ConstraintLayout meRoot;

	public static final int TYPE_MSG = 2;
	/**
	 * Filled from the sticky event in onEvent by parsing the JSON under the "addr" key.
	 */
	private AddressDbDto addr;
	/**
	 * Loaded in initData by getCountryData. It must be set before showCountry or
	 * getCountryProvince run, because both loop over it.
	 */
	private List<CountryBean> countrys;

	@Override
	protected View onCreateView() {
		final 	View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_order_address_bak, null);
		setStatusBarColor(getActivity());
		// Binding has to happen before initTopbar and initData, since both use the bound views.
		ButterKnife.bind(this, root);
		initTopbar();
		initData();
		return root;
	}



	private void initTopbar(){
		mTopBar.setTitle("编辑收货地址");
		mTopBar.addLeftBackImageButton().setOnClickListener(view1 -> popBackStack());
		// The right-hand text button runs save; the return value of save is not used here.
		mTopBar.addRightTextButton("保存", QMUIViewHelper.generateViewId()).setOnClickListener(view1 -> {
			save();
		});
	}


	@Subscribe(sticky = true) public void onEvent(EventBusMsg msg) {
		// Reacts only to the "ebus_get_addr_info" key with a non-null payload, which is cast to
		// JSONObject.
		if (msg.getKey().equals("ebus_get_addr_info") && msg.getMsg() != null) {
			addr = JSONObject.parseObject(((JSONObject) msg.getMsg()).getString("addr"), AddressDbDto.class);
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);


	}

	private void initData() {
		// Free-text fields get a StringWatcher. Zipcode, province, phone and country are not given
		// one.
		TextChangedListener.StringWatcher(textFirstname);
		TextChangedListener.StringWatcher(textLastname);
		TextChangedListener.StringWatcher(textOther);
		TextChangedListener.StringWatcher(textStreet);
		TextChangedListener.StringWatcher(textNo);
		TextChangedListener.StringWatcher(textCity);
		TextChangedListener.StringWatcher(textEmail);
		TextChangedListener.StringWatcher(textAddno);
		getCountryData();
		// Reads the same "storage_mall_address" key that save writes. An empty string means
		// nothing has been saved yet, and the form stays blank.
		String storageJson = (String) SPStorageUtils.get(getContext(), "storage_mall_address", "");
		if (StringUtils.isNotEmpty(storageJson)) {
			AddressDto storage = JSONObject.parseObject(storageJson, AddressDto.class);
			textFirstname.setText(storage.getFirstName());
			textLastname.setText(storage.getLastName());
			textOther.setText(storage.getOther());
			textStreet.setText(storage.getStreet());
			textNo.setText(storage.getNo());
			textZipcode.setText(storage.getZipcode());
			textCity.setText(storage.getCity());
			textProvince.setText(storage.getProvince());
			textPhone.setText(storage.getPhone());
			textEmail.setText(storage.getEmail());
			// Country is not part of the stored record, so it is never restored here; province
			// text is restored directly.
			textAddno.setText(storage.getAddNo());

		}

	}

	public void getCountryData() {
		// Parses assets/country.json into a list of countries, each with a name and a
		// comma-separated province string.
		CountryDataBean dataBean = JSONObject
				.parseObject(ReadAssetsFileUtil.getJson(getContext(), "country.json"), CountryDataBean.class);
		countrys = dataBean.getData().country;
	}

	@OnFocusChange({ R.id.text_firstname, R.id.text_lastname, R.id.text_other, R.id.text_street, R.id.text_no,
			R.id.text_addno, R.id.text_zipcode, R.id.text_city, R.id.text_province, R.id.text_phone, R.id.text_email })
	public void foucus(View view, boolean hasFocus) {
		// The focused view's parent must be a QMUIRoundLinearLayout; any other parent type throws
		// ClassCastException. A fresh drawable is built on each call, with a 1dp square border
		// that is red with elevation 5 on focus and the normal colour with elevation 0 on blur.
		QMUIRoundLinearLayout parentLL = (QMUIRoundLinearLayout) view.getParent();
		QMUIRoundButtonDrawable drawable = new QMUIRoundButtonDrawable();
		if (hasFocus) {
			ColorStateList strokeColorStateList = ColorStateList.valueOf(getResources().getColor(R.color.app_color_btn_red));

			drawable.setStrokeData(QMUIDisplayHelper.dpToPx(1), strokeColorStateList);
			drawable.setIsRadiusAdjustBounds(false);
			drawable.setCornerRadius(0);
			parentLL.setBackground(drawable);
			parentLL.setElevation(5);
		} else {
			ColorStateList strokeColorStateList = ColorStateList
					.valueOf(getResources().getColor(R.color.color_addr_normal));

			drawable.setStrokeData(QMUIDisplayHelper.dpToPx(1), strokeColorStateList);
			drawable.setIsRadiusAdjustBounds(false);
			drawable.setCornerRadius(0);
			parentLL.setBackground(drawable);
			parentLL.setElevation(0);
		}
	}

	@OnClick({ R.id.text_country, R.id.btn_country }) public void showCountry() {
		// Country names are listed in file order; picking one writes the name into textCountry,
		// which triggers changeCountry.
		List<String> contrysStr = new ArrayList<>();
		for (CountryBean countryBean : countrys) {
			contrysStr.add(countryBean.getName());
		}
		showBottomItems("选择国家", contrysStr, textCountry);
	}

	@OnClick({ R.id.text_province, R.id.btn_province }) public void showProvince() {
		// Without a country, a toast asks the user to pick one first. Otherwise the matched
		// province string is split on commas, so "A,B,C" gives three items.
		if (StringUtils.isEmpty(textCountry.getText().toString())) {
			ToastUtil.show(getContext(), "请先选择国家");
		} else {
			showBottomItems("选择州/省", Arrays.asList(getCountryProvince(textCountry.getText().toString()).split(",")),
					textProvince);
		}
	}

	/**
	 * Clears the province whenever the country text changes, so a province from the previous
	 * country cannot stay selected.
	 */
	@OnTextChanged(R.id.text_country) public void changeCountry() {
		textProvince.setText("");
	}

	@OnFocusChange(R.id.text_email) public void changeEmail(View view, boolean hasFocus) {
		if (!hasFocus) {
			checkEmail();
		}
	}

	private boolean checkEmail() {
		String regex = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

		if (!textEmail.getText().toString().trim().matches(regex)) {
			ToastUtil.show(getContext(), "请输入正确的email地址");
			return false;
		}
		return true;
	}

	private String getCountryProvince(String country) {
		// Returns the first country whose name matches exactly. If none matches, the first
		// country's provinces are used; an empty list makes get(0) throw.
		for (CountryBean temp : countrys) {
			if (temp.getName().equals(country)) {
				return temp.getProvince();
			}
		}
		return countrys.get(0).getProvince();
	}

	public boolean save() {
		AddressDto addressDto = new AddressDto();

		// Each required field is checked in form order, and the first empty one shows its toast
		// and returns false. Because of this, only one message appears at a time.
		if (!checkIsEmpty(textFirstname, "请输入名字")) {
			return false;
		}
		addressDto.setFirstName(textFirstname.getText().toString());

		if (!checkIsEmpty(textLastname, "请输入姓氏")) {
			return false;
		}
		addressDto.setLastName(textLastname.getText().toString());

		if (!checkIsEmpty(textStreet, "请输入街道信息")) {
			return false;
		}
		addressDto.setStreet(textStreet.getText().toString());

		if (!checkIsEmpty(textNo, "请输入门牌号")) {
			return false;
		}
		addressDto.setNo(textNo.getText().toString());

		if (!checkIsEmpty(textZipcode, "请输入邮编PLZ")) {
			return false;
		}
		addressDto.setZipcode(textZipcode.getText().toString());

		if (!checkIsEmpty(textCity, "请输入城市")) {
			return false;
		}
		addressDto.setCity(textCity.getText().toString());

		if (!checkIsEmpty(textProvince, "请选择州/省")) {
			return false;
		}
		addressDto.setProvince(textProvince.getText().toString());

		if (!checkIsEmpty(textPhone, "请输入电话号码")) {
			return false;
		}
		addressDto.setPhone(textPhone.getText().toString());

		if (!checkIsEmpty(textEmail, "请输入邮箱地址")) {
			return false;
		}
		addressDto.setEmail(textEmail.getText().toString());

		// The email format is checked only after the email has passed the non-empty check.
		if (!checkEmail()) {
			return false;
		}

		// The extra house-number and other fields are optional and are saved as typed, empty or
		// not.
		addressDto.setAddNo(textAddno.getText().toString());
		addressDto.setOther(textOther.getText().toString());
		// The record is stored before the page is closed, so a listener reacting to the sticky
		// refresh event can read the new address.
		SPStorageUtils.put(getContext(), "storage_mall_address", JSONObject.toJSONString(addressDto));
		QMUIKeyboardHelper.hideKeyboard(mTopBar);
		popBackStack();
		EventBus.getDefault()
				.postSticky(new EventBusMsg("ebus_refresh_order_addr", ""));
		return true;
	}

	private boolean checkIsEmpty(EditText editText, String tips) {
		if (StringUtils.isEmpty(editText.getText().toString())) {
			ToastUtil.show(getContext(), tips);
			return false;
		}
		return true;
	}

	private void showBottomItems(String title, List<String> list, TextView tv) {
		// Passes list.size() as checkedIndex, centred items, no cancel button, no dragging and no
		// right mark.
		showSimpleBottomSheetList(true, false, false, title, list.size(), false, false, list, tv);
	}

	private void showSimpleBottomSheetList(boolean gridMode, boolean cancelable, boolean skinMode, CharSequence title,
			int checkedIndex, boolean lightTextMode, boolean itemGreenMode, List<String> list, TextView tv) {
		QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
		builder.setGravityCenter(gridMode).setSkinManager(QMUISkinManager.defaultInstance(getContext()))
				.setTitle(title).setAddCancelBtn(cancelable).setAllowDrag(lightTextMode)
				.setNeedRightMark(itemGreenMode)
				// 点击列表项的回调
				.setOnSheetItemClickListener(
						(dialog, itemView, position, tag) -> {
							dialog.dismiss();
							// The clicked item's tag, the item text added below, is written into
							// the target field before the sheet closes.
							tv.setText(tag);
						});
		if (itemGreenMode) {
			// The checked index is set only when the right-mark mode is on, which showBottomItems
			// never passes.
			builder.setCheckedIndex(40);
		}
		for (String item : list) {
			builder.addItem(item);
		}
		builder.build().show();
	}

}
