/*
 * Builds the list of part comparisons that make up one template comparison, in a fixed order: the
 * core properties XML file, then the template's contained files as a single binary part, then
 * whatever a subclass adds. Parts are found by name in each source's comparison collection, read
 * with subfolders and with names relative to the empty root. The contained-files part is
 * identified as fsroot/, the same tag that the template node and difference customizations match
 * on. Subclasses choose where the contained files come from and which extra comparisons to append.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.collection.ComparisonCollection;
import com.mathworks.comparisons.collection.ComparisonCollectionUtilities;
import com.mathworks.comparisons.main.ComparisonTool;
import com.mathworks.comparisons.opc.Part;
import com.mathworks.comparisons.opc.PartBuilder;
import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.register.ComparisonTypeFeature;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.info.CSPInfoIncludeRelativeFrom;
import com.mathworks.comparisons.source.info.CSPInfoIncludeSubFolders;
import com.mathworks.comparisons.source.property.CSPropertyComparisonCollection;
import com.mathworks.toolbox.rptgenxmlcomp.opc.OPCPartNodeFactory;
import com.mathworks.toolbox.rptgenxmlcomp.opc.PartComparison;
import com.mathworks.toolbox.rptgenxmlcomp.opc.XMLPartComparison;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

import org.apache.commons.lang.Validate;

/**
 * Class that contains the logic for constructing all the {@link PartComparison}s that will need to be executed for a
 * template comparison.
 */
public abstract class TemplatePartComparisonFactory {

    protected TemplatePartComparisonFactory() {
    }

    public Collection<PartComparison> generatePartComparisons(ComparisonSource left, ComparisonSource right) {
        // Validate.notNull throws IllegalArgumentException for a null source, before any
        // comparison is built.
        Validate.notNull(left);
        Validate.notNull(right);

        Collection<PartComparison> generatedPartComparisonCollection = new ArrayList<PartComparison>();
        generatedPartComparisonCollection.add(createCorePropertiesComparison(left, right));
        generatedPartComparisonCollection.add(createTemplateFilesComparison(left, right));
        generatedPartComparisonCollection.addAll(getAdditionalTemplateFileComparisons(left, right));
        return generatedPartComparisonCollection;
    }

    private static PartComparison createCorePropertiesComparison(ComparisonSource left, ComparisonSource right) {
        final String corePropertyPartName = "metadata/coreProperties.xml"; //$NON-NLS-1$
        return createXMLFilePartComparison(left, right, corePropertyPartName);
    }

    /**
     * Both sides use the same file name. The comparison type is the one the comparison tool finds
     * most suitable for the two underlying sources, with no required features. It is protected so
     * subclasses can reuse it for extra XML files.
     */
    protected static PartComparison createXMLFilePartComparison(ComparisonSource left, ComparisonSource right, String filename) {
        PartComparisonSource leftPartSource = getXMLFilePartSource(left, filename);
        PartComparisonSource rightPartSource = getXMLFilePartSource(right, filename);

        return new XMLPartComparison(leftPartSource, rightPartSource, getMostSuitableComparisonType(leftPartSource, rightPartSource),
                                     new OPCPartNodeFactory());
    }

    private static ComparisonType getMostSuitableComparisonType(PartComparisonSource parta, PartComparisonSource partb) {
        return ComparisonTool.getInstance().getMostSuitableComparisonType(
                parta.getSource(),
                partb.getSource(),
                EnumSet.noneOf(ComparisonTypeFeature.class));
    }

    private static PartComparisonSource getXMLFilePartSource(ComparisonSource source, String filePath) {
        // The collection includes subfolders and uses names relative to the empty root, so a
        // nested file is found by its full path, such as metadata/coreProperties.xml.
        final ComparisonCollection rootCollection = source.getPropertyValue(
                CSPropertyComparisonCollection.getInstance(),
                new ComparisonSourcePropertyInfo[] { new CSPInfoIncludeSubFolders(true), new CSPInfoIncludeRelativeFrom("") }); //$NON-NLS-1$
        ComparisonSource templateSourceChild = ComparisonCollectionUtilities.getSourceByName(rootCollection, filePath);
        // The part's ID and path are both the file name, and its parent is empty.
        Part leftPart = new PartBuilder().setID(filePath).setPath(filePath).setParent("").build(); //$NON-NLS-1$
        return new PartComparisonSource(leftPart, templateSourceChild);
    }

    private PartComparison createTemplateFilesComparison(ComparisonSource leftSource, ComparisonSource rightSource) {
        PartComparisonSource leftPartSource = getTemplateFilesPartSource(leftSource);
        PartComparisonSource rightPartSource = getTemplateFilesPartSource(rightSource);

        // Gets the whole template sources as well as the fsroot part sources, since
        // TemplatePartComparison lists and compares the contained files itself.
        return new TemplatePartComparison(leftPartSource, rightPartSource, leftSource, rightSource);
    }

    private PartComparisonSource getTemplateFilesPartSource(ComparisonSource source) {
        ComparisonSource templateEntries = getTemplateContainedFilesSource(source);
        Part leftPart = new PartBuilder().setID("fsroot/").setPath("fsroot/").setParent("").build(); //$NON-NLS-1$ //$NON-NLS-2$
        return new PartComparisonSource(leftPart, templateEntries);
    }

    /**
     * Supplies the source whose contents stand for the template's contained files; it is wrapped
     * as the fsroot/ part.
     */
    protected abstract ComparisonSource getTemplateContainedFilesSource(ComparisonSource source);

    /**
     * Returns any {@link PartComparison}s that need to be executed apart from the core properties and the contained
     * template files.
     */
    protected abstract Collection<PartComparison> getAdditionalTemplateFileComparisons(ComparisonSource left, ComparisonSource right);
}
