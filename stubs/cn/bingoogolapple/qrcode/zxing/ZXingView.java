/*
 * STAND-IN for BGA QRCode's ZXing scanner, which is not served here: the QRCodeView the app's
 * layout places (see QRCodeView: no camera; a test can hand it a text).
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
