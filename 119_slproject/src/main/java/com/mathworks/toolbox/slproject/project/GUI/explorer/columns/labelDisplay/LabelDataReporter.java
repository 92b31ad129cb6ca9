package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.labelDisplay;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

/**
 * Extend a LabelReporter to allow for including data values associated with labels.
 * This class should only be used for labels whose values have a one to one mapping with
 * file/folder endpoints.
 * <p/>
 * <P><B>This class is used internally and is not part of the
 * officially supported API.</B></P>
 */
public class LabelDataReporter extends LabelReporter {
    private final int fDataTruncationLevel;

    public LabelDataReporter(ProjectManager project, LabelSelectorPredicate selector, int dataTruncationLevel) {
        super(project, selector);
        fDataTruncationLevel = dataTruncationLevel;
    }

    @Override
    protected String report(FileLabel label) {
        // Stays null when the label has no data or the lookup fails, and then only the label name
        // is reported.
        String data = null;
        try {
            if (label.getData() != null) {
                LabelDataHandler lth = (LabelDataHandler) label.getCategory().getDataTypeHandler();
                data = lth.display(label.getData());
                // A level of zero or below disables truncation. Example: level 10 and a
                // 15-character value give the first 7 characters plus "...", 10 in all.
                if (fDataTruncationLevel > 0 && data.length() > fDataTruncationLevel) {
                    data = data.substring(0, fDataTruncationLevel - 3) + "...";
                }
            }
        } catch (ProjectException e) {
            // The failure is logged and the label still appears, just without its data.
            ProjectExceptionHandler.logException(e);
        }
        // Result has the form "name: data", or just "name".
        return (super.report(label)) + (data != null ? ": " + data : "");
    }
}
