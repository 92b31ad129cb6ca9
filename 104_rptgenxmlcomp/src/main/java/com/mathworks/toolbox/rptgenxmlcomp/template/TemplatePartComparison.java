/*
 * Decides whether the contained files of two templates are byte-for-byte identical. MATLAB is
 * asked, on its own thread, for the list of paths each template contains. The two lists must have
 * the same size, and the left must hold every right path. Each left path is then mapped to the
 * matching entry under the fsroot folder in each source's collection, and the pair is compared as
 * binary. The whole template sources are kept alongside the part sources given to the superclass,
 * because the file lists and entries are read from them.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.collection.ComparisonCollection;
import com.mathworks.comparisons.collection.ComparisonCollectionUtilities;
import com.mathworks.comparisons.compare.concr.BinaryComparison;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.info.CSPInfoIncludeRelativeFrom;
import com.mathworks.comparisons.source.info.CSPInfoIncludeSubFolders;
import com.mathworks.comparisons.source.property.CSPropertyComparisonCollection;
import com.mathworks.comparisons.util.CurrentMatlab;
import com.mathworks.comparisons.util.FileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.opc.BinaryPartComparison;
import com.mathworks.toolbox.rptgenxmlcomp.opc.OPCPartNodeFactory;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Represents the binary comparison of the files contained within a template.
 */
public class TemplatePartComparison extends BinaryPartComparison {

    private final ComparisonSource fLeftSource;
    private final ComparisonSource fRightSource;

    /**
     * Package-private, so it is built by TemplatePartComparisonFactory, which passes the fsroot
     * part sources together with the whole template sources.
     */
    TemplatePartComparison(PartComparisonSource part1, PartComparisonSource part2, ComparisonSource leftSource, ComparisonSource rightSource) {
        super(part1, part2, new OPCPartNodeFactory());
        fLeftSource = leftSource;
        fRightSource = rightSource;
    }

    @Override
    protected boolean calculateBinaryEqual() throws ComparisonException {
        Collection<String> leftFiles = getTemplateFiles(fLeftSource);
        Collection<String> rightFiles = getTemplateFiles(fRightSource);
        if (leftFiles.size() != rightFiles.size()) {
            return false;
        }
        if (!leftFiles.containsAll(rightFiles)) {
            return false;
        }
        // A path whose entry cannot be found in either collection is skipped and does not make the
        // result false. Any IO failure while comparing is rethrown as an XMLComparisonException.
        for (String filePath : leftFiles) {
            ComparisonSource leftSource = getEntrySource(fLeftSource, filePath);
            ComparisonSource rightSource = getEntrySource(fRightSource, filePath);
            if (leftSource != null && rightSource != null) {
                try {
                    boolean binaryEqual = BinaryComparison.compare(leftSource, rightSource);
                    if (!binaryEqual) {
                        return false;
                    }
                } catch (IOException e) {
                    throw new XMLComparisonException(e);
                }
            }
        }
        return true;
    }

    private static Collection<String> getTemplateFiles(ComparisonSource template) throws XMLComparisonException {
        final Collection<String> templateFiles = new ArrayList<String>();
        try {
            final File file = FileUtils.convertComparisonSourceToFile(template);
            // invokeAndWait blocks until the MATLAB function has run, so templateFiles is filled
            // before it is returned. The list is final so the anonymous runnable can add to it.
            CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    // Requests one output, which is cast to a String array of contained paths.
                    String[] paths = (String[]) Matlab.mtFeval("xmlcomp.internal.template.getContainedPaths", //$NON-NLS-1$
                                                               new Object[] { file.getAbsolutePath() }, 1);
                    templateFiles.addAll(Arrays.asList(paths));
                }
            });
        } catch (FileNotFoundException | ComparisonException e) {
            throw new XMLComparisonException(e);
        }
        return templateFiles;
    }

    private static ComparisonSource getEntrySource(ComparisonSource source, String filePath) {
        // Backslashes are turned into forward slashes to match collection names, so for example
        // \sub\a.xml becomes /sub/a.xml and is looked up as fsroot/sub/a.xml.
        String collectionPath = filePath.replaceAll("\\\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
        final ComparisonCollection rootCollection = source.getPropertyValue(
                CSPropertyComparisonCollection.getInstance(),
                new ComparisonSourcePropertyInfo[] { new CSPInfoIncludeSubFolders(true), new CSPInfoIncludeRelativeFrom("") }); //$NON-NLS-1$
        return ComparisonCollectionUtilities.getSourceByName(rootCollection, "fsroot" + collectionPath);
    }
}
