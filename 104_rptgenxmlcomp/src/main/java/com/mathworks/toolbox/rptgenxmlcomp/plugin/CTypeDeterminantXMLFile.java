/*
 * Supplies one shared comparison-type determinant named "XMLFile" whose values are File objects,
 * analyzed by CTDAnalyzerXMLFile.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.register.ComparisonTypeDeterminant;

import java.io.File;

public class CTypeDeterminantXMLFile extends ComparisonTypeDeterminant<File> {
    
    private static CTypeDeterminantXMLFile sSingletonInstance = null;
    
    /**
     * Synchronized lazy creation, so concurrent first callers all receive the same instance.
     */
    public static synchronized CTypeDeterminantXMLFile getInstance() {
        if (sSingletonInstance == null) {
            sSingletonInstance = new CTypeDeterminantXMLFile();
        }
        
        return sSingletonInstance;
    }
    
    private CTypeDeterminantXMLFile() {
        super("XMLFile", File.class, new CTDAnalyzerXMLFile());
    }
}
