/*
 * Shows a text label in a popup centred above an anchor view and can hide it after a delay.
 * showText keeps the hint until dismiss is called, while showTextTimed schedules a Handler message
 * with what == 1 that dismisses it. Each show first removes any pending message, so an older timer
 * cannot close a newer hint.
 */
package M3;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.gartetec.speedadjuster.R;

/**
 * Non-interactive popup hint that displays text above an anchor view.
 */
public class PopupHint {
    private final PopupWindow popup;
    private final View contentView;
    private final TextView label;

    /**
     * Bound to the looper of the thread that builds this object, so the dismiss message runs on
     * that thread.
     */
    private final Handler posts = new Handler((Message msg) -> onHandleMessage(msg));

    public PopupHint(Context context) {
        popup = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_hint, null);
        label = contentView.findViewById(R.id.hint_label);
    }

    private boolean onHandleMessage(Message msg) {
        if (msg.what == 1) {
            dismiss();
        }
        return true;
    }

    private void showAtAnchor(View anchor) {
        // An already showing popup is not moved; only its label text changes, which the callers
        // set before this call.
        if (popup.isShowing()) {
            return;
        }
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setTouchable(false);
        popup.setFocusable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setContentView(contentView);
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        Rect bounds = new Rect(loc[0], loc[1], loc[0] + anchor.getWidth(), loc[1] + anchor.getHeight());
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity 0 with screen coordinates. x centres the content on the anchor, and y puts its
        // bottom at the anchor's top. An anchor at (100, 500) that is 40 wide, with a 60 by 30
        // label, places the popup at (90, 470).
        popup.showAtLocation(anchor, 0,
                bounds.centerX() - contentView.getMeasuredWidth() / 2,
                bounds.top - contentView.getMeasuredHeight());
        // Every touch on the popup is consumed, so the hint never reacts to taps.
        popup.setTouchInterceptor((v, event) -> true);
    }

    void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    void showTextTimed(int textRes, View anchor, long delayMs) {
        posts.removeMessages(1);
        label.setText(textRes);
        showAtAnchor(anchor);
        posts.sendMessageDelayed(posts.obtainMessage(1), delayMs);
    }

    void showText(String text, View anchor) {
        posts.removeMessages(1);
        label.setText(text);
        showAtAnchor(anchor);
    }
}
