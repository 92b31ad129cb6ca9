/*
 * Builds the label column text for one file from the file's labels that pass a
 * LabelSelectorPredicate, sorted by name and joined with commas. generateLabelReport returns
 * DISPOSED_CATEGORY_STRING when the project is gone or the file is outside the project.
 * convertToEntry joins whatever report gives for each label, and subclasses such as
 * LabelDataReporter override report to add label data.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.labelDisplay;

import com.mathworks.toolbox.slproject.Exceptions.FileNotInProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Generates and reports filtered label strings
 * <p/>
 * <P><B>This class is used internally and is not part of the
 * officially supported API.</B></P>
 */
public class LabelReporter {

    private static final String DISPOSED_CATEGORY_STRING = "";

    private final ProjectManager fProjectManager;
    private final LabelSelectorPredicate fLabelSelectorPredicate;
    private final ProjectNodeFactory fProjectNodeFactory;

    public LabelReporter(ProjectManager project, LabelSelectorPredicate selector) {
        fProjectManager = project;
        fLabelSelectorPredicate = selector;
        fProjectNodeFactory = new ProjectNodeFactory(project);
    }

    /**
     * Per-label hook used by convertToEntry; the default shows only the label name.
     */
    protected String report(FileLabel label) {
        return label.getName();
    }

    /**
     * Generate and filter label elements based on LabelSelectorPredicate.
     *
     * @param file file to capture labels for.
     * @return generated colum text.
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException
     *          thrown if loading metadata fails.
     */
    @SuppressWarnings({"ConstantConditions"})
    public String generateLabelReport(File file) throws ProjectException {
        if (fProjectManager == null || fProjectManager.isDisposed()) {
            return DISPOSED_CATEGORY_STRING;
        }

        // This check sits outside the try, so whatever it throws reaches the caller rather than
        // the handlers below.
        if (!fProjectNodeFactory.getProjectNode(file).isInProject()) {
            return DISPOSED_CATEGORY_STRING;
        }

        Collection<FileLabel> labels;
        try {
            if (!isFileInProject(file)) {
                return DISPOSED_CATEGORY_STRING;
            }

            labels = fProjectManager.getLabels(file);
            if (labels.isEmpty()) {
                return DISPOSED_CATEGORY_STRING;
            }
        } catch (FileNotInProjectException e) {
            // A FileNotInProjectException yields DISPOSED_CATEGORY_STRING, while any other
            // ProjectException from the status check or getLabels yields the "status.error"
            // resource text instead of labels.
            return DISPOSED_CATEGORY_STRING;
        } catch (ProjectException e) {
            return SlProjectResources.getString("status.error");
        }
        List<FileLabel> labellist = new ArrayList<FileLabel>();
        for (FileLabel label : labels) {
            if (fLabelSelectorPredicate.accept(label)) {
                labellist.add(label);
            }
        }

        return convertToEntry(labellist);
    }

    private String convertToEntry(List<FileLabel> labels) {
        sort(labels);
        StringBuilder label = new StringBuilder();
        for (FileLabel fileLabel : labels) {
            label.append(report(fileLabel)).append(", ");
        }
        String finalused = label.toString();
        // Each label appends a trailing separator, so the last two characters are removed: labels
        // b and a sort to "a, b, " and become "a, b". With no labels nothing was appended, and the
        // text is returned unchanged.
        if (finalused.length() > 2) {
            return finalused.substring(0, finalused.length() - 2);
        } else {
            return finalused;
        }
    }

    private static void sort(List<FileLabel> labels) {
        Collections.sort(labels, new Comparator<FileLabel>() {
            public int compare(FileLabel o1, FileLabel o2) {
                // String.compareTo orders case-sensitively, so "Zeta" sorts before "alpha"; the
                // list being sorted is the new one built in generateLabelReport.
                return o1.getName().compareTo(o2.getName());
            }
        });
    }

    private boolean isFileInProject(File file) throws ProjectException {
        ProjectNode node = fProjectNodeFactory.getProjectNode(file);
        // The status result is discarded; the call runs before isInProject is read, and a
        // ProjectException from it is handled in generateLabelReport.
        node.getStatus();

        return node.isInProject();
    }
}
