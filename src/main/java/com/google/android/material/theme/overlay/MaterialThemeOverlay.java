package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ui.context.wrap.ThemedContext;

import ui.theme.res.attr.ThemeAttr;

public class MaterialThemeOverlay {

    private static final int[] a = new int[] {
            android.R.attr.theme,
            ThemeAttr.theme
    };

    private static final int[] b_3 = new int[] {ThemeAttr.themeOverlay};
    private static int a(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, a);
        int themeId = array.getResourceId(0, 0);
        int overlayThemeId = array.getResourceId(1, 0);
        array.recycle();
        // If android:theme is not set, fall back to the value of the second attribute.
        return themeId == 0 ? overlayThemeId : themeId;
    }

    private static int b(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      TypedArray a = context.obtainStyledAttributes(attrs, b_3, defStyleAttr, defStyleRes);
      int themeResId = a.getResourceId(0, 0);
      a.recycle();
      return themeResId;
    }

    public static Context c(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      // First check if we have a material overlay theme
        int themeId = b(context, attrs, defStyleAttr, defStyleRes);
        boolean isAlreadyWrapped = context instanceof ThemedContext &&
                ((ThemedContext) context).getThemeResId() == themeId;
        boolean shouldWrap = themeId != 0 && !isAlreadyWrapped;
        if (shouldWrap) {
            // Wrap with the overlay, then apply the view's own theme on top of it
            Context c = new ThemedContext(context, themeId);
            themeId = a(context, attrs);
            if (themeId != 0) {
                c.getTheme().applyStyle(themeId, true);
            }
            return c;
        } else {
            return context;
        }
    }
}
