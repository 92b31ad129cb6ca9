/*
 * Shows a step description either as an HTML label that can hold links or as a plain label, picked
 * once in the constructor by whether a link handler is given. That choice fixes both the component
 * that getComponent returns and how setText updates it, so callers use one text setter in either
 * mode.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JComponent;

/**
 * An HTML label used to describe a step.  This will display links if present.
 */
public class DescriptionLabel implements ComponentBuilder {

    private final JComponent fComponent;
    private final ParameterRunnable<String> fSetText;
    private final HyperlinkTextLabel fHyperlinkLabel;

    public DescriptionLabel(String text) {
       this(text, null, null);
    }

    /**
     * With a handler, the text is wrapped in HTML and shown through HyperlinkTextLabel; with a
     * null handler, linkMarkup is not used and the raw text goes to a plain label.
     */
    public DescriptionLabel(String text, String linkMarkup, HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler) {
        String html = createHtml(text);

        if (hyperlinkHandler != null) {
            fHyperlinkLabel = new HyperlinkTextLabel(html, hyperlinkHandler, false, linkMarkup, html);
            fHyperlinkLabel.setFont(GuiDefaults.DESCRIPTION_FONT);
            fComponent = fHyperlinkLabel.getComponent();
            fSetText =  new ParameterRunnable<String>() {
                @Override
                public void run(String text) {
                    // New text is wrapped the same way as the first text, so the font face and
                    // size stay the same after an update.
                    fHyperlinkLabel.setText(createHtml(text));
                }
            };
        } else {
            final MJLabel label = new MJLabel(text);
            fHyperlinkLabel = null;
            label.setFont(GuiDefaults.DESCRIPTION_FONT);
            fComponent = label;
            fSetText = new ParameterRunnable<String>() {
                @Override
                public void run(String text) {
                    // Plain mode sets the text exactly as given, with no HTML wrapping.
                    label.setText(text);
                }
            };
        }

        fComponent.putClientProperty("mwjavaguitest.instance", DescriptionLabel.this);
        fComponent.setName("wfa.description.label");
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    public void addMouseListener(MouseListener mouseListener) {
        fHyperlinkLabel.addMouseListener(mouseListener);
    }

    public void setText(String text) {
        fSetText.run(text);
    }
    
    /**
     * Returns the bounds of the first link hot spot, or null in plain mode or when the label shows
     * no links.
     */
    public Rectangle getHyperlinkBounds() {
        if (fHyperlinkLabel != null) {
            List<Rectangle> hotSpots = fHyperlinkLabel.getHotSpots();
            
            if (!hotSpots.isEmpty()) {
                return hotSpots.get(0);
            } 
        }

        return null;
    }

    /**
     * Sets the HTML font face and size from the description font; for example, a 12-point font
     * gives size="12pt".
     */
    private static String createHtml(String text) {
        return "<html>"
                + "<font face=\"" + GuiDefaults.DESCRIPTION_FONT.getFamily() + "\" size=\"" + GuiDefaults.DESCRIPTION_FONT.getSize() + "pt\">"
                + text
                + "</font>"
                + "</html>";
    }

}
