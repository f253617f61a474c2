/*
 * Binds the views of MallOrderFragment inside a given root and wires its click handlers; unbind
 * reverses all of it. The constructor assigns the address, product list, remark, stock, total,
 * submit and delivery service views by id. It attaches debouncing listeners to nine views. Four of
 * them call showAddr; the others call addRemark, lackStorage, showAll, go2Pay and back. Each
 * clicked view is also stored in a View field of this class, so unbind can detach exactly the
 * listeners the constructor set. After unbind the target is null, and any further unbind throws
 * IllegalStateException.
 */
package com.talmetra.app.ui.mall;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

public class MallOrderFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as already released.
     */
    private MallOrderFragment target;

    private View view2131297160;
    private View view2131297158;
    private View view2131297162;
    private View view2131297159;
    private View view2131297173;
    private View view2131296926;
    private View view2131297250;
    private View view2131297180;
    private View view2131296399;

    public MallOrderFragment_ViewBinding(final MallOrderFragment target, View source) {
        this.target = target;

        View view;
        // Clickable views are found first with findRequiredView and then cast with castView. The
        // untyped View is kept for the listener and the cast result goes into the field.
        view = Utils.findRequiredView(source, R.id.order_create_addr_btn, "field 'orderCreateAddrBtn' and method 'showAddr'");
        target.orderCreateAddrBtn = Utils.castView(view, R.id.order_create_addr_btn, "field 'orderCreateAddrBtn'", QMUIRoundButton.class);
        view2131297160 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showAddr();
            }
        });
        // Plain display views only get assigned to fields, with no listener; a missing id or a
        // wrong type throws when binding.
        target.addrStreet = Utils.findRequiredViewAsType(source, R.id.addr_street, "field 'addrStreet'", TextView.class);
        target.addrDoor = Utils.findRequiredViewAsType(source, R.id.addr_door, "field 'addrDoor'", TextView.class);
        target.addrCityZipcode = Utils.findRequiredViewAsType(source, R.id.addr_city_zipcode, "field 'addrCityZipcode'", TextView.class);
        target.addrProvice = Utils.findRequiredViewAsType(source, R.id.addr_provice, "field 'addrProvice'", TextView.class);
        target.addrEmail = Utils.findRequiredViewAsType(source, R.id.addr_email, "field 'addrEmail'", TextView.class);
        target.addrName = Utils.findRequiredViewAsType(source, R.id.addr_name, "field 'addrName'", TextView.class);
        // This is the second of four views that all call showAddr, so changing the address
        // behaviour only needs a change to showAddr, not to each view.
        view = Utils.findRequiredView(source, R.id.order_addr, "field 'orderAddr' and method 'showAddr'");
        target.orderAddr = Utils.castView(view, R.id.order_addr, "field 'orderAddr'", LinearLayout.class);
        view2131297158 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showAddr();
            }
        });
        // Third view routed to showAddr.
        view = Utils.findRequiredView(source, R.id.order_modify_addr, "field 'orderModifyAddr' and method 'showAddr'");
        target.orderModifyAddr = Utils.castView(view, R.id.order_modify_addr, "field 'orderModifyAddr'", ImageView.class);
        view2131297162 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showAddr();
            }
        });
        // Fourth view routed to showAddr; together these four views make the whole address area
        // respond to a tap.
        view = Utils.findRequiredView(source, R.id.order_addr_div, "field 'orderAddrDiv' and method 'showAddr'");
        target.orderAddrDiv = Utils.castView(view, R.id.order_addr_div, "field 'orderAddrDiv'", ConstraintLayout.class);
        view2131297159 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showAddr();
            }
        });
        target.orderStoreName = Utils.findRequiredViewAsType(source, R.id.order_store_name, "field 'orderStoreName'", TextView.class);
        target.orderProductList = Utils.findRequiredViewAsType(source, R.id.order_product_list, "field 'orderProductList'", RecyclerView.class);
        // The remark row is both a field and the click target for addRemark.
        view = Utils.findRequiredView(source, R.id.order_remark, "field 'orderRemark' and method 'addRemark'");
        target.orderRemark = Utils.castView(view, R.id.order_remark, "field 'orderRemark'", LinearLayout.class);
        view2131297173 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addRemark();
            }
        });
        target.orderDetail = Utils.findRequiredViewAsType(source, R.id.order_detail, "field 'orderDetail'", CardView.class);
        // orderSubmitBtn is bound without a click handler here; the submit tap is wired on
        // order_submit_div further down, which calls go2Pay.
        target.orderSubmitBtn = Utils.findRequiredViewAsType(source, R.id.order_submit_btn, "field 'orderSubmitBtn'", TextView.class);
        target.orderPriceGroup = Utils.findRequiredViewAsType(source, R.id.order_price_group, "field 'orderPriceGroup'", LinearLayout.class);
        target.orderRemarkImage = Utils.findRequiredViewAsType(source, R.id.order_remark_image, "field 'orderRemarkImage'", ImageView.class);
        target.orderRemarkText = Utils.findRequiredViewAsType(source, R.id.order_remark_text, "field 'orderRemarkText'", TextView.class);
        target.lackStorageText = Utils.findRequiredViewAsType(source, R.id.lack_storage_text, "field 'lackStorageText'", TextView.class);
        // The field and the handler share the name lackStorage; the listener calls the method, and
        // the LinearLayout is stored in the field.
        view = Utils.findRequiredView(source, R.id.lack_storage, "field 'lackStorage' and method 'lackStorage'");
        target.lackStorage = Utils.castView(view, R.id.lack_storage, "field 'lackStorage'", LinearLayout.class);
        view2131296926 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.lackStorage();
            }
        });
        target.productTotal = Utils.findRequiredViewAsType(source, R.id.product_total, "field 'productTotal'", TextView.class);
        // Tapping the total row calls showAll; the productTotal text view bound just above has no
        // handler of its own.
        view = Utils.findRequiredView(source, R.id.product_total_div, "field 'productTotalDiv' and method 'showAll'");
        target.productTotalDiv = Utils.castView(view, R.id.product_total_div, "field 'productTotalDiv'", LinearLayout.class);
        view2131297250 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showAll();
            }
        });
        // The submit container is the view that starts go2Pay.
        view = Utils.findRequiredView(source, R.id.order_submit_div, "field 'orderSubmitDiv' and method 'go2Pay'");
        target.orderSubmitDiv = Utils.castView(view, R.id.order_submit_div, "field 'orderSubmitDiv'", FrameLayout.class);
        view2131297180 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.go2Pay();
            }
        });
        target.expressService = Utils.findRequiredViewAsType(source, R.id.express_service, "field 'expressService'", LinearLayout.class);
        target.expressServiceLayout = Utils.findRequiredViewAsType(source, R.id.express_service_layout, "field 'expressServiceLayout'", QMUIRoundLinearLayout.class);
        // btn_back has no field in the target, only a handler, so unbind has no field to clear for
        // it, only the stored view's listener.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'back'");
        view2131296399 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        MallOrderFragment target = this.target;
        // A second unbind throws here before anything on the target is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every field the constructor assigned, so the target drops its references to the
        // old view tree.
        target.orderCreateAddrBtn = null;
        target.addrStreet = null;
        target.addrDoor = null;
        target.addrCityZipcode = null;
        target.addrProvice = null;
        target.addrEmail = null;
        target.addrName = null;
        target.orderAddr = null;
        target.orderModifyAddr = null;
        target.orderAddrDiv = null;
        target.orderStoreName = null;
        target.orderProductList = null;
        target.orderRemark = null;
        target.orderDetail = null;
        target.orderSubmitBtn = null;
        target.orderPriceGroup = null;
        target.orderRemarkImage = null;
        target.orderRemarkText = null;
        target.lackStorageText = null;
        target.lackStorage = null;
        target.productTotal = null;
        target.productTotalDiv = null;
        target.orderSubmitDiv = null;
        target.expressService = null;
        target.expressServiceLayout = null;

        // Detaches the nine listeners in the same set the constructor attached. A new clickable
        // view needs its own stored View field and a matching removal here.
        view2131297160.setOnClickListener(null);
        view2131297160 = null;
        view2131297158.setOnClickListener(null);
        view2131297158 = null;
        view2131297162.setOnClickListener(null);
        view2131297162 = null;
        view2131297159.setOnClickListener(null);
        view2131297159 = null;
        view2131297173.setOnClickListener(null);
        view2131297173 = null;
        view2131296926.setOnClickListener(null);
        view2131296926 = null;
        view2131297250.setOnClickListener(null);
        view2131297250 = null;
        view2131297180.setOnClickListener(null);
        view2131297180 = null;
        view2131296399.setOnClickListener(null);
        view2131296399 = null;
    }
}
