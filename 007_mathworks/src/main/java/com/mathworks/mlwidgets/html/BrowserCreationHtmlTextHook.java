/*
 * Browser creation step that activates every HtmlTextMessageChannel subscriber when it is
 * initialized.
 */
package com.mathworks.mlwidgets.html;

public class BrowserCreationHtmlTextHook extends BrowserCreationHook {
    protected void initialize() {
        activeHtmlTextSubscriber();
    }

    private static void activeHtmlTextSubscriber() {
        HtmlTextMessageChannel.activateAll();
    }
}
