package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IUndoOpProvider;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import javax.swing.JComponent;

/**
 * Supplies the variable editor's view of one value: its component, and the clipboard, undo and
 * format support that the editor's actions use (null where the view has none).
 */
public interface ValueEditorProvider {

    JComponent getComponent();

    IClipboardOpProvider getClipboardOpProvider();

    IUndoOpProvider getUndoOpProvider();

    FormattableDisplay getFormattableDisplay();

    /** Releases the view; it is not used afterwards. */
    void cleanup();
}
