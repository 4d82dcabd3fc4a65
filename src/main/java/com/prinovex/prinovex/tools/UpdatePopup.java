/*
 * A centered popup for an update prompt. It shows an HTML detail text, a title, a numbered list of
 * content lines, and up to two bottom buttons, all taken from NetVO.UpdateInfo. Setters may run
 * before or after the view is built: each one stores its value in a field and also applies it to
 * the view if that view already exists. onCreate then replays the stored fields onto the views it
 * has just found. Three click listeners are shared across several views, and each bottom button's
 * type decides which listener it receives.
 */
package com.prinovex.prinovex.tools;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.prinovex.prinovex.HopeApplication;
import com.prinovex.prinovex.R;
import com.prinovex.prinovex.pojo.vo.NetVO;

import java.util.List;

public class UpdatePopup extends CenterPopupView {
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;
    private String detailContent;
    private View.OnClickListener officialListener;
    private boolean showCancel;
    private TextView btnConfirm, btnCancel, bottomLeftView, bottomRightView, scrollTitleView, scrollContentView, detailView, imgConfirm, imgOfficial;
    private NetVO.UpdateInfo updateInfo;

    public UpdatePopup(Context context) {
        super(context);
    }

    /**
     * Width in pixels of the display, taken from the given context's resources.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(float dp) {
        // Uses the system display density and rounds to the nearest pixel by adding 0.5 before
        // truncating. For example, 20dp at density 2.75 gives 55.5, which becomes 55.
        return (int) ((dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        this.scrollTitleView = findViewById(R.id.tv_scroll_title);
        this.scrollContentView = findViewById(R.id.tv_scroll_content);
        this.bottomLeftView = findViewById(R.id.tv_bottom_left);
        this.bottomRightView = findViewById(R.id.tv_bottom_right);
        this.imgOfficial = findViewById(R.id.tv_oficial_image);
        this.imgConfirm = findViewById(R.id.tv_confirm_image);
        this.detailView = findViewById(R.id.tv_detail);
        this.btnConfirm = findViewById(R.id.tv_confirm);
        this.btnCancel = findViewById(R.id.tv_cancel);
        // Any exception while wiring the views is only logged. A failure partway through leaves
        // the later steps, such as the update content, unapplied.
        try {
            // Prefixing an empty string turns a null detailContent into the text "null" rather
            // than throwing.
            this.detailView.setText(Html.fromHtml("" + this.detailContent));
            this.btnConfirm.setOnClickListener(this.confirmListener);
            this.btnCancel.setOnClickListener(this.cancelListener);
            this.imgConfirm.setOnClickListener(this.confirmListener);
            // imgOfficial gets its listener only here, because setOnConfirmClickOfficialListener
            // stores the listener without touching any view.
            this.imgOfficial.setOnClickListener(this.officialListener);
            if (!this.showCancel) {
                this.btnCancel.setVisibility(View.GONE);
            } else {
                this.btnCancel.setVisibility(View.VISIBLE);
            }
            // Replays content set before onCreate. At that earlier time the views were null, so
            // only the field was filled.
            this.setUpdateContent(this.updateInfo);
        } catch (Exception e) {
            Log.d("HopeApplication", "onCreate:" + e.getMessage());
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.update_popupview;
    }

    @Override
    protected int getMaxWidth() {
        // Caps the popup width at the screen width minus 20dp. For example, a 1080px screen at
        // density 2.75 allows 1080 - 55 = 1025px.
        return getScreenWidth(HopeApplication.getApp()) - dpToPx(20.0f);
    }

    public void setDetailContent(String content) {
        this.detailContent = content;
        if (this.detailView != null) {
            this.detailView.setText(Html.fromHtml("" + content));
        }
    }

    public void setOnCancelClickListener(View.OnClickListener onClickListener) {
        this.cancelListener = onClickListener;
        if (this.btnCancel != null) {
            this.btnCancel.setOnClickListener(onClickListener);
        }
    }

    public void setOnConfirmClickListener(View.OnClickListener onClickListener) {
        this.confirmListener = onClickListener;
        if (this.btnConfirm != null) {
            this.btnConfirm.setOnClickListener(onClickListener);
        }
    }

    public void setOnConfirmClickOfficialListener(View.OnClickListener onClickListener) {
        // Only stored. It reaches imgOfficial in onCreate and "website" buttons in
        // setUpdateContent, so setting it after those have run changes neither.
        this.officialListener = onClickListener;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        if (this.btnCancel != null) {
            this.btnCancel.setVisibility(!showCancel ? View.GONE : View.VISIBLE);
        }
    }

    public void setUpdateContent(NetVO.UpdateInfo updateInfo) {
        // A null argument leaves both the stored info and the views unchanged.
        if (updateInfo == null) {
            return;
        }
        this.updateInfo = updateInfo;
        String title = updateInfo.getTitle();
        List<String> content = updateInfo.getContent();
        List<NetVO.ButtonInfo> button = updateInfo.getButton();
        if (this.scrollTitleView != null) {
            this.scrollTitleView.setText(title);
        }
        if (this.scrollContentView != null) {
            StringBuilder builder = new StringBuilder();
            // Numbers each line from 1 and follows it with a blank line. For example, ["a","b"]
            // gives "1: a", a blank line, "2: b" and another blank line.
            for (int i = 0; i < content.size(); i++) {
                builder.append(i + 1);
                builder.append(": ");
                builder.append(content.get(i));
                builder.append("\n");
                builder.append("\n");
            }
            this.scrollContentView.setText(builder.toString());
        }
        // Buttons are wired only when exactly two are supplied. Any other count leaves the bottom
        // views as they were.
        if (this.bottomLeftView != null && this.bottomRightView != null && button.size() == 2) {
            NetVO.ButtonInfo buttonInfo = button.get(0);
            NetVO.ButtonInfo buttonInfo2 = button.get(1);
            if (buttonInfo != null) {
                this.bottomLeftView.setText("" + buttonInfo.getText());
                // Type "website" gets the official listener and "download" gets the confirm
                // listener, each as it stands at this call. Any other type keeps whatever listener
                // the view already had.
                if ("website".equals(buttonInfo.getType())) {
                    this.bottomLeftView.setOnClickListener(this.officialListener);
                }
                if ("download".equals(buttonInfo.getType())) {
                    this.bottomLeftView.setOnClickListener(this.confirmListener);
                }
            }
            if (buttonInfo2 != null) {
                this.bottomRightView.setText("" + buttonInfo2.getText());
                if ("website".equals(buttonInfo2.getType())) {
                    this.bottomRightView.setOnClickListener(this.officialListener);
                }
                if ("download".equals(buttonInfo2.getType())) {
                    this.bottomRightView.setOnClickListener(this.confirmListener);
                }
            }
        }
    }
}
