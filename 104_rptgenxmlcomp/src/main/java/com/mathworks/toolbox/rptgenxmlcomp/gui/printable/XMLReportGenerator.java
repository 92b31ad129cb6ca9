/*
 * Sets up the HTML report generator for XML files. It uses the slash-path generator for node paths
 * and a single environment provider that reports the MATLAB product version. For each report it
 * creates four per-source providers.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info.ChecksumInfoProvider;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info.EnvironmentInfoProvider;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info.FileFolderInfoProvider;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info.FileNameInfoProvider;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info.LastModifiedInfoProvider;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info.ProductVersionEnvInfo;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info.SourceInfoProvider;

import java.util.ArrayList;
import java.util.Collection;

/**
 *  Generates HTML reports for the results of an XML comparison.
 */
public class XMLReportGenerator extends XMLHTMLReportGenerator {
    public XMLReportGenerator() {
        // The provider list comes from a static method because an argument to super() cannot use
        // the instance being constructed.
        super(new XMLNodePathGenerator(), getEnvironmentInfoProviders());
    }

    @Override
    protected Collection<SourceInfoProvider> getSourceInfoProviders(Collection<ComparisonSource> comparisonSources) {
        // A new list is built on each call, and its order (name, folder, last modified, checksum)
        // sets the row order of the file info table.
        final Collection<SourceInfoProvider> sourceInfoProviders = new ArrayList<SourceInfoProvider>();
        sourceInfoProviders.add(new FileNameInfoProvider(comparisonSources));
        sourceInfoProviders.add(new FileFolderInfoProvider(comparisonSources));
        sourceInfoProviders.add(new LastModifiedInfoProvider(comparisonSources));
        sourceInfoProviders.add(new ChecksumInfoProvider(comparisonSources));
        return sourceInfoProviders;
    }

    private static Collection<EnvironmentInfoProvider> getEnvironmentInfoProviders() {
        final Collection<EnvironmentInfoProvider> infoProviders = new ArrayList<EnvironmentInfoProvider>();
        infoProviders.add(new ProductVersionEnvInfo("MATLAB"));
        return infoProviders;
    }
}
