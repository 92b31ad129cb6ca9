/*
 * Registers the XML comparison type for parts whose root element is mwcoreProperties, and decides
 * which package parts it handles. The comparison type is built once during class initialization
 * from a single root-tag checker, the shared data type singleton and a rules provider, and
 * getInstance hands back that one object. getPartDiffSet matches the two fixed metadata part paths
 * and claims no child parts.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.mwcoreproperties;

import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.opc.PartDiffSet;
import com.mathworks.comparisons.opc.PartUtils;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTDValueCheckerXMLTagName;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLRoot;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeDeterminantCheckerPair;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeXML;

import java.util.ArrayList;
import java.util.Collection;

public class MWCorePropertiesXMLComparisonType {

    private static final String DESCRIPTION = "MW Core Properties XML Comparison";
    /**
     * ROOT_TAG is a compile-time constant, so it is already usable here even though it is declared
     * below; a non-constant value in its place would still be null when this initializer runs.
     */
    private static final ComparisonType COMPARISON_TYPE = constructComparisonType();

    private static final String ROOT_TAG = "mwcoreProperties";

    /**
     * Resolves to "/metadata/mwcoreProperties.xml"; the extension path below resolves to
     * "/metadata/mwcorePropertiesExtension.xml".
     */
    public static final String MW_CORE_PROPERTIES_PART_PATH = "/metadata/" + ROOT_TAG + ".xml";
    public static final String MW_CORE_PROPERTIES_EXTENSION_PART_PATH = "/metadata/" + ROOT_TAG + "Extension" + ".xml";

    /**
     * No instances; all access is static.
     */
    private MWCorePropertiesXMLComparisonType() {
    }

    public static ComparisonType getInstance() {
        return COMPARISON_TYPE;
    }

    private static ComparisonType constructComparisonType() {
        final Collection<ComparisonTypeDeterminantCheckerPair<?>> determinantCheckers = new ArrayList<ComparisonTypeDeterminantCheckerPair<?>>();
        // The only determinant check: the document's root element tag must equal ROOT_TAG.
        determinantCheckers.add(new ComparisonTypeDeterminantCheckerPair<>(CTypeDeterminantXMLRoot.getInstance(), new CTDValueCheckerXMLTagName(ROOT_TAG)));

        return new ComparisonTypeXML.Builder()
                .setDataType(MWCorePropertiesXMLDataType.getInstance())
                .setDescription(DESCRIPTION)
                .setDeterminantCheckers(determinantCheckers)
                .setRulesProvider(new MWCorePropertiesXMLRulesProvider())
                .build();
    }

    /**
     * A new anonymous PartDiffSet is built on each call, with no shared state.
     */
    public static PartDiffSet getPartDiffSet() {
        return new PartDiffSet() {

            @Override
            public boolean isHandledRoot(final PartComparisonSource partComparisonSource) {
                // A part is a handled root when its path equals either metadata path, compared
                // through PartUtils.pathEquals.
                return PartUtils.pathEquals(partComparisonSource.getPart().getPath(), MW_CORE_PROPERTIES_PART_PATH) ||
                        PartUtils.pathEquals(partComparisonSource.getPart().getPath(), MW_CORE_PROPERTIES_EXTENSION_PART_PATH);
            }

            @Override
            public boolean isHandledChild(final PartComparisonSource partComparisonSource) {
                // No part is treated as a child of these roots.
                return false;
            }
        };
    }
}
