/*
 * Picks a random color string for a tree item from one of two comma-separated string resources,
 * choosing the list by item number and avoiding the item's current color.
 */
package com.talmetra.app.ui.home.tree;

import android.content.Context;

import com.talmetra.app.R;

import java.util.Random;

public class TreeColors {
    public static String[] xmmcolorArr; //小秘密颜色数组
    public static String[] xywcolorArr; //小愿望颜色数组
    public static void initColors(Context context) {
        // Each array is loaded only while null, so later calls reuse it even when passed another
        // Context.
        if (xmmcolorArr == null) {
            xmmcolorArr = context.getResources().getString(R.string.tree_secret_colors).split(",");
        }
        if (xywcolorArr == null) {
            xywcolorArr = context.getResources().getString(R.string.tree_desire_colors).split(",");
        }
    }

    public static String getRandomColor(Context context, String cno, String currentColor) {
        initColors(context);
        // 该编号使用小秘密颜色，其余使用小愿望颜色
        String[] arr = cno.equals("10000911") ? xmmcolorArr : xywcolorArr;
        int index = new Random().nextInt(arr.length);
        String rc = arr[index];
        // A match with currentColor recurses for a fresh pick.
        if (rc.equals(currentColor)) {
            // 重新随机
            rc = getRandomColor(context, cno, currentColor);
        }
        return rc;
    }
}
