package com.mathworks.toolbox.slproject.project.templates.nocode;

/**
 * Listens for changes to template preferences.
 */
public interface TemplateManagerListener {
    /**
     * This call carries no details of the change, so listeners must reread whatever preferences
     * they depend on.
     */
    void templatePreferencesChanged();
}
