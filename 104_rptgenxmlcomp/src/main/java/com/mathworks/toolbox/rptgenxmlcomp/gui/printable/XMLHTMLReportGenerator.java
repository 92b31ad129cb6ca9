/*
 * Builds an HTML report of an XMLComparison's differences and writes it to a file as UTF-8.
 * generateContents adds the report sections to an HTMLDocBuilder in a fixed order: heading, file
 * info, environment, filter summary, then the diff table. Each table section adds its body markup
 * and its style separately. The diff table is filled by walking a left/right traversal. Each
 * difference whose two nodes are not both unchanged adds a four-column row (left path, left value,
 * right value, right path), followed by one row per visible parameter. Subclasses choose the
 * source info providers, and the constructor receives the path generator and the environment
 * providers.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.filter.ComparisonFilterState;
import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyTitle;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.traversal.XMLComparisonLeftRightTraversal;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.traversal.XMLComparisonTraversal;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.NodeGUIUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info.EnvironmentInfoProvider;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info.SourceInfoProvider;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalResources;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 *  Generates reports for the results of an {@link XMLComparison}.
 */
public abstract class XMLHTMLReportGenerator implements ReportGenerator {
    /**
     * Turns each left or right node into the text of its path column.
     */
    private final PrintableReportNodePathGenerator fPathGenerator;
    /**
     * Read-only view of the caller's collection; its providers are queried each time a report is
     * generated.
     */
    private final Collection<EnvironmentInfoProvider> fEnvironmentInfoProviders;

    private static final String LINE_BREAK = "<br />";
    private static final String H_SEPERATOR = "<HR>";
    private static final String H3 = "H3";
    private static final String H1 = "H1";
    private static final String BOLD = "b";
    /**
     * Whitespace that HTML would collapse or drop is replaced in parameter text so that it stays
     * visible; a tab becomes four non-breaking spaces.
     */
    private static final Map<Character, String> STRING_REPLACE_MAP;

    static {
        STRING_REPLACE_MAP = new HashMap<Character, String>();
        STRING_REPLACE_MAP.put(' ', "&nbsp;");
        STRING_REPLACE_MAP.put('\n', LINE_BREAK);
        STRING_REPLACE_MAP.put('\t', "&nbsp;&nbsp;&nbsp;&nbsp;");
    }

    /**
     * Formats the report timestamp as day, abbreviated month name, four-digit year and 24-hour
     * time.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

    /**
     * Constructor. Use {@link XMLReportGenerator} instead.
     *
     * @param pathGenerator the {@link PrintableReportNodePathGenerator} to use for generating
     * paths to the given nodes.
     * @param environmentInfoProviders a collection of 
     * {@link EnvironmentInfoProvider}s to be used for the environmental information.
     */
    protected XMLHTMLReportGenerator(PrintableReportNodePathGenerator pathGenerator,
                                     Collection<EnvironmentInfoProvider> environmentInfoProviders) {
        fPathGenerator = pathGenerator;
        fEnvironmentInfoProviders = Collections.unmodifiableCollection(environmentInfoProviders);
    }

    /**
     * @param comparisonSources the {@link ComparisonSource}s being compared.
     * @return the {@link Collection} of {@link SourceInfoProvider}s to be used for the
     * {@link SourceInfoProvider} information.
     */
    protected abstract Collection<SourceInfoProvider> getSourceInfoProviders(Collection<ComparisonSource> comparisonSources);

    /**
     * Builds the whole report in memory and then writes it in one call, replacing any existing
     * content of the file.
     */
    @Override
    public void saveReport(XMLComparison comparison, File file) throws IOException, ComparisonException {
        FileUtils.writeStringToFile(file, generateContents(comparison), Charset.forName("UTF-8"));
    }

    private static boolean isNodeUnchanged(LightweightNode node) {
        // A null node returns false, so a difference with a missing side is never treated as
        // unchanged and always produces rows.
        return node != null && !node.isEdited() && !LightweightNodeUtils.hasEditedParameters(node);
    }

    private void addEditRows(LightweightNode leftNode,
                             LightweightNode rightNode,
                             HTMLTableBuilder table) {
        // Rows are skipped only when both sides exist and neither the node nor its parameters were
        // edited.
        if (isNodeUnchanged(leftNode) && isNodeUnchanged(rightNode)) {
            return;
        }

        table.addHLineToTable();
        final Collection<String> columns = new ArrayList<String>(4);

        // Empty defaults leave blank cells for a side that has no node.
        String nodePath = "";
        String value = "";
        if (leftNode != null) {
            nodePath = fPathGenerator.getNodePath(leftNode);
            // The node is passed as a LightweightParameter here, and a null value becomes an empty
            // string.
            value = getNonNullValue(leftNode);
        }
        columns.add(StringEscapeUtils.escapeHtml(nodePath));
        columns.add(StringEscapeUtils.escapeHtml(value));

        nodePath = "";
        value = "";
        if (rightNode != null) {
            nodePath = fPathGenerator.getNodePath(rightNode);
            value = getNonNullValue(rightNode);
        }
        // The right side is added value first and path last, so the two values sit together in the
        // middle, matching the order of the headings.
        columns.add(StringEscapeUtils.escapeHtml(value));
        columns.add(StringEscapeUtils.escapeHtml(nodePath));
        table.addRow(columns);

        // The parameter rows follow directly under their node row.
        addParameterRows(leftNode, rightNode, table);
    }

    private static String getNonNullValue(LightweightParameter parameter) {
        final String value = parameter.getValue();
        return value == null ? "" : value;
    }

    private static void addParameterRows(LightweightNode leftNode, LightweightNode rightNode, HTMLTableBuilder table) {
        final List<String> escapedLeftAttributes = getEscapedParameters(leftNode);
        final List<String> escapedRightAttributes = getEscapedParameters(rightNode);
        // Parameters are paired by position; for example, three on the left and one on the right
        // give three rows, and the second and third rows have an empty right cell.
        final int maxAttributeRows = Math.max(escapedLeftAttributes.size(), escapedRightAttributes.size());
        for (int rowIndex = 0; rowIndex < maxAttributeRows; rowIndex++) {
            final Collection<String> attributeRow = new ArrayList<String>(4);
            // The empty outer cells keep the parameter text under the value columns instead of the
            // path columns.
            attributeRow.add(StringEscapeUtils.escapeHtml(""));
            attributeRow.add(rowIndex < escapedLeftAttributes.size() ? escapedLeftAttributes.get(rowIndex) : StringEscapeUtils.escapeHtml(""));
            attributeRow.add(rowIndex < escapedRightAttributes.size() ? escapedRightAttributes.get(rowIndex): StringEscapeUtils.escapeHtml(""));
            attributeRow.add(StringEscapeUtils.escapeHtml(""));
            table.addRow(attributeRow);
        }
    }

    private void addEnvironmentSection(HTMLDocBuilder doc) {
        final HTMLTableBuilder envTable = new HTMLTableBuilder("EnvironmentTable");
        envTable.alternateRowBackgroundColors();

        for (EnvironmentInfoProvider eip : fEnvironmentInfoProviders) {
            final Map<String, String> info = eip.getInfo();
            for (Map.Entry<String, String> entry : info.entrySet()) {
                // Only the key is put in bold; each provider's entries become rows in the order
                // its map iterates.
                envTable.addRow(HTMLUtils.wrapInTag(entry.getKey(), BOLD), entry.getValue());
            }
        }

        final StringBuilder contents = new StringBuilder(0);
        contents.append(HTMLUtils.wrapInTag(ResourceManager.getString("report.env.heading"), H3));
        contents.append(envTable.buildHTMLBodyContent());
        // Body and style go to separate parts of the document, so both calls are needed for the
        // table to appear styled.
        doc.appendBody(contents.toString());
        doc.appendStyle(envTable.buildHTMLStyleContent());
    }

    /**
     * @param sources the {@link ComparisonSource}s being compared.
     * @param doc the {@link HTMLDocBuilder} to append the {@link SourceInfoProvider} result
     * to.
     */
    private void addFileInfoTable(Collection<ComparisonSource> sources, HTMLDocBuilder doc) {
        final HTMLTableBuilder fileInfoTable = new HTMLTableBuilder("FileInfoTable");
        fileInfoTable.alternateRowBackgroundColors();

        final Collection<String> header = new ArrayList<String>(3);
        header.add("");
        header.add(ResourceManager.getString("report.info.leftfile"));
        header.add(ResourceManager.getString("report.info.rightfile"));
        fileInfoTable.addHeader(header);

        // There is one row per provider, in the order the subclass returns them.
        for (SourceInfoProvider sip : getSourceInfoProviders(sources)) {
            final Collection<String> row = new ArrayList<String>();
            row.add(HTMLUtils.wrapInTag(sip.getName(), BOLD));

            final Map<ComparisonSource, String> infoMap = sip.getInformation();
            // Cells follow the iteration order of sources, which the header labels as left then
            // right.
            for (ComparisonSource source : sources) {
                final String info = infoMap.get(source);
                // Makes long paths break across lines instead of widening the table.
                final String wrappedInfo = HTMLUtils.makePathLineWrappable(info);
                row.add(wrappedInfo);
            }

            fileInfoTable.addRow(row);
        }

        final StringBuilder content = new StringBuilder(0);
        content.append(HTMLUtils.wrapInTag(ResourceManager.getString("report.fileinfo.heading"), H3));
        content.append(fileInfoTable.buildHTMLBodyContent());
        doc.appendBody(content.toString());
        doc.appendStyle(fileInfoTable.buildHTMLStyleContent());
    }

    private static String getReportHeading(XMLComparison xmlComparison) {
        final StringBuilder string = new StringBuilder();
        string.append(HTMLUtils.wrapInTag(ResourceManager.getString("report.title"), H1));
        string.append(HTMLUtils.wrapInTag(
            com.mathworks.comparisons.util.ResourceManager.format(
                "comparisonreport.title.two",
                new Object[]{
                    getSourceTitle(xmlComparison.getLeftSource()),
                    getSourceTitle(xmlComparison.getRightSource())
                }
            ), BOLD));
        string.append(LINE_BREAK);
        // The user name comes from the JVM system property of the process that builds the report.
        string.append(HTMLUtils.wrapInTag(System.getProperty("user.name"), BOLD));
        string.append(LINE_BREAK);
        // The timestamp is when the report was built, not when the comparison ran.
        string.append(HTMLUtils.wrapInTag(DATE_FORMAT.format(Calendar.getInstance().getTime()), BOLD));
        return string.toString();
    }

    private static String getDetailSummarySection(XMLComparison comparison) {
        final StringBuilder summarySection = new StringBuilder();
        final ComparisonFilterState state = comparison.getFilters();
        final HTMLListBuilder filters = new HTMLListBuilder();

        int enabledFilters = 0;
        int visibleFilters = 0;
        for (FilterDefinition filter : state.getFilters()) {
            // A filter is listed only if it is both enabled and visible; hidden enabled filters
            // are left out.
            if (state.isEnabled(filter) && state.isVisible(filter)) {
                filters.addItem(filter.getName());
                enabledFilters++;
            }

            if (state.isVisible(filter)) {
                visibleFilters++;
            }
        }

        // With no visible filters the whole section is empty; for example, two visible filters and
        // none enabled give the heading followed by the single "none" item.
        if (visibleFilters > 0) {
            summarySection.append(HTMLUtils.wrapInTag(ResourceManager.getString("report.summary.filters"), BOLD));
            if (enabledFilters == 0) {
                filters.addItem(ResourceManager.getString("report.filters.none"));
            }
            summarySection.append(filters.build());
        }

        return summarySection.toString();
    }

    private static String getSourceTitle(ComparisonSource source) {
        // The title property is cast to String, so a value of any other type throws
        // ClassCastException.
        return (String) source.getPropertyValue(CSPropertyTitle.getInstance());
    }

    private static void addReportTableHeadings(HTMLTableBuilder table) {
        final String bundleName = "XMLComparison:report";
        final Collection<String> header = new ArrayList<String>(4);
        header.add(LocalResources.getMessageCatalogString(bundleName, "formalLeftPath"));
        header.add(LocalResources.getMessageCatalogString(bundleName, "formalLeftValue"));
        header.add(LocalResources.getMessageCatalogString(bundleName, "formalRightValue"));
        header.add(LocalResources.getMessageCatalogString(bundleName, "formalRightPath"));
        // These four headings must stay in the same order as the cells that addEditRows adds.
        table.addHeader(header);
    }

    private static List<String> getEscapedParameters(LightweightNode pNode) {
        final List<String> attributeList = new ArrayList<String>();
        if (pNode != null) {
            final Collection<LightweightParameter> attributes = NodeGUIUtils.getVisibleParameters(pNode);
            for (LightweightParameter pParam : attributes) {
                // Name and value are joined as "name: value", then escaped, and then their
                // whitespace is replaced.
                attributeList.add(replaceLineBreaksAndEscape(pParam.getName() + ": " + pParam.getValue()));
            }
        }

        return attributeList;
    }

    /**
     * Builds the HTML report for the given comparison.
     */
    public String generateContents(XMLComparison xmlComparison) throws ComparisonException {
        // Obtains the diff result before any HTML is built; this call is where the declared
        // ComparisonException can arise.
        final DiffResult result = ComparisonUtils.getResultOrThrow(xmlComparison);
        final XMLComparisonTraversal traversal = new XMLComparisonLeftRightTraversal(
            xmlComparison, result);

        final HTMLDocBuilder doc = new HTMLDocBuilder();

        final StringBuilder header = new StringBuilder(0);
        header.append(getReportHeading(xmlComparison));

        doc.appendBody(header.toString());
        // Shrinks the font of all tables and lists in the report.
        doc.appendStyle("table, ul {font-size:small;}");

        doc.appendBody(H_SEPERATOR);

        final Collection<ComparisonSource> comparisonSources = xmlComparison.getComparisonSources();
        addFileInfoTable(comparisonSources, doc);

        doc.appendBody(H_SEPERATOR);

        addEnvironmentSection(doc);

        doc.appendBody(H_SEPERATOR);

        doc.appendBody(HTMLUtils.wrapInTag(ResourceManager.getString("report.details.title"), H3));
        doc.appendBody(getDetailSummarySection(xmlComparison));

        final HTMLTableBuilder diffEntriesTable = new HTMLTableBuilder("DiffEntriesTable");
        // Only this table gets an outer border, while the info tables use alternating row colours
        // instead.
        diffEntriesTable.addOuterBorder();

        addReportTableHeadings(diffEntriesTable);

        while (traversal.hasMoreDifferences()) {
            // The current difference is captured before the traversal advances, so the advance
            // does not affect the nodes used below.
            final TwoSourceDifference difference = traversal.getCurrentDifference();
            traversal.goToNextDifference();
            // Either snippet may be null when one side has no matching node; addEditRows then
            // leaves that side's cells empty.
            final LightweightNode leftDiffNode = (LightweightNode) difference.getLeftSnippet();
            final LightweightNode rightDiffNode = (LightweightNode) difference.getRightSnippet();
            addEditRows(leftDiffNode, rightDiffNode, diffEntriesTable);
        }

        doc.appendBody(diffEntriesTable.buildHTMLBodyContent());
        doc.appendStyle(diffEntriesTable.buildHTMLStyleContent());

        return doc.build();
    }

    /**
     * Escaping must come first. Reversing the order would escape the ampersand of "&nbsp;" and the
     * angle brackets of "<br />".
     */
    private static String replaceLineBreaksAndEscape(String string) {
        // For example, "x < y" is escaped to "x &lt; y" and then has its spaces replaced, giving
        // "x&nbsp;&lt;&nbsp;y".
        return replaceLineBreaks(StringEscapeUtils.escapeHtml(string));
    }

    private static String replaceLineBreaks(String string) {
        String tempString = string;
        // Each character in the map is replaced in turn, in the map's iteration order; the keys
        // are used as regular expressions, which for these characters match themselves.
        for (Map.Entry<Character, String> pair : STRING_REPLACE_MAP.entrySet()) {
            final Character standard = pair.getKey();
            final String alternate = pair.getValue();
            tempString = tempString.replaceAll(standard.toString(), alternate);
        }
        return tempString;
    }
}
