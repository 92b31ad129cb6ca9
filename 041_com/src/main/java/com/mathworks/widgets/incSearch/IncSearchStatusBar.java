/*
 * Shows incremental-search status in an extra status-bar field that starts hidden. The Observer
 * returned by getObserver must be registered with an IncSearch through addObserver. Each
 * IncSearchResults it receives goes to setMiscField, which either fills the field with status text
 * in tooltip colours or hides it and restores the field's original background.
 */
package com.mathworks.widgets.incSearch;

import com.mathworks.mwswing.MJStatusBar;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.UIManager;

public class IncSearchStatusBar extends MJStatusBar {

    private final Observer fSearchObserver = new Observer() {
        public void update(final Observable observable, final Object o) {
            if (o instanceof IncSearch.IncSearchResults) {
                setMiscField((IncSearch.IncSearchResults) o);
            }
        }
    };

    private final Field fMiscField = new Field(FIELD_FIXED_LENGTH, true);
    /**
     * Captured at construction so the field's original background can be restored when a search
     * ends.
     */
    private final Color fMiscBackgroundColor = fMiscField.getBackground();

    private static final int MAXIMUM_LENGTH_SEARCH_STRING = 30;
    private static final int FIELD_FIXED_LENGTH = 250;

    private static final String UI_PREFIX = "ToolTip";
    private static final ResourceBundle TEXT_BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    public IncSearchStatusBar() {
        super();

        fMiscField.setVisible(false);
        add(fMiscField);
    }

    protected Observer getObserver() {
        return fSearchObserver;
    }

    protected void setMiscField(final IncSearch.IncSearchResults results) {
        // Matches by identity against the shared constant that IncSearch sends when a search has
        // ended. A fresh empty result, such as the one from initIncSearch, still shows the field
        // with only the direction text.
        if (!results.equals(IncSearch.NO_SEARCH_RESULTS)) {
            // Get the colors that we use for tooltips
            final Color background = UIManager.getColor(UI_PREFIX + ".background");
            final Color foreground = UIManager.getColor(UI_PREFIX + ".foreground");

            fMiscField.setBackground(background);
            fMiscField.setForeground(foreground);

            String searchStatus = "";

            if (results.isFailing()) {
                searchStatus = TEXT_BUNDLE.getString("inc-search-failing");
            }

            if (results.isForwardSearchDirection()) {
                searchStatus += TEXT_BUNDLE.getString("inc-search-forward");
            } else {
                searchStatus += TEXT_BUNDLE.getString("inc-search-backward");
            }

            final String target = results.getSearchString();
            final String str;
            // Long search strings keep only their last 30 characters, behind "...". For example, a
            // 35-character string shows characters 5 through 34.
            if (target.length() > MAXIMUM_LENGTH_SEARCH_STRING) {
                str = searchStatus + "..." + target.substring(target.length() - MAXIMUM_LENGTH_SEARCH_STRING);
            } else {
                str = searchStatus + target;
            }
            fMiscField.setText(str);
            fMiscField.setVisible(true);
        } else {
            fMiscField.setVisible(false);
            fMiscField.setBackground(fMiscBackgroundColor);
            fMiscField.setText("");
        }
    }
}
