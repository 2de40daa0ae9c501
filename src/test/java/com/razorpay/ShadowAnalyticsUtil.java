package com.razorpay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * Checkout's analytics as a no-op: the real class loads its engine from an embedded DEX file at class
 * initialisation, which a JVM cannot load. The rest of the checkout SDK runs as it is.
 */
@Implements(AnalyticsUtil.class)
public class ShadowAnalyticsUtil {

    @Implementation
    protected static void trackEvent(AnalyticsEvent event) {
    }

    @Implementation
    protected static void trackEvent(AnalyticsEvent event, Map<String, Object> properties) {
    }

    @Implementation
    protected static void addProperty(String name, AnalyticsProperty property) {
    }

    @Implementation
    protected static void postData() {
    }

    @Implementation
    protected static void reportError(Exception e, String level, String message) {
    }
}
