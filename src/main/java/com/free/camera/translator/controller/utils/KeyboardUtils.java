package com.free.camera.translator.controller.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /**
     * Tells the listener each time the soft keyboard shows or hides, seen as the activity's visible
     * height shrinking or growing by more than 100dp.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        final float keyboardHeight = 100 * root.getResources().getDisplayMetrics().density;
        ViewTreeObserver.OnGlobalLayoutListener layout = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                boolean nowVisible = root.getRootView().getHeight() - frame.height() > keyboardHeight;
                if (nowVisible != visible) {
                    visible = nowVisible;
                    listener.onToggleSoftKeyboard(visible);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layout);
        return layout;
    }

    /** Stops a listener that addKeyboardToggleListener returned. */
    public static void removeKeyboardToggleListener(Activity activity, ViewTreeObserver.OnGlobalLayoutListener layout) {
        activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(layout);
    }
}
