/*
 * Keeps a file-keyed cache in step with label changes in the project. The listener built by
 * createCacheWipingStrategy wipes only the files named by file list, file label and file label
 * data events. It wipes the whole cache when a label itself is modified or the metadata changes,
 * since either may alter the value shown for any file.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.cachewiping;

import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectEventBasedCacheWipingStrategy;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.Wipeable;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

/**
 * Implements a cache wiping strategy based on changes to labels, or label data.
 * File entries are wiped a few events causes invalidation of other files.
 */
public class LabelCacheWipingStrategy extends ProjectEventBasedCacheWipingStrategy {

    public LabelCacheWipingStrategy(ProjectManager project) {
        super(project);
    }

    protected ProjectEventsListener createCacheWipingStrategy(final Wipeable<File> cache) {
        return new AbstractProjectEventsListener() {
            public void fileListUpdated(Collection<File> files) {
                cache.wipe(files);
            }

            // The event carries only the label, not the files it is attached to, so every entry is
            // wiped.
            public void labelModified(Label label) {
                cache.wipeAllEntries();
            }

            public void fileLabelsChanged(Collection<File> files) {
                cache.wipe(files);
            }

            public void fileLabelDataChanged(FileLabel fileLabel) {
                // Arrays.asList wraps the single file so the same collection-based wipe serves a
                // one-file change.
                cache.wipe(Arrays.asList(fileLabel.getFile()));
            }

            public void metadataChanged() {
                cache.wipeAllEntries();
            }

            public boolean isHighPriority() { return true; }
        };
    }
}
