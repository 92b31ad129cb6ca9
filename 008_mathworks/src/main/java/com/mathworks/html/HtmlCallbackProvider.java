package com.mathworks.html;

/**
 * A class implementing this interface can provide various JavaScript informational
 * and executable methods.
 */
public interface HtmlCallbackProvider {

    boolean isInitialized();

    /**
     * Sets the current location of the component.
     * @param location The url of the page to be displayed.
     */
    void setCurrentLocation(String location);

    /**
     * Sets the current location of the component.
     * @param url The url of the page to be displayed.
     */
    void setCurrentLocation(Url url);

    /**
     * Gets the current location of the component.
     * @return The current location or <code>null</code> if browser is initializing.
     *
     */
    String getCurrentLocation();

    void setHtmlText(String htmlText);

    String getHtmlText();

    /**
     * Execute the specified script in the current page.
     * @param script JavaScript to be executed.
     */
    void executeScript(String script);

    void executeScript(String script, HtmlDataListener<String> callback);
}
