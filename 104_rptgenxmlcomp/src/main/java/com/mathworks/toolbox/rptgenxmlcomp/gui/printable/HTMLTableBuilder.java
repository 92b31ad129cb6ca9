package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Class for building an HTML table element and its style content.
 * <p/>
 * Current Configurations:
 * Header
 * Horizontal Lines
 */
public class HTMLTableBuilder {
    private static final String TABLE_DATA = "td";
    private static final String TABLE_HEADER = "th";
    private static final String TABLE_ROW = "tr";
    private static final String TABLE = "table";
    private static final String TABLE_BODY = "tbody";
    private static final String TABLE_ROW_WITH_LINE_CLASS = "lineRow";

    /**
     * Not final because addHeader replaces it with a copy. Only the last header row passed in is
     * kept.
     */
    private Collection<String> fTableHeaderRows = new ArrayList<String>();
    private final List<Collection<String>> fTableRows = new ArrayList<Collection<String>>();
    /**
     * Row indices that get a line above them. Each one is the row count at the moment
     * addHLineToTable was called.
     */
    private final Collection<Integer> fTableHLineLocations = new ArrayList<Integer>();


    /**
     * These flags make sure the shared CSS rules are appended only once.
     */
    private boolean fIsHLineStyleAdded = false;
    private boolean fIsHeaderStyleAdded = false;

    private final StringBuilder fTableStyle = new StringBuilder();

    private final String fTableID;

    /**
     * tableID becomes the table's id attribute and the selector for the table-specific rules.
     * Those rules apply to every table in the document that shares this id.
     */
    public HTMLTableBuilder(String tableID) {
        fTableID = tableID;
        fTableStyle.append(TABLE_HEADER + ", " + TABLE_DATA)
                .append(" {")
                .append("padding: 0.2em;")
                .append("}");
    }

    /**
     * Each call appends the rules again, so calling twice only duplicates them.
     */
    public void alternateRowBackgroundColors() {
        fTableStyle.append(TABLE + "#"+fTableID+" tr:nth-child(even) {")
                .append("background-color: #eee;")
                .append("}");

        fTableStyle.append(TABLE + "#"+fTableID+" tr:nth-child(odd) {")
                .append("background-color:#fff;")
                .append("}");

        // This rule and addOuterBorder's rule use the same selector. Whichever is appended later
        // wins for the border properties.
        fTableStyle.append(TABLE + "#"+fTableID)
                .append(" {")
                .append("border: 0;")
                .append("border-collapse: collapse;")
                .append("}");
    }

    /**
     * Adds a border around the horizontal and vertical edges of the table.
     */
    public void addOuterBorder() {
        fTableStyle.append(TABLE + "#"+fTableID)
                .append(" {")
                .append("border-color: black;")
                .append("border-width: thin;")
                .append("border-style: solid;")
                .append("}");
    }

    /**
     * Adds a horizontal border line to the current location in the table.
     */
    public void addHLineToTable(){
        if (!fIsHLineStyleAdded) {
            fTableStyle.append(TABLE_ROW +'.'+ TABLE_ROW_WITH_LINE_CLASS)
                    .append(" {")
                    .append("border-color: black;")
                    .append("border-width: thin;")
                    .append("border-top-style: solid;")
                    .append("}");
            // Borders on tr elements only render when the table's borders are collapsed.
            fTableStyle.append(TABLE + "#"+fTableID)
                    .append(" {")
                    .append("border-collapse: collapse;")
                    .append("}");
            fIsHLineStyleAdded = true;
        }

        // Example: after three addRow calls this records 3, so the line goes above the fourth row.
        // If no row is added afterwards, no line appears.
        fTableHLineLocations.add(fTableRows.size());
    }

    /**
     * Add a header to the top each column of the table.
     *
     * @param headerRow A collection of strings that will be added to the table as the header row.
     */
    public void addHeader(Collection<String> headerRow) {
        if (!fIsHeaderStyleAdded) {
            // The selector has no id, so this width applies to every th element in the document,
            // not only this table's.
            fTableStyle.append(TABLE_HEADER)
                    .append(" {")
                    .append("width:25%;")
                    .append("}");
            fIsHeaderStyleAdded = true;
        }
        // A copy is taken, so later changes to the caller's collection do not alter the header.
        fTableHeaderRows = new ArrayList<String>(headerRow);
    }

    /**
     * Add a new row to the table.
     *
     * @param tableCells The strings to be added to the new row in the table.
     */
    public void addRow(String... tableCells) {
        addRow(Arrays.asList(tableCells));
    }

    /**
     * Add a new row to the table.
     *
     * @param tableCells The strings to be added to the new row in the table.
     */
    public void addRow(Collection<String> tableCells) {
        // The collection is stored by reference, so changes made to it before build show up in the
        // output. Rows may have different cell counts.
        fTableRows.add(tableCells);
    }

    /**
     * Build and return the CSS style content of the table.
     */
    public String buildHTMLStyleContent() {
        // The style is kept apart from the body. The caller must put it in the document head, for
        // example through HTMLDocBuilder.appendStyle.
        return fTableStyle.toString();
    }

    /**
     * Build and return the finished HTML table.
     */
    public String buildHTMLBodyContent() {
        StringBuilder tableString = new StringBuilder();

        // The header row is written as the first row inside tbody, using th cells.
        if (!fTableHeaderRows.isEmpty()) {
            tableString.append(HTMLUtils.wrapInTag(createTagList(fTableHeaderRows, TABLE_HEADER), TABLE_ROW));
        }
        for (int rowIndex=0; rowIndex < fTableRows.size(); rowIndex++) {

            // Several lines recorded at the same index still produce a single line class on that
            // row.
            if(fTableHLineLocations.contains(rowIndex)) {
                tableString.append(HTMLUtils.wrapInTag(createTagList(fTableRows.get(rowIndex), TABLE_DATA),
                        TABLE_ROW, " class=\""+TABLE_ROW_WITH_LINE_CLASS+"\""));
            }
            else {
                tableString.append(HTMLUtils.wrapInTag(createTagList(fTableRows.get(rowIndex), TABLE_DATA), TABLE_ROW));
            }
        }

        return HTMLUtils.wrapInTag(HTMLUtils.wrapInTag(tableString.toString(), TABLE_BODY), TABLE,
                "id=\""+fTableID+"\"");
    }

    private static String createTagList(Collection<String> collection, String tag) {
        StringBuilder tagListBuilder = new StringBuilder();
        for (String toTag : collection) {
            tagListBuilder.append(HTMLUtils.wrapInTag(toTag, tag));
        }
        return tagListBuilder.toString();
    }
}
