/* Stand-in for the XPopup library's centred popup (see BasePopupView). */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

public class CenterPopupView extends BasePopupView {
    private boolean created;

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    public BasePopupView show() {
        if (!created) {
            created = true;
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            int width = getMaxWidth() > 0 ? getMaxWidth() : LayoutParams.WRAP_CONTENT;
            addView(content, new LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            onCreate();
        }
        // Adds the popup at once, with no show animation, unlike XPopup, which animates a centred
        // popup in by default.
        return super.show();
    }

    protected void onCreate() {
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return 0;
    }
}
