/*
 * Maps each helper interface's Class to one registered implementation in a concurrent map;
 * registering again replaces the earlier one, and getHelper casts the stored object back to the
 * requested type.
 */
package com.zoho.creator.ui.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the program's implementations of the helper interfaces (ApplicationUIHelper,
 * ReportModuleUIHelper, ...). getHelper returns null for an interface nobody registered.
 */
public final class ZCBaseDelegate {

    private static final Map<Class<?>, Object> HELPERS = new ConcurrentHashMap<>();

    private ZCBaseDelegate() {
    }

    public static <T> void registerHelper(Class<T> helperClass, T helper) {
        HELPERS.put(helperClass, helper);
    }

    public static <T> T getHelper(Class<T> helperClass) {
        return helperClass.cast(HELPERS.get(helperClass));
    }
}
