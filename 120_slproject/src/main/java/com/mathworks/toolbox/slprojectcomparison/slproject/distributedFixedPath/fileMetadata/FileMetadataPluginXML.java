/*
 * Registers a comparison type for project metadata XML files. The constructor adds the type built
 * by constructComparisonType as the plugin's COMPARISONTYPE component. That type applies when the
 * XML root tag is "Info" and the file passes FileMetadataChecker. It hands comparison rules and
 * comparison creation to the metadata rules provider and factory.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.fileMetadata;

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

public class FileMetadataPluginXML extends ComparisonPluginImpl {

    /**
     * One shared data type instance; MetadataCustomizationManager matches data types by class, so
     * its customizations apply to this type.
     */
    private static final ComparisonDataType COMPARISON_DATA_TYPE = new FileMetadataTypeXML();

    private static final String DESCRIPTION = "Project Metadata";

    public FileMetadataPluginXML() {
        addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE, constructComparisonType());
    }

    /**
     * Public and static so the type can be built without creating a plugin; each call returns a
     * new type with fresh checkers, rules provider and factory.
     */
    public static ComparisonType constructComparisonType() {
        final Collection<ComparisonTypeDeterminantCheckerPair> determinantCheckers = new ArrayList<>();

        determinantCheckers.add(new ComparisonTypeDeterminantCheckerPair(CTypeDeterminantXMLRoot.getInstance(),
                        new CTDValueCheckerXMLTagName("Info")));

        determinantCheckers.add(new ComparisonTypeDeterminantCheckerPair(CTypeDeterminantXMLFile.getInstance(),
                        new FileMetadataChecker()));

        return new ComparisonTypeXML.Builder()
                .setDataType(COMPARISON_DATA_TYPE)
                .setDescription(DESCRIPTION)
                .setDeterminantCheckers((Collection) determinantCheckers)
                .setRulesProvider(new MetadataComparisonRulesProvider())
                .setComparisonFactory(new MetadataComparisonFactory())
                .build();
    }
}
