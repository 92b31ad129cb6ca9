package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.labelData;

import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.comparisons.plugin.impl.ComparisonPluginImpl;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTDValueCheckerXMLTagName;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLFile;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLRoot;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeDeterminantCheckerPair;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeXML;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.MetadataComparisonFactory;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.MetadataComparisonRulesProvider;

import java.util.ArrayList;
import java.util.Collection;

/**
 * LabelData comparison plugin. This comparison type is used to understand a comparison of a Metadata file that
 * contains a LabelData, found immediately below the Info contained within the xml file.
 */
public class LabelDataPluginXML extends ComparisonPluginImpl
{

    /**
     * One shared instance, so every comparison type built here reports the same data type.
     * LabelDataCustomizationManager selects its customizations by testing for this class.
     */
    private static final ComparisonDataType COMPARISON_DATA_TYPE = new LabelDataXMLType();
    private static final String             DESCRIPTION          = "Project Label Data";

    public LabelDataPluginXML()
    {
        // Registers a freshly built comparison type. Code that calls constructComparisonType
        // directly gets its own instance, but with the same data type.
        addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE, constructComparisonType());
    }

    /**
     * Provides access to the label data comparison type, without requiring access to the plugin.
     */
    public static ComparisonType constructComparisonType()
    {
        // set the determinants for this type of comparison
        Collection<ComparisonTypeDeterminantCheckerPair> determinantCheckers = new ArrayList<ComparisonTypeDeterminantCheckerPair>();
        // the root tag is always "Info"
        determinantCheckers.add(new ComparisonTypeDeterminantCheckerPair(CTypeDeterminantXMLRoot.getInstance(),
                new CTDValueCheckerXMLTagName("Info")));
        // the filename is always constant
        determinantCheckers.add(new ComparisonTypeDeterminantCheckerPair(CTypeDeterminantXMLFile.getInstance(), new LabelDataChecker()));

        // Label data reuses the generic metadata rules and comparison factory. Only the
        // determinants and the data type are specific to labels.
        ComparisonType ct = new ComparisonTypeXML.Builder()
                            .setDataType(COMPARISON_DATA_TYPE)
                            .setDescription(DESCRIPTION)
                            .setDeterminantCheckers((Collection) determinantCheckers)
                            .setRulesProvider(new MetadataComparisonRulesProvider())
                            .setComparisonFactory(new MetadataComparisonFactory())
                            .build();

        return ct;
    }
}
