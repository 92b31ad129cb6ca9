/*
 * Combo box item that shows an entry point by its name and keeps the entry point itself, so a
 * chosen item can be mapped back to it.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets.sections;

import com.mathworks.toolbox.cmlinkutils.widgets.jcombobox.items.ComboBoxEntry;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;

public class BatchFunctionEntry extends ComboBoxEntry {

    private final EntryPoint fEntryPoint;

    public BatchFunctionEntry(EntryPoint entryPoint) {
        super(entryPoint.getName());
        fEntryPoint = entryPoint;
    }

    public EntryPoint getEntryPoint() {
        return fEntryPoint;
    }
}
