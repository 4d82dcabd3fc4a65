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

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(float f) {
        return (int) ((f * Resources.getSystem().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        this.scrollTitleView = (TextView) UpdatePopup.this.findViewById(R.id.tv_scroll_title);
        this.scrollContentView = (TextView) findViewById(R.id.tv_scroll_content);
        this.bottomLeftView = (TextView) findViewById(R.id.tv_bottom_left);
        this.bottomRightView = (TextView) findViewById(R.id.tv_bottom_right);
        this.imgOfficial = (TextView) findViewById(R.id.tv_oficial_image);
        this.imgConfirm = (TextView) findViewById(R.id.tv_confirm_image);
        this.detailView = (TextView) findViewById(R.id.tv_detail);
        this.btnConfirm = (TextView) findViewById(R.id.tv_confirm);
        this.btnCancel = (TextView) findViewById(R.id.tv_cancel);
        try {
            UpdatePopup.this.detailView.setText(Html.fromHtml("" + this.detailContent));
            UpdatePopup.this.btnConfirm.setOnClickListener(this.confirmListener);
            UpdatePopup.this.btnCancel.setOnClickListener(this.cancelListener);
            UpdatePopup.this.imgConfirm.setOnClickListener(this.confirmListener);
            UpdatePopup.this.imgOfficial.setOnClickListener(this.officialListener);
            if (!this.showCancel) {
                UpdatePopup.this.btnCancel.setVisibility(View.GONE);
            } else {
                UpdatePopup.this.btnCancel.setVisibility(View.VISIBLE);
            }
            UpdatePopup.this.setUpdateContent(this.updateInfo);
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
        return (int) (getScreenWidth(HopeApplication.getApp()) - dpToPx(20.0f));
    }

    public void setDetailContent(String str) {
        this.detailContent = str;
        if (this.detailView != null) {
            this.detailView.setText(Html.fromHtml("" + str));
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
        this.officialListener = onClickListener;
    }

    public void setShowCancel(boolean z) {
        this.showCancel = z;
        if (this.btnCancel != null) {
            this.btnCancel.setVisibility(!z ? View.GONE : View.VISIBLE);
        }
    }

    public void setUpdateContent(NetVO.UpdateInfo updateInfo) {
        if (updateInfo == null) {
            return;
        }
        this.updateInfo = updateInfo;
        String title = updateInfo.getTitle();
        List<String> content = updateInfo.getContent();
        List<NetVO.ButtonInfo> button = updateInfo.getButton();
        if (this.scrollTitleView != null) {
            UpdatePopup.this.scrollTitleView.setText(title);
        }
        TextView textView = this.scrollContentView;
        int i = 0;
        if (textView != null) {
            StringBuilder builder = new StringBuilder();
            while (i < content.size()) {
                int next = i + 1;
                builder.append(next);
                builder.append(": ");
                builder.append(content.get(i));
                builder.append("\n");
                builder.append("\n");
                i = next;
            }
            this.scrollContentView.setText(builder.toString());
        }
        if (this.bottomLeftView != null && this.bottomRightView != null && button.size() == 2) {
            NetVO.ButtonInfo buttonInfo = button.get(0);
            NetVO.ButtonInfo buttonInfo2 = button.get(1);
            if (buttonInfo != null) {
                this.bottomLeftView.setText("" + buttonInfo.getText());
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
