package com.mathworks.instwiz;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A wizard text: read-only, wrapped, HTML where the text holds HTML, in the label font; a link opens
 * in the browser.
 */
public class WIEditorPane extends JEditorPane {

    public WIEditorPane(final InstWizardIntf app, String text) {
        super(text.toLowerCase().contains("<html") ? "text/html" : "text/plain", text);
        setEditable(false);
        setOpaque(false);
        setBorder(null);
        putClientProperty(HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        setFont(UIManager.getFont("Label.font"));
        addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    new BrowserControl(app).displayURL(e.getDescription());
                }
            }
        });
    }
}
