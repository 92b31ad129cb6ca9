/*
 * Supplies one shared, lazily created determinant named "XMLRoot" whose values are XMLTag objects
 * from CTDAnalyzerXMLRoot; ComparisonTypeXML looks up determinant values keyed by this single
 * instance.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.register.ComparisonTypeDeterminant;

public class CTypeDeterminantXMLRoot extends ComparisonTypeDeterminant<XMLTag> {

    private static CTypeDeterminantXMLRoot sSingletonInstance = null;

    public static synchronized CTypeDeterminantXMLRoot getInstance() {
        if (sSingletonInstance == null) {
            sSingletonInstance = new CTypeDeterminantXMLRoot();
        }

        return sSingletonInstance;
    }

    private CTypeDeterminantXMLRoot() {
        super("XMLRoot", XMLTag.class, new CTDAnalyzerXMLRoot());
    }

}
