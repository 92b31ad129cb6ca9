/*
 * Collects settings for a ProgressTaskDefinition through chained setters and passes them to its
 * constructor in create.
 */
package com.mathworks.toolbox.shared.computils.progress;

/**
 * Utility class for building ProgressTaskDefinitions.
 */
public class DefinitionBuilder {
	private final String fDescription;
    /**
     * Unless changed, a built definition is background, indefinite and reported with no type; the
     * deprecated no-argument definition constructor sets all three flags false instead.
     */
    private boolean fBackground = true;
    private boolean fIndefinite = true;
    private boolean fReported = true;
    private ProgressTaskType fType = null;

	public DefinitionBuilder(String description) {
		fDescription = description;
	}

    public DefinitionBuilder setBackground(boolean isBackgroundTask) {
        fBackground = isBackgroundTask;
        return this;
    }

    public DefinitionBuilder setIndefinite(boolean isIndefinite) {
        fIndefinite = isIndefinite;
        return this;
    }

    public DefinitionBuilder setReported(boolean isReported) {
        fReported = isReported;
        return this;
    }

    public DefinitionBuilder setType(ProgressTaskType type) {
        fType = type;
        return this;
    }

	/**
	 * Each call builds a new definition from the current settings, so one builder can make
	 * several.
	 */
	public ProgressTaskDefinition create() {
		return new ProgressTaskDefinition(fDescription, fBackground, fIndefinite,
                fReported, fType);
	}
}
