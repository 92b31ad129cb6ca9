/*
 * Builds a file information component that can be told its file info changed and can be disposed.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

public interface FileInfoPanel extends ComponentBuilder, Disposable {
    void fileInfoChanged();
}
