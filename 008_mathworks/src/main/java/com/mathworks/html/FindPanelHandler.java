/*
 * Links a find panel to an HTML component. Opening shows the panel and focuses its text field.
 * Closing happens through the API or the panel's close listener; it runs an empty search, hides
 * the panel and returns focus to the page. Subclasses decide how the panel is shown and hidden,
 * and the factory picks one by operating system.
 */
package com.mathworks.html;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.Locale;

/**
 * A helper class to connect the find panel code with a browser class and html panel
 *
 */
public  abstract class FindPanelHandler implements FindInPageHandler {
    private final HtmlComponent fHtmlComponent;
    private final FindPanel fFindPanel;

    protected FindPanelHandler(final HtmlComponent htmlComponent, final FindPanel findPanel) {
        fFindPanel = findPanel;
        fHtmlComponent = htmlComponent;
        fFindPanel.setCloseListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                closeFindInPage();
            }
        });
    }

    protected final FindPanel getFindPanel() {
        return fFindPanel;
    }

    @Override
    public final void openFindInPage() {
        showFindPanel();
        fFindPanel.requestFocusInTextField();
    }

    protected abstract void showFindPanel();

    @Override
    public final void closeFindInPage() {
        fHtmlComponent.findInPage("", EnumSet.noneOf(FindOption.class), null);
        hideFindPanel();
        fHtmlComponent.getComponent().requestFocusInWindow();
    }

    protected abstract void hideFindPanel();

    public static FindPanelHandler getFindPanelHandler(final HtmlPanel htmlPanel, final FindPanel findPanel) {
        // If the lowercased os.name contains "mac", as "Mac OS X" does, the message-bar handler is
        // chosen; any other name gets the popup handler.
        if (isMac()) {
            return new MessageBarFindInPageHandler(htmlPanel, findPanel);
        } else {
            return new PopupFindInPageHandler(htmlPanel, findPanel);
        }
    }

    private static boolean isMac() {
        final String osName = System.getProperty("os.name");
        // Locale.ENGLISH keeps the lowercasing independent of the default locale.
        final String lowerCaseOSName = osName.toLowerCase(Locale.ENGLISH);
        return lowerCaseOSName.contains("mac");
    }

}
