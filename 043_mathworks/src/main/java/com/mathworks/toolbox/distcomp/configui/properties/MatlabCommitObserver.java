package com.mathworks.toolbox.distcomp.configui.properties;

/**
 * Callbacks reporting the outcome of committing and saving
 * property changes.
 */
public interface MatlabCommitObserver {
    /**
     * The commit succeeded, and the configuration was saved successfully.
     */
    void commitSucceeded();
    
    /**
     * A commit failed, and it is time to give the user
     * feedback on what did go wrong.
     * @param pConfigSection Section for the property that failed.
     * @param pPropertyName Name of the property that failed.
     * @param pError Error to tell the user about the failed property.
     */
    void commitFailed(final ConfigSectionName pConfigSection,
                      final String pPropertyName,
                      final String pError);

    /**
     * The save step failed.
     * @param pErrorMessage Error to tell the user.
     */
    void saveFailed(final String pErrorMessage);
}
