package com.mathworks.toolbox.compiler.widgets;

import com.mathworks.mwswing.MJPanel;

import java.io.File;
import java.util.List;

/**
 * Widget for language generation component. This encapsulates relevant logic for stub and example generation.
 *
 */
public interface LanguageGenerationWidget {

    /**
     * Creates a stub M-File for external languages to call M-Functions.
     * @param functionFile
     */
    void createStub(File functionFile);

    /**
     * Generation preview for external languages.
     * @param functionFile
     */
    void showGenerationPreview(File functionFile);

    /**
     * Shows the functions that are not handled by external language generation.
     * @param functionsNotHandled
     */
    void showFunctionsNotHandled(List<String> functionsNotHandled);

    /**
     * Gets the panel with external language generation components.
     * @return panel
     */
    MJPanel getPanel();

    /**
     * Returns if language generation is enabled for package type.
     * @param packageTypeKey
     * @return if language generation is enabled
     */
    boolean isEnabledForPackageType(String packageTypeKey);

    /**
     * Disposes of resources.
     */
    void dispose();
}
