/*
 * Shows a full-width bar at the bottom of the screen with a message and a Switch Account button,
 * and reports the outcome through ToastChangeListener. show() builds the popup, then schedules a
 * close after 3000 ms that dismisses it and calls Close(). Pressing the button dismisses the
 * popup, sets isChange and calls ClickChange(), which makes the pending close do nothing. A
 * listener must be set before either path runs, since both call it without a null check.
 */
package com.cyviza.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ChangeAccountPopWindow {
    private PopupWindow mPopupWindow;

    private Context mContext;
    private TextView tvMsg;
    private Button btnChange;

    private float scale;

    private String msg;

    private ToastChangeListener mListener;

    /**
     * Close() is called on the timed close and ClickChange() on a button press.
     */
    public interface ToastChangeListener {
        void Close();

        void ClickChange();
    }

    /**
     * Set by the button so the delayed close skips dismiss() and Close(); it skips them too once
     * the activity is destroyed.
     */
    boolean isChange = false;

    public ChangeAccountPopWindow(Context cont, String msg) {
        this.mContext = cont;
        this.scale = ScreenInfo.getScale(mContext);
        this.msg = msg;
    }

    public void setToastChangeListener(ToastChangeListener listener) {
        mListener = listener;
    }

    /**
     * Returns without showing when the context is not an Activity or the activity is finishing;
     * the no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the main thread.
     */
    public void show() {
        // 只在未结束的Activity上显示
        if (!(mContext instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mContext;
        if (activity.isFinishing()) {
            return;
        }

        TextView anchor = new TextView(mContext);
        createPopWindow(anchor);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // isDestroyed() keeps the timer from dismissing a popup whose activity is gone.
                if (isChange || ((Activity) mContext).isDestroyed()) {
                    return;
                }
                Utils.E("ChangeAccountPopWindow postDelayed Close");
                mPopupWindow.dismiss();
                mListener.Close();
            }
        }, 3000);
    }

    private void createPopWindow(View anchor) {
        // The popup is built once and reused, so a second show() keeps the first message and
        // views.
        if (mPopupWindow == null) {
            // The height is 100 scaled units, for example 150 px at scale 1.5.
            mPopupWindow = new PopupWindow(initUI(), LayoutParams.MATCH_PARENT, (int) (100.0F * this.scale));
        }
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.update();
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private View initUI() {
        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(100.0F * this.scale));


        LinearLayout lContainer = new LinearLayout(mContext);
        lContainer.setLayoutParams(layoutParams);
        lContainer.setGravity(Gravity.CENTER);
        lContainer.setBackgroundColor(ColorUtil.buildBlackTrans90());


        tvMsg = new TextView(mContext);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvMsg.setLayoutParams(layoutParams);
        tvMsg.setTextColor(ColorUtil.buildYellow());
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0F * this.scale));
        tvMsg.setText(msg);


        btnChange = new Button(mContext);
        // Sizes are scaled units: at scale 1.5 the button is 300 by 105 px with a 174 px left
        // margin after the message.
        layoutParams = new LinearLayout.LayoutParams((int) (200.0F * this.scale), (int) (70.0F * this.scale));
        layoutParams.leftMargin = ((int) (116.0F * this.scale));
        btnChange.setLayoutParams(layoutParams);
        btnChange.setBackground(ShapeUtil.buildShape(2, ColorUtil.buildYellow(), Color.TRANSPARENT, 6));
        btnChange.setText("Switch Account");
        btnChange.setTextColor(ColorUtil.buildYellow());
        btnChange.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24.0F * this.scale);
        btnChange.setSingleLine(true);
        btnChange.setPadding(0, 0, 0, 0);
        btnChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.E("btnChange onClick");
                mPopupWindow.dismiss();
                // Set before ClickChange() so the pending timed close sees it and skips Close().
                isChange = true;
                mListener.ClickChange();
            }
        });
        lContainer.addView(tvMsg);
        lContainer.addView(btnChange);
        return lContainer;
    }
}
