/*
 * Listens for changes to the set of files found by file analysis. Unless every found file looks
 * like a MEX file, it clears the configured platform list and refreshes the platform widget's
 * visibility. While the listener runs it blocks the registered action counter and unblocks it at
 * the end, so the linked actions stay disabled during the update.
 */
package com.mathworks.toolbox.apps.services;

import com.mathworks.deployment.model.FileAnalysisServiceStrategy;
import com.mathworks.deployment.services.FileAnalysisService;
import com.mathworks.toolbox.apps.desktop.FileManager;
import com.mathworks.toolbox.apps.model.ActionDisabler;
import com.mathworks.toolbox.apps.model.ActionEnableCounter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class FoundFileAnalysisServiceStrategy extends FileAnalysisServiceStrategy implements ActionDisabler {
    /**
     * Supplies the client whose project configuration and platform widget the listener changes.
     */
    FileManager fileManager;
    /**
     * Null until registerWithCounter is called. Every use is guarded, so events before
     * registration are handled without blocking any action.
     */
    private ActionEnableCounter fCounter;

    public FoundFileAnalysisServiceStrategy(final FileManager fileManager, FileAnalysisService service) {
        super(service);
        this.fileManager = fileManager;
    }

    public PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent arg0) {
                if (fCounter != null)
                    fCounter.blockAction(FoundFileAnalysisServiceStrategy.this, true);

                // The event's new value is cast to a set of files without a type check.
                Set<File> foundFiles = (Set<File>) arg0.getNewValue();

                // the platform list only matters for .mex files; it is cleared unless every found file is a .mex file
                boolean isOnlyMEXFile = false;
                // Any name containing ".mex", such as "solver.mexw64", counts. The first non-mex
                // file ends the scan. An empty set leaves the flag false, so the
                // list is cleared.
                for (File current : foundFiles) {
                    if (current.getName().contains(".mex")) {
                        isOnlyMEXFile = true;
                    } else {
                        isOnlyMEXFile = false;
                        break;
                    }
                }

                // Clearing writes an empty list rather than null, and the widget visibility is
                // then recomputed from the same project.
                if (!isOnlyMEXFile) {
                    fileManager.getClient().getProject().getConfiguration().setParamAsStringList(
                            "param.platforms", new ArrayList<String>());

                    fileManager.getClient().setPlatformWidgetVisibility(
                            fileManager.getClient().getProject());
                }

                if (fCounter != null)
                    fCounter.blockAction(FoundFileAnalysisServiceStrategy.this, false);
            }
        };
    }

    @Override
    public void registerWithCounter(ActionEnableCounter counter) {
        fCounter = counter;

    }
}
