/*
 * Label change for a file label that turns each side's label data into display text.
 */
package com.mathworks.toolbox.slproject.project.snapshot.file.changetypes;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.LabelChange;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class FileLabelChange extends LabelChange<FileLabel>{
    public static final String TYPE_ID = "5FileLabelChange"; //$NON-NLS-1$


    public FileLabelChange(FileLabel labelBefore, FileLabel labelAfter) {
        super(labelBefore, labelAfter);
    }


    public String dataBefore() {
        return formatDataToDisplay(fLabelBefore);
    }

    public String dataAfter() {
        return formatDataToDisplay(fLabelAfter);
    }

    /**
     * Null data yields the localized "no data" text. Otherwise the data's toString() is used.
     */
    private String formatDataToDisplay(FileLabel label) {
        try {
            final Object data = label.getData();
            return data == null ?
                SlProjectResources.getString("view.references.snapshot.compare.diffTree.file.label.noData") :
                data.toString();
        } catch (ProjectException e) { /* unreadable label data is shown as empty */ }

        // Reached only when getData throws a ProjectException.
        return ""; //$NON-NLS-1$
    }

    @Override
    public String getTypeID() {
        return TYPE_ID;
    }
}
