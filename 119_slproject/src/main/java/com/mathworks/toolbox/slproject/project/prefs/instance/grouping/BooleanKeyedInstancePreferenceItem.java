/*
 * Gives keyed instance preferences a Boolean value by converting between Boolean and the stored
 * string form with BooleanMapUtil, for reads, writes and the default alike.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance.grouping;

import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;
import com.mathworks.toolbox.slproject.project.prefs.PreferenceStorage;

public abstract class BooleanKeyedInstancePreferenceItem extends KeyedInstancePreferenceItem<Boolean> {

    protected BooleanKeyedInstancePreferenceItem(PreferenceStorage storage, String key, boolean isMinimizedByDefault) {
        // The default goes through the same converter as serialize, so a default and a saved value
        // share one string form.
        super(storage, key, BooleanMapUtil.convert(isMinimizedByDefault));
    }

    @Override
    protected String serialize(Boolean value) {
        return BooleanMapUtil.convert(value);
    }

    @Override
    protected Boolean deserialize(String string) {
        return BooleanMapUtil.convert(string);
    }

    @Override
    public Class<Boolean> getType() {
        return Boolean.class;
    }
}
