package com.mathworks.toolbox.slproject.project.entrypoint.creation;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;

/**
 * Supplies the type, initial file content, label and icon that ShortcutCreator uses to build a
 * shortcut.
 */
public interface ShortcutCreationDefinition {
    /**
     * @return The entry point type which this file creation definition results in.
     */
    EntryPointType getType();

    /**
     * Takes the given file and ensures something valid is written to it, e.g. a MATLAB template
     * or blank MLX file.
     *
     * @param file The empty file onto which to write.
     * @throws IOException If anything goes wrong writing to the @p file.
     */
    void createFile(final File file) throws IOException;

    /**
     * @return The description to display to the user regarding this shortcut creation.
     */
    String getDescription();

    /**
     * @return The icon for which this shortcut should display.
     */
    Icon getIcon();
}
