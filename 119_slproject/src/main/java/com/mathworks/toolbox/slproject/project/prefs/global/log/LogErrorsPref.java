/*
 * Exposes the error-logging flag of a LoggingPreference as a Boolean preference item labelled from
 * a resource string. Reads and writes go straight to the wrapped object, so this item keeps no
 * value of its own.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.log;

import com.mathworks.toolbox.cmlinkutils.logging.LoggingPreference;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.CommonGroupKeyPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class LogErrorsPref extends CommonGroupKeyPreferenceItem<Boolean> {
    /**
     * In LogPreferenceGroup this same instance is also shared with the message and log-folder
     * items.
     */
    private final LoggingPreference fLoggingPreference;
    
    public LogErrorsPref(final LoggingPreference loggingPreference) {
        fLoggingPreference = loggingPreference;
    }
    
    public String getName() {
        return SlProjectResources.getString("prefs.logging.logErrors");
    }
    
    @Override
    public void setValue(final Boolean value) {
        fLoggingPreference.setLogErrors(value);
    }

    public Boolean getValue() {
        return fLoggingPreference.areErrorsLogged();
    }

    public Class<Boolean> getType() {
        return Boolean.class;
    }
}
