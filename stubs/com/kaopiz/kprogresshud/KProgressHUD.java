// Stand-in for the progress HUD library (com.kaopiz.kprogresshud.KProgressHUD): not served here.
// A small real dialog: an indicator (a spinner or a view the caller gives), an optional label,
// a dimmed background and a cancellable flag.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    /** The dialog that shows the HUD. */
    public final ProgressDialog progressDialog;
    /** Animation speed of the indicator (kept; the platform spinner turns at its own speed). */
    public int animateSpeed = 1;

    private final Context context;
    private float dimAmount = 0f;

    public KProgressHUD(Context context) {
        this.context = context;
        // No indicator is set here, so none shows until setStyle(1); the library's constructor
        // starts with its spin style.
        this.progressDialog = new ProgressDialog(context);
    }

    /** Picks the indicator kind: 1 is a spinning wheel; any other kind keeps the current view. */
    public void setStyle(int style) {
        // Only the spinner exists here, as a platform ProgressBar; the library gives its pie,
        // annular and bar styles views of their own.
        if (style == 1) {
            progressDialog.setView(new ProgressBar(context));
        }
    }

    public void setCancellable(boolean cancellable) {
        progressDialog.setCancelable(cancellable);
    }

    public void setDimAmount(float amount) {
        if (amount >= 0f && amount <= 1f) {
            dimAmount = amount;
        }
    }

    public void show() {
        if (!isShowing()) {
            progressDialog.show();
            Window window = progressDialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(dimAmount);
            }
        }
    }

    public boolean isShowing() {
        return progressDialog.isShowing();
    }

    public void dismiss() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** The HUD's dialog: a rounded dark box holding the indicator above the label. */
    public static class ProgressDialog extends Dialog {
        /** Label text; shown when the dialog's views exist. */
        public String label;
        /** Label view; null until the dialog is created. */
        public TextView labelText;

        private View indicator;
        private FrameLayout indicatorFrame;

        public ProgressDialog(Context context) {
            super(context);
        }

        /** Sets the view shown as the indicator. */
        public void setView(View view) {
            indicator = view;
            if (indicatorFrame != null) {
                attachIndicator();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
            int padding = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.argb(204, 0, 0, 0));
            background.setCornerRadius(padding / 2f);
            box.setBackground(background);
            indicatorFrame = new FrameLayout(getContext());
            box.addView(indicatorFrame, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            labelText = new TextView(getContext());
            labelText.setTextColor(Color.WHITE);
            labelText.setGravity(Gravity.CENTER);
            if (label != null) {
                labelText.setText(label);
                labelText.setVisibility(View.VISIBLE);
            } else {
                labelText.setVisibility(View.GONE);
            }
            box.addView(labelText, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(box);
            attachIndicator();
        }

        private void attachIndicator() {
            indicatorFrame.removeAllViews();
            if (indicator != null) {
                if (indicator.getParent() instanceof ViewGroup) {
                    ((ViewGroup) indicator.getParent()).removeView(indicator);
                }
                indicatorFrame.addView(indicator);
            }
        }
    }
}
