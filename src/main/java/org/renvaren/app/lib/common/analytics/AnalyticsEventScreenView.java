/*
 * Builds a screen view fluently: each with method sets a value and returns the same object, so
 * calls chain.
 */
package org.renvaren.app.lib.common.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A screen view for the AnalyticsManager: the screen's name and its attributes.
 */
public class AnalyticsEventScreenView {
    private String screenName;
    /**
     * Insertion-ordered, so attributes log in the order added; adding a key again replaces its
     * value in place.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public AnalyticsEventScreenView withScreenName(String name) {
        this.screenName = name;
        return this;
    }

    public AnalyticsEventScreenView withAttribute(String key, String value) {
        this.attributes.put(key, value);
        return this;
    }

    public String getScreenName() {
        return this.screenName;
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }
}
