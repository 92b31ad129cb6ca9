/*
 * Builds an XML comparison from two comparison sources and wraps its result in a layered report
 * for the user interface. createComparison first turns the sources and parameters into a
 * ComparisonArguments set: the left and right files, the rules provider's arguments, an optional
 * filter state and a merged list of Java class paths. It then passes those arguments to an
 * XMLComparisonImpl.Builder, which subclasses may adjust through customizeBuilder. buildDecorator
 * stacks report decorators around a base report and registers a listener that tells the outermost
 * report to close when the sides are swapped or the comparison is refreshed.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.event.ComparisonEventAdapter;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.ZipEntrySource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonImpl;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgumentType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.FilterStateComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.PathComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFile;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFileWrapper;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFileZipEntry;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.ReportableXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.XMLReportGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ExportableXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.FilterableXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.PrintAwareXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.RefreshableXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.SearchableXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.TraversableXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.XMLCompReportDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.XMLComparisonReportDecoration;
import com.mathworks.toolbox.rptgenxmlcomp.matlab.EditsDriverFacade;
import com.mathworks.toolbox.rptgenxmlcomp.matlab.XMLEditsDriverFacade;
import com.mathworks.toolbox.rptgenxmlcomp.parameters.ComparisonParameterFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.parameters.ComparisonParameterJavaClassPath;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Class defining the driver for an xml comparison, capable of building an xml comparison and an
 * appropriate report.
 */
public class XMLComparisonDriver extends AbstractComparisonDriver {
    /**
     * Kept so that argument generation and the refreshable report can read the sources and
     * parameters after construction.
     */
    private final ComparisonData fComparisonData;
    /**
     * Taken from the data once at construction; generateComparisonArguments adds whatever
     * arguments it returns to every comparison this driver creates.
     */
    private final ComparisonRulesProvider fRulesProvider;
    
    /**
     * Constructs an {@link XMLComparisonDriver} from the provided {@link ComparisonData}.
     * 
     * @param comparisonData the data from which the driver should be constructed.
     */
    public XMLComparisonDriver(final XMLComparisonData comparisonData) {
        // The data type comes from the data itself, so getComparisonDataType later returns the
        // type that the XMLComparisonData reported.
        super(comparisonData, comparisonData.getComparisonDataType());
        fComparisonData = comparisonData;
        fRulesProvider = comparisonData.getComparisonRulesProvider();
    }
    
    /**
     * Method to allow customizing the comparison builder before it constructs the
     * {@link XMLComparison}.  This method is meant to be overriden.
     * 
     * @param builder the {@link XMLComparisonImpl.Builder} to be customized.
     */
    protected void customizeBuilder(final XMLComparisonImpl.Builder builder) { }
    
    @Override
    protected XMLComparison createComparison() throws ComparisonException {
        // Arguments are fully assembled before the builder exists, so customizeBuilder sees the
        // final argument set and can only replace it, not add to it piecemeal.
        final ComparisonArguments arguments = generateComparisonArguments();
        final XMLComparisonImpl.Builder builder = new XMLComparisonImpl.Builder()
            .setComparisonData(fComparisonData)
            .setTempDir(getTempDir())
            .setComparisonDataType(getComparisonDataType())
            .setComparisonArguments(arguments)
            .setMessageHandler(getMessageHandler());
        // Runs after every standard setter so that an override can replace any of those settings
        // before build.
        customizeBuilder(builder);
        return builder.build();
    }

    private ComparisonArguments generateComparisonArguments()
    {
        // The first source is always treated as the left file and the second as the right, so the
        // data must hold at least two sources.
        final ComparisonSourceFile leftFile = createFileFromComparisonSource(fComparisonData.getComparisonSources().get(0));
        final ComparisonSourceFile rightFile = createFileFromComparisonSource(fComparisonData.getComparisonSources().get(1));
        final ComparisonArguments arguments = new ComparisonArguments(leftFile, rightFile);

        // Rule arguments come after the two files and before the parameter-driven arguments, which
        // lets the class path step below see a PATHS argument that the rules provider supplied.
        arguments.addArguments(fRulesProvider.getComparisonArguments());

        // The filter state is only added when the parameter is present; its value is cast to a map
        // of names to flags without checking.
        if(fComparisonData.getComparisonParameters().hasParameter(ComparisonParameterFilterState.getInstance())) {
            arguments.addArgument(new FilterStateComparisonArgument(
                    (Map<String, Boolean>) fComparisonData.getComparisonParameters().getValue(ComparisonParameterFilterState.getInstance())));
        }

        // Java Class Path handling
        if(fComparisonData.getComparisonParameters().hasParameter(ComparisonParameterJavaClassPath.getInstance())) {

            // Any existing PATHS value, for example one from the rules provider, is read first. It
            // is then removed so that only one PATHS argument remains once the merged list is
            // added back.
            ArrayList<String> paths = (ArrayList<String>)arguments.extractSingleArgumentValue(ComparisonArgumentType.PATHS);
            if(paths != null) {
                arguments.removeArgumentsByType(ComparisonArgumentType.PATHS);
            } else {
                paths = new ArrayList<String>();
            }

            // A LinkedHashSet keeps first-seen order and drops duplicates. For example, existing
            // paths [a.jar] plus parameter paths [b.jar, a.jar] give [a.jar, b.jar].
            Collection<String> currentPaths = new LinkedHashSet<String>(paths);
            currentPaths.addAll((Collection<String>)fComparisonData.getComparisonParameters().getValue(ComparisonParameterJavaClassPath.getInstance()));
            arguments.addArgument(new PathComparisonArgument(new ArrayList<String>(currentPaths)));
        }

        return arguments;
    }

    /**
     * Zip entry sources need their own file type; every other kind of source is wrapped
     * generically.
     */
    private static ComparisonSourceFile createFileFromComparisonSource(final ComparisonSource source) {
        if (source instanceof ZipEntrySource) {
            return new ComparisonSourceFileZipEntry(source);
        } else {
            return new ComparisonSourceFileWrapper(source);
        }
    }
    
    @Override
    protected XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> buildDecorator(final ExecutorService executor) {
        // Each report below wraps the one built before it, so the order fixes how calls pass
        // through the layers. Filterable is the outermost layer and is the one returned, and the
        // base decorator is the innermost.
        final XMLCompReportDecorator baseReport =
            new XMLCompReportDecorator(executor, getComparisonServiceSet().getLogger());
        final PrintAwareXMLComparisonReport printAwareReport = new PrintAwareXMLComparisonReport(baseReport);

        final ExportableXMLComparisonReport exportableXMLComparisonReport =
            new ExportableXMLComparisonReport(printAwareReport, getComparisonServiceSet(),
                new Retriever<EditsDriverFacade>() {
                    @Override
                    public EditsDriverFacade get() {
                        return new XMLEditsDriverFacade(getComparison());
                    }
                });

        final RefreshableXMLComparisonReport refreshableReport =
                new RefreshableXMLComparisonReport(
                    exportableXMLComparisonReport,
                    getEventDispatcher(),
                    getComparisonServiceSet().getExecutorService(),
                    fComparisonData.getComparisonParameters());

        final SearchableXMLComparisonReport searchableReport =
                new SearchableXMLComparisonReport(refreshableReport);

        final TraversableXMLComparisonReport traversableReport =
            new TraversableXMLComparisonReport(searchableReport, getComparisonServiceSet());

        final ReportableXMLComparisonReport reportableReport =
                new ReportableXMLComparisonReport(traversableReport, new XMLReportGenerator(), getComparisonServiceSet());

        final FilterableXMLComparisonReport filterableReport =
                new FilterableXMLComparisonReport(reportableReport, getComparisonServiceSet(), getFilterNotifier());

        // Swapping sides and refreshing both end the report shown, so the returned report is told
        // it is closing before either action proceeds.
        getEventDispatcher().addComparisonEventListener(new ComparisonEventAdapter() {
            @Override
            public void swappingSides()
            {
                closeReport();
            }

            @Override
            public void refreshing()
            {
                closeReport();
            }

            // The cast relies on FilterableXMLComparisonReport also being an
            // XMLComparisonReportCustomization.
            private void closeReport()
            {
                ((XMLComparisonReportCustomization) filterableReport).reportClosing();
            }
        });

        return filterableReport;
    }
}
