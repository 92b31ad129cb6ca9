/*
 * Exposes the log folder of a LoggingPreference as a File preference item labelled from a resource
 * string. Get and set delegate directly to the wrapped object, which holds the actual state.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.log;

import com.mathworks.toolbox.cmlinkutils.logging.LoggingPreference;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.CommonGroupKeyPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class LogFilePref extends CommonGroupKeyPreferenceItem<File> {
    private final LoggingPreference fLoggingPreference;
    
    public LogFilePref(final LoggingPreference loggingPreference) {
        fLoggingPreference = loggingPreference;
    }
    
    public String getName() {
        return SlProjectResources.getString("prefs.logging.logDirectory");
    }
    
    @Override
    public void setValue(final File value) {
        // The File is passed on exactly as given; getValue then reports whatever getLogFolder
        // returns.
        fLoggingPreference.setLogFolder(value);
    }

    public File getValue() {
        return fLoggingPreference.getLogFolder();
    }

    public Class<File> getType() {
        return File.class;
    }
}
