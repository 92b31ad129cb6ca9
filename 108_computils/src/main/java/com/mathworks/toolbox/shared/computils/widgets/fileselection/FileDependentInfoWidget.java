/*
 * A component builder that can be handed a file through setFile.
 */
package com.mathworks.toolbox.shared.computils.widgets.fileselection;

import com.mathworks.widgets.ComponentBuilder;

import java.io.File;

public interface FileDependentInfoWidget extends ComponentBuilder {

    void setFile(File file);
}
