package com.mathworks.toolbox.coder.util;

import com.mathworks.services.Prefs;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an optional feature of the Java MATLAB Coder product whose enabled state is stored in preferences.
 */
public enum Feature {
    /**
     * The id forms the preference key, giving "coderjava.feature.newreport". Features are disabled
     * by default unless the two-argument constructor says otherwise.
     */
    NEW_REPORT("newreport"),
    ;

    private static final Map<String, Feature> ID_TO_FEATURE;
    static {
        // Ids must be unique. A duplicate id would silently map to the later constant.
        ID_TO_FEATURE = new HashMap<>();
        for (final Feature feature : Feature.values()) {
            ID_TO_FEATURE.put(feature.getId(), feature);
        }
    }

    private final String fId;
    private final String fPrefKey;
    private final boolean fDefaultEnabled;

    private Feature(@NotNull final String featureId) {
        this(featureId, false);
    }

    private Feature(@NotNull final String featureId, final boolean defEnabled) {
        fId = featureId;
        fDefaultEnabled = defEnabled;
        fPrefKey = "coderjava.feature." + fId;
    }

    @NotNull
    public String getId() {
        return fId;
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    /**
     * The preference is read on every call, so enable and disable take effect immediately, with
     * nothing cached.
     */
    public boolean isEnabled() {
        return Prefs.getBooleanPref(fPrefKey, fDefaultEnabled);
    }

    public void setEnabled(final boolean enable) {
        Prefs.setBooleanPref(fPrefKey, enable);
    }

    /**
     * Looks up a feature based on its unique identifier. An exception will
     * be thrown if no feature matches the identifier.
     * @param featureId feature identifier
     * @return {@link Feature}
     */
    @NotNull public static Feature byId(@NotNull final String featureId) {
        if (!ID_TO_FEATURE.containsKey(featureId)) {
            throw new IllegalArgumentException("Unknown feature ID: " + featureId);
        }
        return ID_TO_FEATURE.get(featureId);
    }
}
