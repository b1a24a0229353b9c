// The device's soft keyboard: when an app asks for it, it opens over the lower part of the screen, so the
// window's visible display frame ends above it, and the window is laid out again as the keyboard comes up.
package host;

import android.graphics.Rect;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadow.api.Shadow;

@Implements(InputMethodManager.class)
public class SoftKeyboard extends ShadowInputMethodManager {

    @Implementation
    @Override
    protected boolean showSoftInput(View view, int flags, ResultReceiver resultReceiver) {
        boolean shown = super.showSoftInput(view, flags, resultReceiver);
        view.getRootView().requestLayout();
        return shown;
    }

    /** The screen's part that the windows see: all of it, less the keyboard (two fifths of it) while it shows. */
    @Implements(Display.class)
    public static class Screen extends ShadowDisplay {

        @RealObject private Display display;

        @Implementation
        protected void getRectSize(Rect rect) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            rect.set(0, 0, metrics.widthPixels, metrics.heightPixels - (keyboard().isSoftInputVisible() ? metrics.heightPixels * 2 / 5 : 0));
        }

        private static ShadowInputMethodManager keyboard() {
            return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class));
        }
    }
}
