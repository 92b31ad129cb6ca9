/*
 * Shows documentation search results in a three-column table and opens the chosen hit in the help
 * browser. The constructor gives the superclass the doc search engine singleton and a
 * DocColumnValueMap, which turns each result into title, section and product cells. The overridden
 * hooks set column widths, open the selected result, and run a check after results are shown. That
 * check gathers products whose search database could not be used and, if there are any, shows a
 * warning dialog with a link to a help topic about the problem.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.SearchResult;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mlwidgets.help.search.UnavailableProduct;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTable;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * UI component representing Documentation Search results - built on top
 * of common functionality (SingleSourceResultsPanel).
 *
 */
class DocSearchResultsPanel extends SingleSourceResultsPanel {

    /**
     * Preference key handed to Dialogs.showOptionalMessageDialog for the invalid-database warning,
     * so the optional dialog is tracked under this name.
     */
    static final String OBSOLETE_DB_WARNING_PREF = "HelpSearchMissingDatabase";

    DocSearchResultsPanel() {
        // The two strings are passed to the superclass as the table's name and the result source's
        // name.
        super(DocSearchEngine.getInstance(), new DocColumnValueMap(),
                "Help Search Results Table", "Help Search");
    }

    /**
     * Set default column widths.
     */
    protected void setDefaultColumnWidths(MJTable resultsTable) {
        // Needs at least three columns, because getColumn(2) fails on fewer; DocColumnValueMap
        // supplies exactly three names.
        TableColumnModel columnModel = resultsTable.getColumnModel();
        TableColumn column1 = columnModel.getColumn(0);
        TableColumn column2 = columnModel.getColumn(1);
        TableColumn column3 = columnModel.getColumn(2);
        column1.setPreferredWidth(200);
        column2.setPreferredWidth(200);
        column3.setPreferredWidth(200);
    }

    /**
     * Get selected result and show it on browser
     */
    protected void sendSelectedResultToBrowser() {
        // The cast requires every result in this panel to be a DocSearchResult, which holds when
        // results come from DocSearchEngine.
        DocSearchResult result = (DocSearchResult)getSelectedResult();
        String relativePath = result.getRelativePath();
        String product = result.getProduct();

        // A result with a null or empty product opens nothing, because the browser call needs the
        // product's short name, which is looked up from this full product name.
        if (product != null && product.length() > 0) {
            HelpBrowser.showHelpPageAndHighlightKeywords(HelpInfo.getProductShortName(product),
                    relativePath, getKeywords(), false);
        }
    }

    /**
     * Called after a result set is displayed.
     */
    protected void afterResultsDisplay(SearchResults results) {
        checkInvalidDatabases(results);
    }


    /**
     * Column index 0 is title, 1 is section and 2 is product, both in getColumnValue and in the
     * iColumnNames header order; the two must be kept in step.
     */
    private static class DocColumnValueMap implements ColumnValueMap {

        /**
         * The localized header labels are looked up once, when the nested class is initialized.
         */
        private final static String TITLE = HelpUtils.getLocalizedString("searchfilelist.subsection");
        private final static String SECTION = HelpUtils.getLocalizedString("searchfilelist.section");
        private final static String PRODUCT = HelpUtils.getLocalizedString("searchfilelist.product");

        private String[] iColumnNames = new String[] {
                TITLE, SECTION, PRODUCT
        };

        /**
         * Get the value for a given column.
         */
        public Object getColumnValue(SearchResult result, int columnIndex) {
            DocSearchResult docSearchResult = (DocSearchResult)result;
            Object toReturn = null;
            // An index outside 0..2 matches no case and returns null.
            switch (columnIndex) {
                // Title
                case 0:
                    toReturn = docSearchResult.getTitle();
                    break;
                // Section
                case 1:
                    toReturn = docSearchResult.getSection();
                    break;
                // Product
                case 2:
                    toReturn = docSearchResult.getProduct();
                    break;
            }
            return toReturn;
        }

        /**
         * Get the names of all of the columns.
         */
        public String[] getAllColumnNames() {
            // Each call returns the same array instance, so a caller that changes it changes the
            // headers for later calls.
            return iColumnNames;
        }

    }

    /**
     * Only products with reason code 2 are listed, one name per line; other reasons are ignored,
     * and an empty list shows no dialog. For products A and B the message is the start text, then
     * "A\nB\n", then the end text.
     */
    private void checkInvalidDatabases(SearchResults results) {
        StringBuffer unavailableProducts = new StringBuffer();
        // The raw collection is cast to UnavailableProduct elements without a check.
        for (UnavailableProduct product : (Collection<UnavailableProduct>) results.getUnavailableProducts()) {
            // reason 2: the product's search database is missing or invalid
            if (product.getReason() == 2) {
                unavailableProducts.append(product.getHelpInfo().getProductName())
                        .append("\n");
            }
        }
        if(unavailableProducts.length() > 0) {
            StringBuffer message = new StringBuffer(HelpUtils.getLocalizedString("search.invalid_db_start"));
            message.append(unavailableProducts);
            message.append(HelpUtils.getLocalizedString("search.invalid_db_end"));
            MJMultilineLabel text = new MJMultilineLabel(message.toString());
            // The link's listener opens a help topic with this panel as its parent; the two
            // trailing strings are passed to the HyperlinkItem unchanged.
            HyperlinkLabel.HyperlinkItem link = new HyperlinkLabel.HyperlinkItem(HelpUtils.getLocalizedString("search.invalid_db_link_text"),
                    new DatabaseHelpLinkListener(this), "Advanced Search Help", "Advanced_Search_Help");
            HyperlinkLabel databaseHelp = new HyperlinkLabel(HelpUtils.getLocalizedString("search.invalid_db_link"),
                    new HyperlinkLabel.HyperlinkItem[]{link});
            MJPanel panel = new MJPanel(new BorderLayout());
            panel.add(text, BorderLayout.NORTH);
            panel.add(databaseHelp, BorderLayout.CENTER);
            // The dialog is parented to the help browser instance and carries the preference key,
            // so it goes through the optional-dialog mechanism rather than a plain JOptionPane.
            Dialogs.showOptionalMessageDialog(HelpBrowser.getInstance(), panel,
                                HelpUtils.getLocalizedString("search.invalid_db_dialog_title"),
                                JOptionPane.WARNING_MESSAGE, OBSOLETE_DB_WARNING_PREF, true);
        }
    }

    /**
     * Opens a context-sensitive help topic, looked up through a map file, when the dialog's link
     * is activated.
     */
    private class DatabaseHelpLinkListener implements ActionListener {

        private Component fParent;

        private DatabaseHelpLinkListener(Component parent) {
            fParent = parent;
        }

        public void actionPerformed(ActionEvent e) {
            MLHelpServices.cshDisplayTopic(fParent,
                    MLHelpServices.getMapfileName("matlab", "matlab_env_csh"),
                    "matlab_env_helpsearch_missing_products");
        }

    }

}
