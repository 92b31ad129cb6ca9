/*
 * Shows demo search hits in a two-column table, title then product, and opens the selected hit in
 * the demo viewer with the search keywords highlighted. The superclass receives the demo search
 * engine and a column map. The map turns each result into cell values, while this panel sets the
 * column widths and opens results.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.search.DemoSearchEngine;
import com.mathworks.mlwidgets.help.search.DemoSearchResult;
import com.mathworks.mlwidgets.help.search.SearchResult;
import com.mathworks.mwswing.MJTable;

import javax.swing.table.TableColumn;

class DemoSearchResultsPanel extends SingleSourceResultsPanel {

    DemoSearchResultsPanel() {
        super(DemoSearchEngine.getInstance(), new DemoColumnValueMap(),
            "Demo Search Results Table", "Demo Search");
    }

    private static class DemoColumnValueMap implements ColumnValueMap {

        /**
         * Localized once when the class loads, so the headers use the locale in effect at that
         * moment.
         */
        private static final String TITLE = HelpUtils.getLocalizedString("searchfilelist.subsection");
        private static final String PRODUCT = HelpUtils.getLocalizedString("searchfilelist.product");

        private String iColumnNames[] = {TITLE, PRODUCT};

        /**
         * Column 0 gives the label and column 1 the product, matching the order of iColumnNames;
         * any other index yields null. The cast expects every result from the demo engine to be a
         * DemoSearchResult.
         */
        public Object getColumnValue(SearchResult result, int col) {
            DemoSearchResult demo = (DemoSearchResult) result;
            switch (col) {
                case 0:
                    return demo.getLabel();
                case 1:
                    return demo.getProduct();
                default:
                    return null;
            }
        }

        public String[] getAllColumnNames() {
            return iColumnNames;
        }
    }

    protected void setDefaultColumnWidths(MJTable table) {
        TableColumn titleCol = table.getColumnModel().getColumn(0);
        TableColumn productCol = table.getColumnModel().getColumn(1);

        titleCol.setPreferredWidth(200);
        productCol.setPreferredWidth(200);
    }

    /**
     * Does nothing when no row is selected.
     */
    protected void sendSelectedResultToBrowser() {
        DemoSearchResult demoSearchResult = (DemoSearchResult) getSelectedResult();
        if (demoSearchResult != null)
            DemoUtils.displayDemoAndHighlightKeywords(demoSearchResult, this, getKeywords());
    }
}
