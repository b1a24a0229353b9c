// Stand-in for Crashlytics Answers (com.crashlytics.android.answers), an analytics service that cannot run here:
// custom events go to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom event " + event.getEventName());
    }
}
