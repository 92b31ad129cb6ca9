/*
 * Builds and presents a comparison of two zip-packaged templates. The constructor keeps the part
 * factory, the comparison data and the type factory, and builds a Swing UI service set from the
 * data's service set and the inherited UI executor. createComparison wraps the first and second
 * comparison sources as zip collections, asks the part factory for per-part comparisons between
 * them, and hands everything to a TemplateComparison with a new two-way customization handler.
 * buildDecorator wraps a template report decoration in successive report layers that add printing,
 * export, refresh, search and traversal.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.collection.impl.ZipFileCollection;
import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.concr.ComparisonUtilities;
import com.mathworks.comparisons.decorator.impl.ComparisonHelpAction;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.gui.hierarchical.find.EmptyFindAppSet;
import com.mathworks.comparisons.gui.hierarchical.util.SwingUIServiceSet;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.FileSourceCollection;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.TwoWayCustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ExportableXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.PrintAwareXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.RefreshableXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.SearchableXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.TraversableXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.matlab.EditsDriverFacade;
import com.mathworks.toolbox.rptgenxmlcomp.matlab.XMLEditsDriverFacade;
import com.mathworks.toolbox.rptgenxmlcomp.opc.PartComparison;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver;
import com.mathworks.toolbox.rptgenxmlcomp.template.gui.TemplateComparisonReportDecoration;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.util.Collection;
import java.util.concurrent.ExecutorService;

import javax.swing.Action;

/**
 * This class provides a driver to perform a template comparison with the specified {@link ComparisonData}.
 */
public class TemplateComparisonDriver extends AbstractComparisonDriver {

    /** {@link TemplatePartComparisonFactory} to use during the comparison. */
    private final TemplatePartComparisonFactory fPartComparisonFactory;
    /** {@link ComparisonData} to use. */
    private final ComparisonData fComparisonData;
    /** UI service providing {@link UIServiceSet}. */
    private final UIServiceSet fUIServiceSet;
    /**
     * Passed unchanged to each TemplateComparison built here, which uses it to produce its
     * comparison type.
     */
    private final TemplateComparison.TypeFactory fTypeFactory;

    /**
     * Construct a {@link TemplateComparisonDriver} with the specified {@link ComparisonData}
     * and {@link TemplatePartComparisonFactory}.
     *
     * @param comparisonData         {@link ComparisonData} to use.
     * @param partComparisonFactory  {@link TemplatePartComparisonFactory} to use.
     * @param comparisonDataType     Data type for the reports.
     * @param typeFactory            Factory producing the comparison type.
     */
    public TemplateComparisonDriver( final ComparisonData comparisonData,
                                     final TemplatePartComparisonFactory partComparisonFactory, final ComparisonDataType comparisonDataType,
                                      final TemplateComparison.TypeFactory typeFactory ) {

        // The same data is also kept in fComparisonData, which is read for the sources and
        // parameters.
        super( comparisonData, comparisonDataType );
        fPartComparisonFactory = partComparisonFactory;
        fComparisonData = comparisonData;
        fTypeFactory = typeFactory;
        // Find support is empty, the service set comes from the comparison data, and UI work runs
        // on the executor returned by getUIExecutor.
        fUIServiceSet = new SwingUIServiceSet( new EmptyFindAppSet(),
                                               ComparisonUtilities.getServiceSet( fComparisonData ), getUIExecutor() );
    }

    /**
     * Retrieve the {@link UIServiceSet} for the driver.
     *
     * @return {@link UIServiceSet} for the driver.
     */
    public UIServiceSet getUIServiceSet() {
        // Returns the one instance made in the constructor, so callers and the export layer share
        // it.
        return fUIServiceSet;
    }

    /**
     * Build a new {@link XMLComparison} with the {@link ComparisonData} associated with the driver.
     *
     * @return {@link XMLComparison} to perform.
     * @throws ComparisonException Exception thrown when the {@link XMLComparison} cannot be built.
     */
    @Override
    protected XMLComparison createComparison() throws ComparisonException {
        // Index 0 is taken as the left side and index 1 as the right, so the source list must hold
        // at least two entries.
        final FileSourceCollection leftCollection = new FileSourceCollection(
                fComparisonData.getComparisonSources().get( 0 ),
                ZipFileCollection.class );
        final FileSourceCollection rightCollection = new FileSourceCollection(
                fComparisonData.getComparisonSources().get( 1 ),
                ZipFileCollection.class );

        // Parts are compared between these collection objects, and the same objects become the
        // left and right sources of the TemplateComparison below.
        final Collection< PartComparison > partComparisons = fPartComparisonFactory.generatePartComparisons(
                leftCollection, rightCollection );

        // Each comparison gets its own TwoWayCustomizationHandler built from the inherited data
        // type, along with the inherited temp directory and the data's comparison parameters.
        return new TemplateComparison( leftCollection, rightCollection, partComparisons,
                                       getTempDir(), fComparisonData.getComparisonParameters(),
                                       new TwoWayCustomizationHandler( getComparisonDataType() ),
                                       fTypeFactory );
    }

    @Override
    protected XMLComparisonReportCustomization< XMLComparison> buildDecorator(
            final ExecutorService serviceExecutor ) {

        // This is the innermost report layer, and its help action comes from createHelpAction,
        // which subclasses may override.
        final TemplateComparisonReportDecoration decorator = new TemplateComparisonReportDecoration(
                serviceExecutor, getComparisonServiceSet().getLogger(), createHelpAction() );
        final PrintAwareXMLComparisonReport report = new PrintAwareXMLComparisonReport( decorator );
        // Export uses the shared UI service set.
        final ExportableXMLComparisonReport report2 = new ExportableXMLComparisonReport(
                report, getUIServiceSet(), new Retriever< EditsDriverFacade >() {

            // Each get builds a new XMLEditsDriverFacade over whatever getComparison returns at
            // that moment, not over a comparison captured when the report was built.
            @Override
            public EditsDriverFacade get() {
                return new XMLEditsDriverFacade( getComparison() );
            }
        } );
        // Refresh is given the event dispatcher, the service set's executor and the same
        // comparison parameters used to build the comparison.
        final RefreshableXMLComparisonReport report3 = new RefreshableXMLComparisonReport( report2,
                                                                                           getEventDispatcher(), getComparisonServiceSet().getExecutorService(),
                                                                                           fComparisonData.getComparisonParameters() );

        final SearchableXMLComparisonReport report4 = new SearchableXMLComparisonReport( report3 );
        // Traversal is the outermost layer and is the object returned.
        return new TraversableXMLComparisonReport( report4, getComparisonServiceSet() );
    }

    protected Action createHelpAction() {
        // The help action is built with a fixed key and then disabled, so it cannot be triggered.
        final Action action = new ComparisonHelpAction( "disabled" );
        action.setEnabled( false );
        return action;
    }
}
