package com.mathworks.toolbox.slproject.project.prefs.grouping;

import com.mathworks.services.settings.Setting;
import com.mathworks.util.Disposable;

/**
 * A single typed preference value with change listeners. The name returned by getName is also the
 * ID that PreferenceItemUtil.getID hands out.
 */
public interface PreferenceItem<T> extends Disposable {
    //Return identifier to be used for storing the preference item
    String getName();
    //Specify a listener that will be notified if the value changes
    void add(PreferenceItemListener listener);
    //Remove the specified preference item listener
    void remove(PreferenceItemListener listener);
    //Set preference value
    void setValue(T value);
    //Retrieve preference value
    T getValue();
    //Return type of value held by the preference item
    Class<T> getType();

    /**
     * A preference item can optionally be wrapped by a Setting object.
     * If present, that object will provide additional information about the
     * preference.
     */
    default Setting getSetting() {
        // Items without a wrapping Setting keep this null default, so callers must handle null.
        return null;
    }
}
