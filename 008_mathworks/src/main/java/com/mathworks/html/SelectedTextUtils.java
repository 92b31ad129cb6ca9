/*
 * Gets the selected text for an action, preferring a copy cached on the enclosing popup menu over
 * asking the browser. A context menu stores the text as a client property through
 * setSelectedTextForContextMenu, with non-breaking spaces normalized. When a menu item fires,
 * getSelectedTextForEvent walks up from the event source to the nearest JPopupMenu. If text is
 * cached there, it goes to the listener at once; otherwise the HtmlComponent or
 * NavigableLightweightBrowser is asked to supply it through the same listener.
 */
package com.mathworks.html;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class SelectedTextUtils {

    private static final String SELECTED_TEXT_MENU_PROPERTY = "HtmlPanel.SelectedText";

    private SelectedTextUtils() { }

    public static void getSelectedTextForEvent(final ActionEvent event,
                                               final HtmlComponent htmlComponent,
                                               final HtmlDataListener<String> listener) {
        // A cached empty string is not null, so it is delivered and the component is not asked.
        final String cachedText = getSelectedTextFromEvent(event);

        if (cachedText != null) {
            listener.dataRetrieved(cachedText);
        } else {
            htmlComponent.getSelectedText(listener);
        }
    }
    
    /**
     * Same lookup as the HtmlComponent overload, falling back to the browser's feature retriever
     * instead.
     */
    public static void getSelectedTextForEvent(final ActionEvent event,
                                               final NavigableLightweightBrowser browser,
                                               final HtmlDataListener<String> listener) {
        final String cachedText = getSelectedTextFromEvent(event);

        if (cachedText != null) {
            listener.dataRetrieved(cachedText);
        } else {
            browser.getSelectedText(listener);
        }
    }

    public static void setSelectedTextForContextMenu(final JPopupMenu popupMenu, final String text) {
        // Null text is stored as "", so a menu that was given null later yields "" rather than
        // null.
        popupMenu.putClientProperty(SELECTED_TEXT_MENU_PROPERTY, correctSelectedTextWhitespace(text));
    }

    public static String getSelectedTextFromContextMenu(final JPopupMenu popupMenu) {
        final Object selectedText = popupMenu.getClientProperty(SELECTED_TEXT_MENU_PROPERTY);
        return selectedText == null ? null : selectedText.toString();
    }

    /**
     * This returns null when the source is not a JComponent or has no JPopupMenu ancestor, which
     * sends callers to the live lookup.
     */
    private static String getSelectedTextFromEvent(final ActionEvent event) {
        Object source = event.getSource();
        if (source != null && source instanceof JComponent) {
            final JComponent component = (JComponent) source;
            final JPopupMenu popupMenu = findPopupMenu(component);
            if (popupMenu != null) {
                return getSelectedTextFromContextMenu(popupMenu);
            }
        }
        return null;
    }

    private static JPopupMenu findPopupMenu(final JComponent initialSource) {
        return (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class,
            initialSource);
    }

    private static final int NON_BREAKING_SPACE = '\u00A0';

    /**
     * Changes all non-breaking spaces ("\u00A0") in the selected text to
     * ordinary spaces (" "). A null string yields an empty string.
     */
    public static String correctSelectedTextWhitespace(final String str) {
        final String sel;
        if (str == null) {
            sel = "";
        }

        else {
            sel = str.replace((char) NON_BREAKING_SPACE, ' ');
        }
        return sel;
    }
}
