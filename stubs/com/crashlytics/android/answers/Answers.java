// Stand-in for Fabric Answers: a process singleton that sends nothing and keeps every logged
// custom event in order so a run can read them.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    private final List<CustomEvent> events = new ArrayList<>();

    private Answers() {}

    public static Answers getInstance() {
        return INSTANCE;
    }

    public synchronized void logCustom(CustomEvent event) {
        events.add(event);
    }

    /** For runs: a copy of the events logged so far, oldest first. */
    public synchronized List<CustomEvent> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
