package com.mathworks.mlwidgets.html;

/**
 * Interface to a component in the browser allowing special scripts to be run.
 */
public interface HTMLCallbackProvider
{
    /**
     * Implementations are registered with HTMLCallbackRegistry and looked up there by an integer
     * id.
     */
    void setCurrentLocation(String location);

    void setHtmlText(String html);

    String getCurrentLocation();

    String getHtmlText();

    boolean canExecuteScripts();

    boolean canModifyDom();

    void executeScript(String javascript);

    String executeScriptWithReturn(String javascript);

    void setElementText(String elementId, String htmlText);

    String getElementText(String elementId);

}
