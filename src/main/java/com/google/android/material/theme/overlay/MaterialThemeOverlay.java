/*
 * Builds the Context a view should inflate and style itself with, from the view's XML attributes.
 * wrap first reads materialThemeOverlay, also resolving it through the given default style
 * attribute and resource. If that yields a theme and the context is not already a
 * ContextThemeWrapper on that theme, it wraps the context in one. It then reapplies the view's own
 * android:theme, or app theme, on top with force. In every other case the incoming context is
 * returned unchanged.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.prinovex.prinovex.R;

public class MaterialThemeOverlay {

    private static final int[] ANDROID_THEME_OVERLAY_ATTRS = new int[] {
            android.R.attr.theme,
            R.attr.theme
    };

    private static final int[] MATERIAL_THEME_OVERLAY_ATTR = new int[] {R.attr.materialThemeOverlay};
    /**
     * Resolves the XML attributes against the theme only, with no default style, and returns 0
     * when neither attribute resolves to a resource.
     */
    private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
        int themeId = array.getResourceId(0, 0);
        int overlayThemeId = array.getResourceId(1, 0);
        // The TypedArray must be recycled before returning, so both ids are read into locals
        // first.
        array.recycle();
        // If android:theme is not set, fall back to the value of the second attribute.
        return themeId == 0 ? overlayThemeId : themeId;
    }

    /**
     * Unlike the method above, the default style attribute and resource take part here, so a style
     * can supply the overlay without the XML setting it.
     */
    private static int obtainMaterialThemeOverlayId(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      TypedArray array = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
      int themeResId = array.getResourceId(0, 0);
      array.recycle();
      return themeResId;
    }

    public static Context wrap(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      // First check if we have a material overlay theme
        int themeId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
        // Without this check, a nested view whose context already carries the same overlay would
        // get a second, redundant wrapper.
        boolean isAlreadyWrapped = context instanceof ContextThemeWrapper &&
                ((ContextThemeWrapper) context).getThemeResId() == themeId;
        boolean shouldWrap = themeId != 0 && !isAlreadyWrapped;
        if (shouldWrap) {
            // Wrap with the overlay, then apply the view's own theme on top of it
            Context c = new ContextThemeWrapper(context, themeId);
            // Read from the original context and attrs rather than c, so the view's own theme
            // attribute is found as written in XML.
            themeId = obtainAndroidThemeOverlayId(context, attrs);
            if (themeId != 0) {
                // Passing true forces the view's theme to override any values the overlay set for
                // the same attributes, so the view's theme has the final say.
                c.getTheme().applyStyle(themeId, true);
            }
            return c;
        } else {
            return context;
        }
    }
}
