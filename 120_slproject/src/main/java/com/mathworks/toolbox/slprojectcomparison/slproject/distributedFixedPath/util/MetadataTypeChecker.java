/*
 * Decides whether a comparison source is a metadata file by casting the value to File and
 * delegating to a TypedMetadataFilePredicate built from the type name.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util;

import com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLFile;
import com.mathworks.util.Predicate;

import java.io.File;

public class MetadataTypeChecker implements ComparisonTypeDeterminantValueChecker<CTypeDeterminantXMLFile>
{

    private final Predicate<File> fMetadataFilePredicate;
    
    public MetadataTypeChecker(String typeName)
    {
        fMetadataFilePredicate = new TypedMetadataFilePredicate(typeName);
    }
    
    @Override
    public boolean checkValue(CTypeDeterminantXMLFile type, Object value)
    {
        // The assert runs only when assertions are enabled. Otherwise a value that is not a File
        // fails at the cast with ClassCastException.
        assert type.isValueType(value.getClass()) : "Value should be of type java.io.File";
        File file = (File) value;
        return fMetadataFilePredicate.accept(file);
    }

}
