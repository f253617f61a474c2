/*
 * Opens navigation in an installed map app by building that app's deep-link URI and starting a
 * VIEW intent pinned to its package. showSimpleBottomSheetList lists only the apps whose data
 * directory exists. Tapping an item parses the string coordinates and calls the matching open
 * method with no start point. isInstallByread judges installation by checking whether
 * /data/data/<package> exists.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.io.File;

public class MapUtil {

    private static final String PN_GAODE_MAP = "com.autonavi.minimap";
    private static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String PN_GOOGLE_MAP = "com.google.android.apps.maps";


    //百度导航
    public static void openBaiDuNavi(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        StringBuffer stringBuffer = new StringBuffer()
                .append("baidumap://map/direction?mode=driving&");
        // A start latitude of exactly 0.0 leaves the origin out of the link, which is how the
        // calls from the sheet omit it.
        if (slat != 0.0) {
            stringBuffer.append("origin=latlng:").append(slat).append(",").append(slon)
                    .append("|name:").append(sname);
        }
        stringBuffer.append("&destination=latlng:").append(dlat).append(",").append(dlon)
                .append("|name:").append(dname);
        Intent intent = new Intent("android.intent.action.VIEW");
        // Because the intent is pinned to a package, startActivity throws
        // ActivityNotFoundException when that app is absent; this method does not check for the
        // app first.
        intent.setPackage(PN_BAIDU_MAP);
        intent.setData(Uri.parse(stringBuffer.toString()));
        context.startActivity(intent);
    }

    //高德导航
    public static void openGaoDeNavi(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        StringBuffer stringBuffer = new StringBuffer()
                .append("amapuri://route/plan?sourceApplication=maxuslife");
        // Follows the same 0.0 rule as openBaiDuNavi. With no start, destination 31.2,121.5 named
        // X adds &dlat=31.2&dlon=121.5&dname=X&dev=0&t=0 after the fixed prefix.
        if (slat != 0.0) {
            stringBuffer.append("&sname=").append(sname).append("&slat=").append(slat).append("&slon=").append(slon);
        }

        stringBuffer.append("&dlat=").append(dlat).append("&dlon=").append(dlon)
        .append("&dname=").append(dname).append("&dev=0").append("&t=0");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage(PN_GAODE_MAP);
        intent.setData(Uri.parse(stringBuffer.toString()));
        context.startActivity(intent);
    }

    //谷歌导航
    public static void openGoogleNavi(Context context,double slat, double slon, String sname, double dlat, double dlon, String dname) {
        // Only the destination coordinates go into the google.navigation URI, and nothing is
        // launched when the install check fails.
        if (isInstallByread(PN_GOOGLE_MAP)){
            Uri mUri = Uri.parse("google.navigation:q="+dlat+","+dlon);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            mIntent.setPackage("com.google.android.apps.maps");
            context.startActivity(mIntent);
        }
    }


    /**
     * 选择导航
     *
     * @param context
     */
    public static void showSimpleBottomSheetList(final Context context, final String location, final String lng, final String lat) {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(context);
        builder.setGravityCenter(true)
                .setSkinManager(QMUISkinManager.defaultInstance(context))
                .setTitle("")
                .setAddCancelBtn(true)
                .setAllowDrag(false)
                .setNeedRightMark(false)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        if (tag.equals("百度导航")){
                            openBaiDuNavi(context,0.0,0.0,"",Double.parseDouble(lat),Double.parseDouble(lng),location);
                        }else if (tag.equals("高德导航")){
                            openGaoDeNavi(context,0.0,0.0,"",Double.parseDouble(lat),Double.parseDouble(lng),location);
                        }else if (tag.equals("谷歌导航")){
                            openGoogleNavi(context,0.0,0.0,"",Double.parseDouble(lat),Double.parseDouble(lng),location);
                        }
                    }
                });

        // Items are added in openBaiDuNavi, openGaoDeNavi, openGoogleNavi order, and only for apps
        // that pass isInstallByread.
        if (isInstallByread(PN_BAIDU_MAP)){
            builder.addItem("百度导航");
        }
        if (isInstallByread(PN_GAODE_MAP)){
            builder.addItem("高德导航");
        }
        if (isInstallByread(PN_GOOGLE_MAP)){
            builder.addItem("谷歌导航");
        }
        builder.build().show();
    }

    private static boolean isInstallByread(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }


}
