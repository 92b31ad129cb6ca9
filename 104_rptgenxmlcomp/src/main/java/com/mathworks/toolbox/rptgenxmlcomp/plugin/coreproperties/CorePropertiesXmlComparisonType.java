/*
 * Defines one shared comparison type for XML files whose root tag is cp:coreProperties, pairing a
 * root-tag determinant with a tag-name checker. It uses the core properties data type and rules
 * provider. COMPARISON_TYPE is declared before ROOT_TAG, but both strings are compile-time
 * constants, so constructComparisonType already sees their values during class initialization.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties;

import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTDValueCheckerXMLTagName;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLRoot;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeDeterminantCheckerPair;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeXML;

import java.util.ArrayList;
import java.util.Collection;

public class CorePropertiesXmlComparisonType {
    private static final String DESCRIPTION = "Core Properties XML Comparison";
    private static final ComparisonType COMPARISON_TYPE = constructComparisonType();
    private static final String ROOT_TAG = "cp:coreProperties";

    private CorePropertiesXmlComparisonType() { }

    public static ComparisonType getInstance() {
        return COMPARISON_TYPE;
    }
    
    private static ComparisonType constructComparisonType() {
        final Collection checkers = new ArrayList<>();
        checkers.add(
            new ComparisonTypeDeterminantCheckerPair<>(
                CTypeDeterminantXMLRoot.getInstance(),
                new CTDValueCheckerXMLTagName(ROOT_TAG)));
        return new ComparisonTypeXML.Builder()
            .setDataType(CorePropertiesXmlDataType.getInstance())
            .setDescription(DESCRIPTION)
            .setDeterminantCheckers(checkers)
            .setRulesProvider(new CorePropertiesXmlRulesProvider())
            .build();
    }
}
