/*
 * Provides the base Swing panel for help-search results. The static factory returns a
 * documentation-only panel, or a multi-source panel that also holds a demos panel when MATLAB is
 * available. The panel shows one child at a time under a GridLayout, so setDisplayComponent,
 * displayMessage and hideMessage each remove everything before adding, and hideMessage restores
 * whatever setDisplayComponent last stored. Font and colour setters forward to both the display
 * component and the message pane. Two helpers walk the search expression with visitors to build
 * highlight keywords and a status-bar summary.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchKeywordsVisitor;
import com.mathworks.mlwidgets.help.search.StatusMessageSearchVisitor;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

public abstract class SearchResultsPanel extends MJPanel {
    /**
     * Created at declaration so displayMessage can use it as soon as construction ends; the null
     * checks in the setters below matter because an override invoked during superclass
     * construction runs before field initializers have assigned this field.
     */
    private MJTextPane fMessagePane = new MJTextPane();
    private JComponent fDisplayComponent;

    private static final String BASE_DOC_TITLE = HelpUtils.getLocalizedString("search.documentation_header");
    private static final String BASE_DEMO_TITLE = HelpUtils.getLocalizedString("search.demos_header");

    /**
     * The panels, titles and tips arrays are index-aligned, so element 0 of each describes the
     * documentation source and element 1 the demos source.
     */
    static SearchResultsPanel getInstance() {
        DocSearchResultsPanel docpanel = new DocSearchResultsPanel();

        //Include demos search results section if MATLAB is available
        if (Matlab.isMatlabAvailable()) {
            DemoSearchResultsPanel demoSearchResultPanel = new DemoSearchResultsPanel();
            SingleSourceResultsPanel[] panels = new SingleSourceResultsPanel[]{docpanel, demoSearchResultPanel};

            String[] titles = new String[]{SearchResultsPanel.BASE_DOC_TITLE, SearchResultsPanel.BASE_DEMO_TITLE};
            String[] tips = new String[]{SearchResultsPanel.BASE_DOC_TITLE, SearchResultsPanel.BASE_DEMO_TITLE};

            return new MultiSourceResultsPanel(panels, titles, tips);
        }

        return docpanel;
    }

    protected SearchResultsPanel() {
        // GridLayout with no arguments gives the single child the whole panel area.
        super(new GridLayout());
        fMessagePane.setEditable(false);
        // A zero minimum size lets the surrounding layout shrink the panel below the size of the
        // message text.
        fMessagePane.setMinimumSize(new Dimension(0,0));
    }

    /**
     * Stores the component so that hideMessage can put it back after a message has replaced it;
     * revalidate makes the swap take effect in the layout.
     */
    protected void setDisplayComponent(JComponent component) {
        removeAll();
        fDisplayComponent = component;
        add(fDisplayComponent);
        revalidate();
    }

    /**
     * resultToRetrieve is the result index to select once the search finishes;
     * SingleSourceResultsPanel selects it only when that many results exist.
     */
    abstract void doSearch(SearchCriteria criteria, int resultToRetrieve);

    abstract void clear();
    
	abstract void setFontAntialiased(boolean antialias);

    public void displayMessage(String message) {
        removeAll();
        fMessagePane.setText(message);
        add(fMessagePane);
    }

    /**
     * Builds a clickable label whose action opens the help topic carried by the exception, and
     * copies this panel's colours and font so the label matches the rest of the panel.
     */
    protected void displayMessage(final SearchException e) {
        removeAll();
        HyperlinkLabel errorMessage = new HyperlinkLabel(e.getMessage(), new ErrorMessageActionListener(e), "", "");
        errorMessage.setBackground(this.getBackground());
        errorMessage.setForeground(this.getForeground());
        errorMessage.setFont(getFont());
        errorMessage.setBorder(new EmptyBorder(2,2,2,2));
        add(errorMessage);
    }

    protected void hideMessage() {
        removeAll();
        add(fDisplayComponent);
    }

    /**
     * Never returns null: a SearchException while visiting the expression yields an empty array,
     * so callers get no keywords rather than an error.
     */
    protected String[] buildSearchKeywords(SearchCriteria criteria) {
        String[] keywords;
        try {
            SearchKeywordsVisitor visitor = new SearchKeywordsVisitor();
            criteria.getExpression().accept(visitor);
            keywords = visitor.getSearchKeywords().toArray(new String[0]);

        } catch (SearchException e1) {
            keywords = new String[0];
        }
        return keywords;
    }

    /**
     * Returns null for null criteria or a failed visit. Otherwise the format receives {0} the
     * result count, {1} "words" when the expression has more than one term (else "word"), and {2}
     * the visitor's message. Example: 12 results for two terms gives "12" and "words".
     */
    protected String getStatusBarMessage(int numResults, SearchCriteria criteria) {
        if(criteria == null) return null;

        String message;
        try {
            StatusMessageSearchVisitor visitor = new StatusMessageSearchVisitor();
            criteria.getExpression().accept(visitor);
            String wordsNotInDatabaseMsg = visitor.getMessage();

            Object[] messageArgs = {String.valueOf(numResults),
                    criteria.getExpression().getSearchTerms().size() > 1 ? "words" : "word",
                    wordsNotInDatabaseMsg};

            message = MessageFormat.format(HelpUtils.getLocalizedString("search.hit_message"), messageArgs);
        } catch (SearchException e1) {
            message = null;
        }
        return message;
    }

    public void setFont(Font font) {
        super.setFont(font);
        if (fDisplayComponent != null) fDisplayComponent.setFont(font);
        if (fMessagePane != null) fMessagePane.setFont(font);
    }

    public void doLayout() {
        super.doLayout();
        if (fDisplayComponent != null) fDisplayComponent.doLayout();
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        if (fDisplayComponent != null) fDisplayComponent.setBackground(c);
        if (fMessagePane != null) fMessagePane.setBackground(c);
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if (fDisplayComponent != null) fDisplayComponent.setForeground(c);
        if (fMessagePane != null) fMessagePane.setForeground(c);
    }

    private class ErrorMessageActionListener implements ActionListener {
        private SearchException iException;

        private ErrorMessageActionListener(SearchException e) {
            iException = e;
        }

        public void actionPerformed(ActionEvent e) {
            HelpBrowser.displayTopic(iException.getMapPath(), iException.getTopicKey(), false);
        }
    }

    /**
     * Exposes a single confirmation-dialog entry for the missing-database prompt, stored under the
     * preference key "HelpSearchMissingDatabase".
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
        return new ConfirmationDialogPrefsPanel.DialogItem[] {
                new ConfirmationDialogPrefsPanel.DialogItem(HelpUtils.getLocalizedString("search.invalid_db_confirm_pref_text"), "HelpSearchMissingDatabase", HelpUtils.getLocalizedString("hb.helpbrowser"), true)};
    }
}
