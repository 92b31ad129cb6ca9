package com.mathworks.toolbox.shared.computils.progress;

/**
 * Immutable class used to represent a {@link ProgressTask} to {@link ProgressTaskListener} instances.
 * They will use this to filter out tasks that are not of interest.
 */
public class ProgressTaskDefinition {
    private final String fDescription;
    private final boolean fBackground;
    private final boolean fIndefinite;
    private final boolean fReported;
    private final ProgressTaskType fType;

    /**
     * @deprecated Please use {@link DefinitionBuilder} instead to create task definitions.
     */
    @Deprecated
    public ProgressTaskDefinition() {
        // These defaults are all false, unlike DefinitionBuilder's defaults of true.
        this("", false, false, false, null);
    }

    /**
     * Package-private, so code outside this package creates definitions through DefinitionBuilder.
     */
    ProgressTaskDefinition(String description, boolean background, boolean indefinite, boolean reported, ProgressTaskType type) {
        fDescription = description;
        fBackground = background;
        fIndefinite = indefinite;
        fReported = reported;
        fType = type;
    }

    /**
     * @return Freeform string description containing details about this task.
     */
    public String getDescription() {
        return fDescription;
    }

    /**
     * @return Returns {@code true} if this is a background task.
     */
    public boolean isBackground() {
        return fBackground;
    }

    public boolean isIndefinite() {
        return fIndefinite;
    }

    public boolean isReported() {
        return fReported;
    }

    /**
     * May be null; type filters then reject the task.
     */
    public ProgressTaskType getType() {
        return fType;
    }
}
