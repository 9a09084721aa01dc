// Stand-in for Answers' CustomEvent: an event name with string attributes, kept in insertion order.
package com.crashlytics.android.answers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    private final String eventName;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    /** For runs: the name given to the constructor. */
    public String getEventName() {
        return eventName;
    }

    /** For runs: the attributes put so far. */
    public Map<String, String> getCustomAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    @Override public String toString() {
        return "CustomEvent[" + eventName + ", " + attributes + "]";
    }
}
