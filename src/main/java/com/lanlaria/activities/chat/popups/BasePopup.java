/*
 * Shows a transparent, wrap-content popup whose arrow points at the horizontal centre of the view
 * it drops from. The constructor inflates the shared popup_chat shell, keeps its arrow and content
 * views for subclasses to fill, and registers a layout listener. showAsDropDown must record the
 * anchor and its on-screen centre before the popup is shown, because the listener reads that
 * centre on each layout pass to set the arrow's start margin. The touch interceptor reads the same
 * anchor field, which dismiss clears.
 */
package com.lanlaria.activities.chat.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanlaria.R;
import com.lanlaria.model.Event;

public class BasePopup extends PopupWindow {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Null when a subclass uses the one-argument constructor.
     */
    protected Event event;
    View arrowView;
    /**
     * Subclasses inflate their own layout into this frame, as PollsPopup does.
     */
    FrameLayout contentView;
    /**
     * Set by showAsDropDown and cleared by dismiss; while null, no outside touch is consumed.
     */
    private View anchorView = null;
    /**
     * Screen x of the anchor's centre; stays 0 until showAsDropDown runs.
     */
    private int anchorCenterX;

    protected BasePopup(Context context, Event event) {
        super(context);

        this.context = context;
        this.event = event;
        inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.popup_chat, null);

        // Registered on the shell's tree, so it fires on every layout pass, including the one
        // caused by changing the arrow's params.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ArrowLayoutListener());
        arrowView = view.findViewById(R.id.popup_arrow);
        contentView = (FrameLayout) view.findViewById(R.id.popup_view);
        setContentView(view);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        // a touch on the anchor is consumed so it does not dismiss the popup
        setTouchInterceptor((v, motionEvent) -> {
            // Raw coordinates are screen coordinates, matching the screen rectangle built in
            // isInsideAnchor.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_OUTSIDE)
                return isInsideAnchor(anchorView, Math.round(motionEvent.getRawX()), Math.round(motionEvent.getRawY()));

            // Every other event falls through to the popup's normal handling.
            return false;
        });
    }

    protected BasePopup(Context context) {
        this(context, null);
    }

    /**
     * Offsets the view's drawing rectangle by its screen position. For example, a 100x40 view at
     * screen (200, 380) covers (200, 380)-(300, 420), so the point (250, 400) is inside. Right and
     * bottom edges are excluded, and a null view gives false.
     */
    private boolean isInsideAnchor(View view, int x, int y) {
        if (view != null) {
            Rect hitRectangle = new Rect();
            view.getDrawingRect(hitRectangle);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            hitRectangle.offset(location[0], location[1]);
            return hitRectangle.contains(x, y);
        }

        return false;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // An anchor at x 200 that is 80 wide gives a centre of 240.
        anchorCenterX = location[0] + (anchor.getWidth() / 2);
        anchorView = anchor;

        // The fields are set first because showing the popup triggers the layout pass that reads
        // anchorCenterX.
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void dismiss() {
        anchorView = null;
        super.dismiss();
    }

    private class ArrowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // The width is 0 until the arrow is measured, and the margin cannot be computed before
            // that.
            if (arrowView.getWidth() > 0) {
                int[] location = new int[2];
                contentView.getLocationOnScreen(location);

                // For example, centre 240, content at 100 and arrow 20 wide give a margin of 130.
                // Negative values clamp to 0, keeping the arrow at the content's left edge. New
                // params lay the popup out again, so they are set only when the margin changes.
                int left = anchorCenterX - location[0] - (arrowView.getWidth() / 2);
                // Fresh params keep the arrow's measured size, set no margin except the start
                // margin and reset any other LinearLayout attributes.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(arrowView.getWidth(), arrowView.getHeight());
                param.setMarginStart(left < 0 ? 0 : left);
                // The cast requires the arrow's parent to be a LinearLayout.
                if (((LinearLayout.LayoutParams) arrowView.getLayoutParams()).getMarginStart() != param.getMarginStart())
                    arrowView.setLayoutParams(param);
            }
        }
    }
}
