package com.mathworks.html;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.swing.Action;

public interface HtmlComponent extends HtmlCallbackProvider {

    public static final String DEFAULTNAME = "HtmlComponent";

    /**
     * Return the component.
     * As with all <code>java.awt.Component</code>s, the method {@link java.awt.Container#add(java.awt.Component)}
     * should be called with the result of this method in order for the user to see the component.
     * @return The component.
     */
    Component getComponent();

    /**
     * Get the title of the current html page.
     * @return The title
     */
    String getTitle();

    /**
     * The selected text is delivered through the callback, not returned.
     */
    void getSelectedText(HtmlDataListener<String> callback);

    /**
     * Queries if the "Back" navigation button should be enabled
     * @return <code>true</code> if the "Back" navigation button should be enabled
     *         <code>false</code> otherwise.
     */
    boolean canGoBack();

    /**
     * Causes the HTML component to navigate to the previous page in its history.
     */
    void goBack();

    /**
     * Queries if the "Forward" navigation button should be enabled
     * @return <code>true</code> if the "Forward" navigation button should be enabled
     *         <code>false</code> otherwise.
     */
    boolean canGoForward();

    /**
     * Causes the HTML component to navigate to the next page in its history.
     */
    void goForward();

    /**
     * Reloads the current page.
     */
    void reload();

    /**
     * Get the location of the home page.
     * @return the home url
     */
    String getHomeUrl();

    /**
     * Is printing supported?
     * <p/>
     * @return <code>true</code> if printing is supported
     */
    boolean isPrintingSupported();

    /**
     * Print the currently displayed HTML document.  If <code>isPrintingSupported()</code>
     * returns <code>false</code> then this method takes no action.
     */
    void print(HtmlDataListener<Boolean> callback);

    /**
     * Save the currently displayed HTML as a file.
     * @param file the file into which this component should save itself
     * @throws java.io.IOException if anything goes wrong
     */
    void saveAs(File file) throws IOException;

    /**
     * Dispose of this component.  This allows native resources to be freed.
     */
    void dispose();

    /**
     * Find next 'findString' in the html page. If there is already a selection/focus in the page when
     * this is called, searching will start from the beginning of the focus/selection. If the end of the page is
     * reached, the find operation will stop, even if the search direction flag is set to "backward".
     *
     * @param findString            the String to find
     * @param findOptions           various options to determine how the find is conducted.  
     * @param callback            callback to determine if the findString found or not
     */
    void findInPage(String findString, Collection<FindOption> findOptions, HtmlDataListener<Boolean> callback);

    /**
     * Add a listener to receive notification of when the contained page changes.
     * @param listener The listener to add.
     */
    void addPageChangedListener(PageChangedListener listener);

    /**
     * Remove a listener from being notified of when the contained page changes.
     * @param listener The listener to remove.
     */
    void removePageChangedListener(PageChangedListener listener);

    void addStatusTextListener(StatusTextListener listener);

    void removeStatusTextListener(StatusTextListener listener);

    void addTitleChangedListener(HtmlDataListener<String> listener);

    void removeTitleChangedListener(HtmlDataListener<String> listener);

    /**
     * Turn off forward/back navigation and disable caching.
     */
    void disableNavigation();

    /**
     * Returns the collection of actions that can be associated with this HTML component.
     *
     * @return the actions
     */
    HtmlActions getActions();

    /**
     * Returns the standard actions supplied by the underlying browser.
     *
     * @return map of the standard actions supplied by the browser
     */
    Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions();

    /**
     * Unlike getBrowserSuppliedStandardActions, these actions come as named groups.
     */
    HtmlActionGroups getBrowserSuppliedActions();

    void addLoadFailureHandlers(LoadFailureHandlerMap loadFailureHandlers);


    HtmlComponentIdentifier getId();

}
