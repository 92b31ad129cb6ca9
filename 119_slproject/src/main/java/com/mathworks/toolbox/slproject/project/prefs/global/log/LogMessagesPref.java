/*
 * Exposes the message-logging flag of a LoggingPreference as a Boolean preference item labelled
 * from a resource string. It keeps no state beyond the wrapped object, which every read and write
 * goes through.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.log;

import com.mathworks.toolbox.cmlinkutils.logging.LoggingPreference;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.CommonGroupKeyPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class LogMessagesPref extends CommonGroupKeyPreferenceItem<Boolean> {
    private final LoggingPreference fLoggingPreference;
    
    public LogMessagesPref(final LoggingPreference loggingPreference) {
        fLoggingPreference = loggingPreference;
    }
    
    public String getName() {
        return SlProjectResources.getString("prefs.logging.logMessages");
    }
    
    @Override
    public void setValue(final Boolean value) {
        // A null Boolean is passed on unchanged; what happens then is up to setLogMessages.
        fLoggingPreference.setLogMessages(value);
    }

    public Boolean getValue() {
        return fLoggingPreference.areMessagesLogged();
    }

    public Class<Boolean> getType() {
        return Boolean.class;
    }
}
