/*
 * Registers a comparison type for label data metadata XML files with the comparison framework. The
 * constructor builds the type through constructComparisonType and adds it as the plugin's
 * COMPARISONTYPE component. That type pairs two determinant checks, one on the XML root tag and
 * one on the file as a whole, and attaches the shared metadata rules provider and comparison
 * factory.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.labelData;

import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.comparisons.plugin.impl.ComparisonPluginImpl;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTDValueCheckerXMLTagName;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLFile;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLRoot;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeDeterminantCheckerPair;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeXML;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.MetadataComparisonFactory;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.MetadataComparisonRulesProvider;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This is the label data metadata comparison plugin.<br/>
 * For more information on metadata files see {@link com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.MetadataTypeChecker}.
 */
public class LabelDataPluginXML extends ComparisonPluginImpl {

    /**
     * One data type instance is shared by every comparison type this class builds.
     * LabelDataCustomizationManager recognizes label data with an instanceof LabelDataXMLType
     * check, so changing the class used here changes which customizations apply.
     */
    private static final ComparisonDataType COMPARISON_DATA_TYPE = new LabelDataXMLType();
    private static final String DESCRIPTION = "Project Label Data";

    public LabelDataPluginXML() {
        addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE, constructComparisonType());
    }

    /**
     * Public and static so the type can be built without a plugin instance. Each call returns a
     * new ComparisonType but reuses the static data type and description.
     */
    public static ComparisonType constructComparisonType() {
        Collection<ComparisonTypeDeterminantCheckerPair> checkerPair = new ArrayList<ComparisonTypeDeterminantCheckerPair>();
        // The file's root element must be named Info, and the second pair hands the whole file to
        // LabelDataChecker, which is set up for the "LabelData" metadata type.
        checkerPair.add(new ComparisonTypeDeterminantCheckerPair(CTypeDeterminantXMLRoot.getInstance(), new CTDValueCheckerXMLTagName("Info")));
        checkerPair.add(new ComparisonTypeDeterminantCheckerPair(CTypeDeterminantXMLFile.getInstance(), new LabelDataChecker()));
        return new ComparisonTypeXML.Builder().setDataType(COMPARISON_DATA_TYPE)
                                              .setDescription(DESCRIPTION)
                                              .setDeterminantCheckers((Collection) checkerPair)
                                              .setRulesProvider(new MetadataComparisonRulesProvider())
                                              .setComparisonFactory(new MetadataComparisonFactory())
                                              .build();
    }
}
