/*
 * An AlertDialog with a custom layout that shows a progress bar, a megabyte count and a
 * percentage. Values given before onCreate (message, max and progress) are kept in pending fields
 * and applied once the views exist. After that, setMax and setProgress change the bar and post a
 * message to a Handler built in onCreate, and the handler redraws both texts from the bar's
 * current state. The showing flag follows onStart and onStop and decides whether setProgress
 * writes to the bar or only stores the value.
 */
package com.prinovex.prinovex.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinovex.prinovex.R;

import java.text.NumberFormat;

public class ProgressDialog extends AlertDialog {
    private ProgressBar progressBar;
    private TextView progressNumberView;
    private TextView progressPercentView;
    private TextView messageView;
    private Handler updateHandler;
    private String progressFormat;
    private NumberFormat percentFormat;

    private boolean showing;
    private CharSequence pendingMessage;
    private int maxValue;
    private int pendingProgress;

    public ProgressDialog(Context context) {
        super(context);
        initFormat();
    }

    private void initFormat() {
        // Both numbers are megabytes with two decimals. For example, 1572864 of 3145728 renders as
        // 1.50M/3.00M.
        progressFormat = "%1.2fM/%2.2fM";
        percentFormat = NumberFormat.getPercentInstance();
        // Whole percentages only. For example, a fraction of 0.456 formats as 46%.
        percentFormat.setMaximumFractionDigits(0);
    }

    private void sendUpdate() {
        // Reached only once updateHandler exists: setMax checks progressBar and setProgress checks
        // showing, and both are set no earlier than onCreate.
        updateHandler.sendEmptyMessage(0);
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendUpdate();
        } else {
            maxValue = max;
        }
    }

    public void setProgress(int value) {
        // Before onStart and after onStop, the value is only held in pendingProgress. onCreate
        // later applies it, but only when it is greater than zero.
        if (showing) {
            progressBar.setProgress(value);
            sendUpdate();
        } else {
            pendingProgress = value;
        }
    }

    public void onProgressIgnored(int progress) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_progress);

        progressBar = findViewById(R.id.progress);
        progressNumberView = findViewById(R.id.progress_number);
        progressPercentView = findViewById(R.id.progress_percent);
        messageView = findViewById(R.id.progress_message);

        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                int progress = progressBar.getProgress();
                int max = progressBar.getMax();

                // Bar values are treated as byte counts and divided by 1048576 to give megabytes.
                double mbProgress = progress / (1024.0 * 1024);
                double mbMax = max / (1024.0 * 1024);

                if (progressFormat != null) {
                    progressNumberView.setText(String.format(progressFormat, mbProgress, mbMax));
                } else {
                    progressNumberView.setText("");
                }

                if (percentFormat != null) {
                    // A fraction from 0 to 1 when progress is within max, which the percent
                    // formatter scales by 100.
                    double percent = (double) progress / max;
                    SpannableString percentText = new SpannableString(percentFormat.format(percent));
                    percentText.setSpan(new StyleSpan(Typeface.BOLD), 0, percentText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    progressPercentView.setText(percentText);
                } else {
                    progressPercentView.setText("");
                }
            }
        };

        // Draws the initial texts from the bar's layout values before any pending values are
        // applied.
        sendUpdate();

        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }

        // progressBar is now set, so setMax takes its first branch and also queues a redraw.
        if (maxValue > 0) {
            setMax(maxValue);
        }

        // Set on the bar without a redraw of its own. A redraw already queued by setMax runs after
        // onCreate returns, so it reads this value.
        if (pendingProgress > 0) {
            progressBar.setProgress(pendingProgress);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        showing = false;
    }

    @Override
    public void setMessage(CharSequence message) {
        // messageView is null until onCreate, so an early message is held and replayed there.
        if (messageView != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }
}
