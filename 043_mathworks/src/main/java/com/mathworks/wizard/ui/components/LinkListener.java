/*
 * Sends activated hyperlinks to the help viewer. The event's URL is converted to a URI and
 * displayed, and URI syntax errors go to the exception handler; entered and exited events are
 * ignored.
 */
package com.mathworks.wizard.ui.components;

import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.ui.help.Help;

import java.net.URISyntaxException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class LinkListener implements HyperlinkListener {

    private final Help              help;
    private final ExceptionHandler  exHandler;

    LinkListener(final Help help, final ExceptionHandler exHandler) {
        this.help       = help;
        this.exHandler  = exHandler;
    }

    @Override
    public void hyperlinkUpdate(final HyperlinkEvent e) {
        if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
            try {
                help.displayURI(e.getURL().toURI());
            } catch (URISyntaxException ex) {
                exHandler.handleException(ex);
            }
        }
    }
}
