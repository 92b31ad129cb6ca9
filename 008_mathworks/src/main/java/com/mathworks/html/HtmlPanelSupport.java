/*
 * Defines the engine binding that HtmlPanel drives: its Swing component, a navigator for location
 * and history, script execution, selection, printing, saving and disposal. It also provides the
 * context-menu and new-browser hooks, find support, browser-supplied actions and an identifier.
 * Asynchronous results come back through HtmlDataListener callbacks.
 */
package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;

public interface HtmlPanelSupport
{
    JComponent getComponent();
    boolean isInitialized();

    BrowserNavigator getNavigator();
    String getTitle();
    void executeScript(String javaScript, HtmlDataListener<String> listener);
    void getSelectedText(HtmlDataListener<String> listener);
    String getHtmlText();
    boolean isPrintingSupported();
    void print(HtmlDataListener<Boolean> listener);
    void saveAs(File outputFile) throws IOException;
    void dispose();
    void setContextMenuHandler(HtmlPanelContextMenuHandler handler);
    /**
     * HtmlPanel handles a null result here by skipping the search.
     */
    HtmlFindInPage getFindInPage();
    void setNewBrowserListener(NewBrowserListener l);

    HtmlActionGroups getBrowserSuppliedActions();
    Map<StandardHtmlActionId,Action> getBrowserSuppliedStandardActions();
    HtmlComponentIdentifier getId();
}
