package com.mathworks.toolbox.coder.web.service;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.web.comm.AllowConnectorMapping;

import java.util.List;
import java.util.Map;

/**
 * Messages PrefService publishes on the pref response topic. Colors arrive as CSS strings and
 * fonts as FontDescriptor objects.
 */
@AllowConnectorMapping
public interface PrefServiceResponse {
    /**
     * POJO representation of an observable preference change.
     */
    interface PrefChange {
        String getPrefKey();

        Object getNewValue();
    }

    /**
     * Receive the values of Matlab cached or observed preferences.
     *
     * @param responseTopic the unique response topic specified in the original request.
     * @param prefValues a map of preference names to their values.
     */
    @MessagingMethod(parameters = {"conversationToken", "values"})
    void receivePrefValues(String responseTopic, Map<String, Object> prefValues);

    /**
     * Reply to requestUiPrefs, carrying a full snapshot.
     */
    @MessagingMethod(parameters = {"conversationToken", "values"})
    void receiveUiPrefs(String responseTopic, PrefService.UiPrefsData data);

    /**
     * Respond to an observed preference change.
     *
     * @param changes One or more prefs that have been changed
     */
    @MessagingMethod(parameters = {"changedPrefs"})
    void prefsChanged(List<PrefChange> changes);

    /**
     * Respond to an observed UI preference change.
     *
     * @param internalName the key in {@link MatlabPrefWatcher} of the preference.
     * @param value the new value of the preference.
     */
    @MessagingMethod(parameters = {"internalName", "value"})
    void uiPrefChanged(String internalName, Object value);

    /**
     * Sent after every individual UI pref change with a full snapshot, and on its own when the
     * system-colors setting changes.
     */
    @MessagingMethod(parameters = {"values"})
    void uiPrefsChanged(PrefService.UiPrefsData data);
}
