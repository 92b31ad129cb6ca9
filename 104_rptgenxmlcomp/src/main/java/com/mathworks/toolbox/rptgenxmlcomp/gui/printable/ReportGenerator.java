/*
 * Writes the report for an XML comparison to the given file, and may fail with IOException or
 * ComparisonException.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;

import java.io.File;
import java.io.IOException;

public interface ReportGenerator {

    void saveReport(XMLComparison comparison, File reportFile) throws IOException, ComparisonException;

}
