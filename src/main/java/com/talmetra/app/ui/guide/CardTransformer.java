/*
 * Tilts pages like cards hinged at their bottom centre: a page at position 0.5 turns 15 degrees,
 * and pages one full width or more away are set upright again.
 */
package com.talmetra.app.ui.guide;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CardTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= -1.0F || position >= 1.0F) {
            page.setRotation(0);
        } else {
            page.setRotation(position * 30.0F);
            page.setPivotX(page.getWidth() * 0.5F);
            page.setPivotY(page.getHeight() * 1f);
        }
    }
}
