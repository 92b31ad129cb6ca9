/*
 * Builds the logging preference group under ProjectLoggingPreference.KEY, holding the error,
 * message and log-folder items in that order.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.log;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.CommonKeyPreferenceGroup;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class LogPreferenceGroup extends CommonKeyPreferenceGroup {
    @Override
    public String getName() {
        return SlProjectResources.getString("prefs.logging.group");
    }
    
    public LogPreferenceGroup() {
        super(ProjectLoggingPreference.KEY);
        // One instance is shared by all three items, so each one reads and writes the same
        // underlying logging settings.
        final ProjectLoggingPreference loggingPreference = new ProjectLoggingPreference();
        add(new LogErrorsPref(loggingPreference));
        add(new LogMessagesPref(loggingPreference));
        add(new LogFilePref(loggingPreference));
    }   
}
