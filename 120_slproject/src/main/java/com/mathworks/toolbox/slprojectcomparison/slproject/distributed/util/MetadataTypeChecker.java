/*
 * Decides whether a comparison type applies to a value by treating the value as a File and testing
 * it with a TypedMetadataFilePredicate for the type given to the constructor.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util;

import com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLFile;
import com.mathworks.util.Predicate;

import java.io.File;

public class MetadataTypeChecker implements ComparisonTypeDeterminantValueChecker<CTypeDeterminantXMLFile>
{
    private final Predicate<File> fMetadataFilePredicate;

    public MetadataTypeChecker(final String type)
    {
        this.fMetadataFilePredicate = new TypedMetadataFilePredicate(type);
    }

    @Override
    public boolean checkValue(CTypeDeterminantXMLFile determinant, Object value)
    {
        // The assertion only runs when assertions are enabled. Without them, a value that is not a
        // File fails at the cast below with ClassCastException.
        assert determinant.isValueType(value.getClass()) : "Value should be of type java.io.File";
        final File metadataFile = (File) value;
        return this.fMetadataFilePredicate.accept(metadataFile);
    }
}
