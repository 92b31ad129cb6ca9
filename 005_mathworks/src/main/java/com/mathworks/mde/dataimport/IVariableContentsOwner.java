package com.mathworks.mde.dataimport;

/**
 * A view that asks an importer for the contents of a variable and shows them: the importer
 * reports a value as text, or as real and imaginary numbers.
 */
public interface IVariableContentsOwner
{
    /** Shows the value in the viewer, asking the importer for it if it is not known yet. */
    void getVariablePreviewData(VariableContentsViewer viewer, ValueSpecification spec);

    void addVariablePreviewData(ValueSpecification spec, String text);

    void addVariablePreviewData(ValueSpecification spec, double[][] real, double[][] imaginary);

    void addVariablePreviewData(ValueSpecification spec, int[][] real, int[][] imaginary);
}
