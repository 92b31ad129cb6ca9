/*
 * Registers a comparison type for XML project metadata files. constructComparisonType builds two
 * determinant/checker pairs: the XML root element must be tagged "Info", and the whole file must
 * pass FileMetadataChecker. It hands both pairs, with the ProjectMetadata data type, description,
 * rules provider and comparison factory, to ComparisonTypeXML.Builder. The constructor registers
 * the built type as this plugin's COMPARISONTYPE component.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.fileMetadata;

import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.comparisons.plugin.impl.ComparisonPluginImpl;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTDValueCheckerXMLTagName;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLFile;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLRoot;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeDeterminantCheckerPair;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeXML;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.MetadataComparisonFactory;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.MetadataComparisonRulesProvider;

import java.util.ArrayList;
import java.util.Collection;

public class FileMetadataPluginXML extends ComparisonPluginImpl {
    /**
     * One data type instance is shared by every comparison type built here, so all of them report
     * the same ProjectMetadata type.
     */
    private static final ComparisonDataType COMPARISON_DATA_TYPE = new FileMetadataTypeXML();

    private static final String DESCRIPTION = "Project Metadata";

    public FileMetadataPluginXML() {
        addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE, constructComparisonType());
    }

    /**
     * Static, so the type can be built without a plugin instance. Each call creates new checkers,
     * a new rules provider and a new factory.
     */
    public static ComparisonType constructComparisonType() {
        Collection<ComparisonTypeDeterminantCheckerPair> dAndC = new ArrayList<>();

        // check root element is named "Info"
        final CTDValueCheckerXMLTagName valCheckerTagName = new CTDValueCheckerXMLTagName("Info");
        // The root-tag check is listed before the file-content check.
        final ComparisonTypeDeterminantCheckerPair pair1 = new ComparisonTypeDeterminantCheckerPair(CTypeDeterminantXMLRoot.getInstance(), (ComparisonTypeDeterminantValueChecker) valCheckerTagName);
        dAndC.add(pair1);

        // check the file holds file metadata
        final ComparisonTypeDeterminantCheckerPair pair2 = new ComparisonTypeDeterminantCheckerPair(CTypeDeterminantXMLFile.getInstance(), new FileMetadataChecker());
        dAndC.add(pair2);

        // The determinant list is passed through a raw Collection cast to match the builder's
        // parameter.
        return new ComparisonTypeXML.Builder()
                .setDataType(COMPARISON_DATA_TYPE)
                .setDescription(DESCRIPTION)
                .setDeterminantCheckers((Collection) dAndC)
                .setRulesProvider(new MetadataComparisonRulesProvider())
                .setComparisonFactory(new MetadataComparisonFactory())
                .build();
    }
}
