/*
 * Registers the monolithic project metadata comparison with the comparisons framework: the
 * constructor builds the comparison type and adds it as the plugin's comparison-type component.
 * The type is XML-based, uses the bundled rules file, and identifies candidate files through two
 * checks on the document's root element.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.monolithic;

import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.comparisons.plugin.impl.ComparisonPluginImpl;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTDValueCheckerXMLTagName;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLRoot;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeDeterminantCheckerPair;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeXML;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Defines the comparison for a monolithic project metadata file
 */
public class MonolithicMetadataPluginXML extends ComparisonPluginImpl {

    /**
     * One shared data type instance is used by every comparison type that constructComparisonType
     * builds.
     */
    private static final ComparisonDataType COMPARISON_DATA_TYPE = new MonolithicMetadataXMLDataType();
    private static final String DESCRIPTION  = "Project Monolithic Metadata";


    public MonolithicMetadataPluginXML() {
        addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE,
                constructComparisonType());
    }

    /**
     * Static, so the comparison type can be built without a plugin instance; each call builds a
     * new type.
     */
    public static ComparisonType constructComparisonType() {
        Collection<ComparisonTypeDeterminantCheckerPair> determinantCheckers = new ArrayList<>();
        // Both pairs inspect the same root element: this one requires the tag name project, the
        // next requires the MetadataType attribute to be monolithic.
        determinantCheckers.add(new ComparisonTypeDeterminantCheckerPair(CTypeDeterminantXMLRoot.getInstance(),
                (ComparisonTypeDeterminantValueChecker) new CTDValueCheckerXMLTagName("project")));
        determinantCheckers.add(new ComparisonTypeDeterminantCheckerPair(CTypeDeterminantXMLRoot.getInstance(),
                new MonolithicMetadataChecker()));

        // The raw collection cast lets the list of pairs be passed to the builder's
        // setDeterminantCheckers.
        return new ComparisonTypeXML.Builder()
                .setDataType(COMPARISON_DATA_TYPE)
                .setDescription(DESCRIPTION)
                .setRulesProvider(new MonolithicMetadataComparisonRulesProvider())
                .setDeterminantCheckers((Collection) determinantCheckers)
                .build();
    }
}
