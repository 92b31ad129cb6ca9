package com.mathworks.matlab.api.explorer;

/** Configures the actions of the entries it applies to. */
public interface ActionProvider {

    boolean isApplicable(FileSystemEntry entry);

    void configureActions(ActionRegistry registry);
}
