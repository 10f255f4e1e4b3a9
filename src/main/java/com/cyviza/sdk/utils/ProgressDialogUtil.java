/*
 * Shows, retitles and hides a single loading popup: a rotating image with an optional title,
 * centred over an Activity. startLoad, UpdateMsg and stopLoad only post messages to a Handler
 * bound to the main looper. They can therefore be called from any thread, while every view change
 * runs on the main thread in the order the messages were sent. The popup, its title view and the
 * Context are shared statics, so only one popup is tracked at a time; a START replaces the earlier
 * one, and STOP clears them.
 */
package com.cyviza.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ProgressDialogUtil {
    /**
     * The current popup; it and title are both null whenever no popup is tracked, which is what
     * the UPDATE and STOP branches test.
     */
    private static PopupWindow dialog;
    /**
     * Set on the caller's thread by startLoad, but read by init only when START is handled. A
     * second startLoad before then changes which context the first popup uses.
     */
    private static Context context;
    private static TextView title;
    private static final int START_DIALOG = 0;
    private static final int UPDATE_DIALOG = 1;
    private static final int STOP_DIALOG = 2;
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_DIALOG:
                    String titles = (String) msg.obj;
                    if (TextUtil.isEmpty(titles)) {
                        titles = "loading...";
                    }
                    // Dismiss the previous dialog right away so the new one is not closed by a queued stop
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                        title = null;
                    }
                    init(titles);
                    isTouchDismiss(true);
                    openCancelable(true);
                    break;
                case UPDATE_DIALOG:
                    String text = (String) msg.obj;
                    // An update that arrives before any popup is shown, or after STOP, is dropped.
                    if (title == null) {
                        break;
                    }
                    // If the title is visible, empty text hides it and other text replaces it. If
                    // it is hidden, only non-empty text sets and shows it; empty text leaves it
                    // hidden.
                    if (title.getVisibility() == View.VISIBLE) {
                        if (TextUtil.isEmpty(text)) {
                            title.setVisibility(View.GONE);
                        } else {
                            title.setText(text);
                        }
                    } else {
                        if (!TextUtil.isEmpty(text)) {
                            title.setText(text);
                            title.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case STOP_DIALOG:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                        title = null;
                    }
                    break;
            }
        }
    };

    @SuppressLint("InflateParams")
    private static void init(String titles) {
        // With no context nothing is shown and dialog stays null, so later UPDATE and STOP
        // messages do nothing.
        if (context != null) {
            View view = LayoutInflater
                    .from(context)
                    .inflate(
                            MResource.getIdByName(context, "layout",
                                    "game_sdk_progress_dialog"), null);
            dialog = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            dialog.setFocusable(true);
            dialog.setTouchable(true);
            dialog.setOutsideTouchable(true);
            ImageView loading = (ImageView) view.findViewById(MResource
                    .getIdByName(context, "id", "game_sdk_loading_animato"));
            title = (TextView) view.findViewById(MResource.getIdByName(context,
                    "id", "game_sdk_loading_title"));
            View content = view.findViewById(MResource.getIdByName(context,
                    "id", "game_sdk_loading_group"));
            if (TextUtil.isEmpty(titles)) {
                title.setVisibility(View.GONE);
                content.setBackgroundColor(MResource.getIdByName(context, "",
                        ""));
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(titles);
            }
            Animation animation = AnimationUtils.loadAnimation(context,
                    MResource.getIdByName(context, "anim",
                            "game_sdk_loading_rotate"));
            loading.startAnimation(animation);
            // The cast requires context to be an Activity; any other Context throws
            // ClassCastException here, on the main thread.
            dialog.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Stores the context immediately and queues START with the title. The popup appears only when
     * the main looper reaches that message.
     */
    public static void startLoad(Context context, String title) {
        ProgressDialogUtil.context = context;
        Message message = new Message();
        message.what = START_DIALOG;
        message.obj = title;
        handler.sendMessage(message);
    }

    /**
     * Queued behind any pending START, so an update sent right after startLoad reaches the new
     * popup.
     */
    public static void UpdateMsg(String message) {
        Message msg = new Message();
        msg.what = UPDATE_DIALOG;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public static void openCancelable(boolean flag) {
    }

    /**
     * Affects only a popup that already exists. START calls it with true after init, which had
     * already set the same flag.
     */
    public static void isTouchDismiss(boolean flag) {

        if (dialog != null) {
            dialog.setOutsideTouchable(flag);
        }
    }

    /**
     * Queued after any earlier START from the same thread, so startLoad followed by stopLoad shows
     * the popup and then removes it.
     */
    public static void stopLoad() {
        handler.sendEmptyMessage(STOP_DIALOG);
    }

}
