package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.CurrentPageInfoHandler;
import com.mathworks.html.HtmlDataListener;

import org.cef.callback.CefStringVisitor;

/**
 * Handler for getting the html text from the Browser.
 * getHtmlText method is to retrieve the html text from the browser.
 * The callback method visit is used by the CEF Browser to update the retrieved html text.
 */
class CEFCurrentPageInfoHandler implements CurrentPageInfoHandler {

    private final LightweightCEFBrowser fLightweightCEFBrowser ;

    CEFCurrentPageInfoHandler(LightweightCEFBrowser lightweightCEFBrowser) {
        fLightweightCEFBrowser = lightweightCEFBrowser;
    }

    /**
     * Method that implements the retrieval of the HTML Text from the browser.
     *
     * @param handler listener that receives the retrieved html text
     */
    public void getHtmlText(HtmlDataListener<String> handler) {
        // getSource returns its result through the visitor. The handler is called only when CEF
        // invokes visit, and never if there is no CEF browser.
        HtmlTextCefStringVisitor visitor = new HtmlTextCefStringVisitor(handler);
        if (fLightweightCEFBrowser.getCefBrowser() != null){
            fLightweightCEFBrowser.getCefBrowser().getSource(visitor);
        }
    }

    private class HtmlTextCefStringVisitor implements CefStringVisitor {
        private String iHtmlText;
        private HtmlDataListener<String> iHtmlDataListener;

        HtmlTextCefStringVisitor(HtmlDataListener<String> handler) {
            iHtmlDataListener = handler;
        }

        /**
         * The value is kept for getHtmlText, which returns null until visit has run.
         */
        public void visit(String value) {
            iHtmlText = value;
            iHtmlDataListener.dataRetrieved(iHtmlText);
        }

        public String getHtmlText() {
            return iHtmlText;
        }
    }
}
