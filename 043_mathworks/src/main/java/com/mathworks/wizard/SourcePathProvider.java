package com.mathworks.wizard;

/**
 * The folder the wizard was started from (its -root argument), where its licence text and help
 * files are.
 */
public interface SourcePathProvider {

    String getSourcePath();
}
