/*
 * Defines the built-in file classification labels as enum constants. Each constant has a resource
 * key for its display name and a fixed label UUID. All constants report the same category name,
 * the same category UUID, the single-valued flag and a no-op data handler, which is why
 * BuiltInLabelSet can read category properties from the first element. getBackupClass names a
 * fallback label that DefaultLabelRetriever looks up when a class's own label is absent.
 */
package com.mathworks.toolbox.slproject.project.labels.builtin;

import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.NullLabelDataHandler;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public enum FileClass implements BuiltInLabelDefinition {
    DESIGN("type.design", "design") {
        public @Override FileClass getBackupClass() {
            return null;
        }
    },
    DERIVED("type.derived", "derived") {
        public @Override FileClass getBackupClass() {
            return null;
        }
    },
    ARTIFACT("type.artifact", "artifact") {
        public @Override FileClass getBackupClass() {
            return null;
        }
    },
    CONVENIENCE("type.convenience", "convenience") {
        public @Override FileClass getBackupClass() {
            return null;
        }
    },
    OTHER("type.other", "other") {
        public @Override FileClass getBackupClass() {
            return null;
        }
    },
    TEST("type.test", "test") {
        // falls back to the design label when no test label exists
        public @Override FileClass getBackupClass() {
            return DESIGN;
        }
    },
    NONE("type.none", "none") {
        public @Override FileClass getBackupClass() {
            return null;
        }
    };

    public  @Override String getLabelName() {
        // Resolved from resources on every call; for example, DESIGN looks up the key type.design.
        return getValue(getKey());
    }

    public  @Override String getCategoryName() {
        return getValue("type.category"); //$NON-NLS-1$
    }

    public  @Override LabelDataHandler getLabelDataHandler() {
        // A new handler instance is returned on every call.
        return new NullLabelDataHandler();
    }

    public  @Override boolean getSingleValued() {
        // Allows a file to carry only one file class label;
        // ensureLabelSetRespectsSingleValueStatus rejects a set holding two.
        return true;
    }

    public  @Override String getCategoryUUID() {
        return "FileClassCategory";
    }

    /**
     * Every constant must override this; null means there is no fallback, and TEST is the only
     * constant that has one.
     */
    public abstract FileClass getBackupClass();

    private final String fKey;
    private final String fUUID;

    private FileClass(final String key, final String uuid) {
        fKey = key;
        fUUID = uuid;
    }

    public @Override String getKey() {
        return fKey;
    }

    public @Override String getUUID() {
        return fUUID;
    }

    private static String getValue(final String key) {
        return SlProjectResources.getString(key);
    }
}
