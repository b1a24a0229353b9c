// Stand-in for AndroidX Core's ViewCompat (Google's Maven only, not Maven Central), the one member FoldingCell 1.2.3
// (the only release of the event list's folding cell) calls: it marks the view as having transient state, as the
// support library's ViewCompat does on the app's own views.
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    public static void setHasTransientState(View view, boolean hasTransientState) {
        view.setHasTransientState(hasTransientState);
    }
}
