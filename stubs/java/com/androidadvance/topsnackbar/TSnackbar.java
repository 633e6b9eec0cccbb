// Stand-in for TSnackbar (com.androidadvance:topsnackbar, not on Maven Central): a message bar at the top of a content view.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * May be used from any thread: the bar's views are made, added and removed on the main thread.
 */
public final class TSnackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ViewGroup parent;
    private final Context context;
    private final String text;
    private final int duration;
    private String actionText;
    private View.OnClickListener action;
    private View bar;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            main.removeCallbacks(this);
            if (bar != null) {
                parent.removeView(bar);
                bar = null;
            }
        }
    };

    private TSnackbar(ViewGroup parent, String text, int duration) {
        this.parent = parent;
        this.context = parent.getContext();
        this.text = text;
        this.duration = duration;
    }

    /**
     * view: the FrameLayout the bar is shown in (its top edge).
     */
    public static TSnackbar make(View view, String text, int duration) {
        // The view itself must be the parent ViewGroup; TSnackbar instead walks up from it to a
        // CoordinatorLayout or content FrameLayout.
        return new TSnackbar((ViewGroup) view, text, duration);
    }

    /**
     * A button on the bar; a click runs the listener and hides the bar.
     */
    public TSnackbar setAction(String text, View.OnClickListener listener) {
        actionText = text;
        action = listener;
        return this;
    }

    /**
     * Shows the bar until dismiss(), or for about 1.5 s (LENGTH_SHORT) or 2.75 s (LENGTH_LONG).
     */
    public void show() {
        // No queue here, so bars of different instances stack; TSnackbar's manager shows one at a
        // time.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (bar != null) {
                    return;
                }
                LinearLayout layout = new LinearLayout(context);
                layout.setBackgroundColor(0xFF323232);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
                layout.setPadding(padding, padding / 2, padding, padding / 2);
                TextView message = new TextView(context);
                message.setTextColor(Color.WHITE);
                message.setText(text);
                layout.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                if (action != null) {
                    Button button = new Button(context);
                    button.setText(actionText);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            action.onClick(v);
                            dismiss();
                        }
                    });
                    layout.addView(button);
                }
                bar = layout;
                parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                if (duration != LENGTH_INDEFINITE) {
                    main.postDelayed(hide, duration == LENGTH_SHORT ? 1500 : 2750);
                }
            }
        });
    }

    public void dismiss() {
        main.post(hide);
    }
}
