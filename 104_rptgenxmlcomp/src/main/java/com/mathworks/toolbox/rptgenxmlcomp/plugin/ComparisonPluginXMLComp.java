/*
 * Registers two comparison types with the comparisons framework when constructed: a general XML
 * comparison built here and the shared core-properties XML comparison type. The general type uses
 * the XML data type, a localized description and one determinant pair, the XMLRoot determinant
 * with a checker that accepts any tag, so its determinant checks pass whenever a root-tag value is
 * present.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.comparisons.plugin.impl.ComparisonPluginImpl;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.register.ComparisonTypeDeterminant;
import com.mathworks.comparisons.register.datatype.CDataTypeXML;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties.CorePropertiesXmlComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalResources;

import java.util.ArrayList;
import java.util.Collection;

public class ComparisonPluginXMLComp extends ComparisonPluginImpl {

    public ComparisonPluginXMLComp() {
        addComparisonTypes();
    }

    private void addComparisonTypes() {
        addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE,
                ComparisonPluginXMLComp.constructComparisonType());
        addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE,
                CorePropertiesXmlComparisonType.getInstance());
    }

    private static ComparisonType constructComparisonType() {
        // The pair collection must be non-empty, because ComparisonTypeXML.Builder.build rejects
        // an empty one with IllegalArgumentException.
        Collection<ComparisonTypeDeterminantCheckerPair<? extends ComparisonTypeDeterminant<?>>> determinantCheckers;
        determinantCheckers = new ArrayList<ComparisonTypeDeterminantCheckerPair<? extends ComparisonTypeDeterminant<?>>>();

        // Add the determinant that tells if we should use this comparison or not
        determinantCheckers.add(new ComparisonTypeDeterminantCheckerPair<CTypeDeterminantXMLRoot>(
                CTypeDeterminantXMLRoot.getInstance(),
                new CTDValueCheckerXMLAnyTag()));

        // Neither factory nor rules-provider setter is called, so the builder defaults
        // XMLComparisonFactory and XMLComparisonRulesProvider are kept.
        return new ComparisonTypeXML.Builder()
                .setDataType(CDataTypeXML.getInstance())
                .setDescription(LocalResources.getString("xmlcomparison.type"))
                .setDeterminantCheckers(determinantCheckers)
                .build();
    }
}
