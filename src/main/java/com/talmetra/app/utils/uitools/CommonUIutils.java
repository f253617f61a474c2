/*
 * Small static UI helpers: converting a drawable to a bitmap, copying text to the clipboard with a
 * toast, looking up image resources by name, checking that input fields are filled, and placing
 * the caret.
 */
package com.talmetra.app.utils.uitools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

/**
 * 界面相关的小工具
 */
public class CommonUIutils {

    /**
     * Bitmap of a drawable: a BitmapDrawable's own bitmap, otherwise the drawable drawn at its
     * intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // This returns the drawable's own bitmap, not a copy, so recycling it also affects the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size, such as colour drawables, report -1, so each side is raised to
        // at least 1 px.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the caller's drawable permanently, not just for this draw.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 复制到剪贴板，提示 "已复制"
     */
    public static void copyToClipboard(Context context, String text) {
        copyToClipboard(context, text, "已复制");
    }

    /**
     * 复制到剪贴板并提示 toast
     */
    public static void copyToClipboard(Context context, String text, String toast) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the plain text is stored.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtil.show(context, toast);
    }

    /**
     * Id of the image resource with this name (mipmap first, then drawable), 0 when there is none.
     */
    public static int getResourceId(Context context, String name) {
        // getIdentifier returns 0 when no resource matches, which is what triggers the drawable
        // lookup and is returned when both lookups fail.
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        return id;
    }

    /**
     * True when every field holds non-blank text (the button they guard may be enabled).
     */
    public static boolean isButtonVisible(EditText... editTexts) {
        for (EditText editText : editTexts) {
            // Text made only of whitespace counts as empty. With no fields passed, the loop does
            // not run and the result is true.
            if (editText.getText().toString().trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts the caret at pos, clamped to the text length.
     */
    public static void setFocus(EditText editText, int pos) {
        int length = editText.getText().length();
        // Example: pos 10 in a 4-character text gives 4, and pos -2 gives 0, so setSelection never
        // receives an index outside the text.
        editText.setSelection(Math.max(0, Math.min(pos, length)));
    }
}
