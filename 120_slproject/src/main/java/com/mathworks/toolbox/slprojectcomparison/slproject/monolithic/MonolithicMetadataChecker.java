/*
 * Accepts an XML root tag as monolithic project metadata when one of its attributes is named
 * MetadataType and has the value monolithic.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.monolithic;

import com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLRoot;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.XMLTag;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.XMLTagAttribute;

import java.util.Collection;

public class MonolithicMetadataChecker implements ComparisonTypeDeterminantValueChecker<CTypeDeterminantXMLRoot> {

    private static final String METADATA_TYPE = "MetadataType";
    private static final String METADATA_TYPE_VALUE = "monolithic";

    public MonolithicMetadataChecker() {
        // no specific fields
    }

    @Override
    public boolean checkValue(CTypeDeterminantXMLRoot determinant, Object value){
        // The assertion runs only when assertions are enabled; otherwise a value that is not an
        // XMLTag fails at the cast with a ClassCastException.
        assert determinant.isValueType(value.getClass()) : "Value should be of type XMLTag";
        XMLTag xmlTag = (XMLTag) value;

        for (XMLTagAttribute attribute : (Collection<XMLTagAttribute>) (Collection) xmlTag.getAttributes()) {
            // Name and value must both match exactly, with case, so MetadataType="monolithic"
            // matches and MetadataType="Monolithic" does not; a tag with no attributes returns
            // false.
            if (METADATA_TYPE.equals(attribute.getName()) &&
                    METADATA_TYPE_VALUE.equals(attribute.getVale())) {
                return true;
            }
        }

        return false;
    }
}
