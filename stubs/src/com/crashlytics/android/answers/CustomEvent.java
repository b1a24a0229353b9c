// Stand-in for Crashlytics Answers (com.crashlytics.android.answers), an analytics service that cannot run here:
// one named custom event.
package com.crashlytics.android.answers;

public class CustomEvent {
    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    String getEventName() {
        return eventName;
    }
}
