package com.mathworks.activation;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens the links of the activator's HTML texts in the system browser.
 */
final class LinkListener implements HyperlinkListener {

    private static LinkListener theInstance;

    private LinkListener() {
    }

    static LinkListener getInstance() {
        if (theInstance == null) {
            theInstance = new LinkListener();
        }
        return theInstance;
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            BrowserControl.displayURL(e.getURL() != null ? e.getURL().toString() : e.getDescription());
        }
    }
}
