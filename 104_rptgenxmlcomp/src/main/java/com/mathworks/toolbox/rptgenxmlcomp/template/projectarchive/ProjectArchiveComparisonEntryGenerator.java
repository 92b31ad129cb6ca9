/*
 * Supplies the part comparisons for comparing two project archives. Each archive source is swapped
 * for a source whose files are extracted from the archive, and the inherited factory compares
 * those files. Both sides must pass the project properties determinant. When they do, one extra
 * comparison of the project properties XML is added; when they don't, the whole comparison fails
 * with a localized error.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template.projectarchive;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.toolbox.rptgenxmlcomp.opc.PartComparison;
import com.mathworks.toolbox.rptgenxmlcomp.template.ProjectPropertiesDeterminant;
import com.mathworks.toolbox.rptgenxmlcomp.template.TemplatePartComparisonFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Generate file comparisons for project archive comparison.
 */
public class ProjectArchiveComparisonEntryGenerator extends TemplatePartComparisonFactory {
    @Override
    protected ComparisonSource getTemplateContainedFilesSource(ComparisonSource source) {
        // The source's readable location must hold a File. The cast fails if the value has any
        // other type. The returned source only extracts the archive when its collection is first
        // built.
        return new ProjectArchiveFilesSource(((File) source.getPropertyValue(CSPropertyReadableLocation
                .getInstance())));
    }

    @Override
    protected Collection<PartComparison> getAdditionalTemplateFileComparisons(ComparisonSource leftSource, ComparisonSource rightSource) {
        final ProjectPropertiesDeterminant projDeterminant = ProjectPropertiesDeterminant.getInstance();
        // The left and right sides must both pass. If either one fails, even when the other
        // passes, the comparison stops with the resource message "error.containsReferences" rather
        // than running with fewer parts.
        if (projDeterminant.getValue(leftSource) && projDeterminant.getValue(rightSource)) {
            final Collection<PartComparison> comparisons = new ArrayList<PartComparison>();
            // This path is resolved inside each archive source, and it is the only extra
            // comparison added.
            comparisons.add(createXMLFilePartComparison(leftSource, rightSource, "metadata/projectProperties.xml"));
            return comparisons;
        } else {
            final ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.toolbox.rptgenxmlcomp.template.resources.RES_Template");
            throw new RuntimeException(bundle.getString("error.containsReferences"));
        }
    }
}
