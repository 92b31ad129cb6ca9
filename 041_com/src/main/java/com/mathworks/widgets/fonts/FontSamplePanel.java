package com.mathworks.widgets.fonts;

import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * This panel displays a font sample, and is used in the {@link FontPicker} class.
 * <p>
 * The panel contains a titled border around a multi-line label that displays the sample text in
 * the chosen font.
 */
public class FontSamplePanel {

    public static final String COMPONENT_NAME = "FontSampleLabel";
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.fonts.resources.RES_Fonts");
    private final JComponent fPanel;
    private final MJMultilineLabel fLabel;

    public FontSamplePanel() {
        fPanel = new MJPanel(new BorderLayout());
        // The border title comes from the bundle key "font.SampleLabel".
        fPanel.setBorder(BorderFactory.createTitledBorder(null, BUNDLE.getString("font.SampleLabel")));
        //
        // The sample label has a fixed preferred height.
        //
        fLabel = new MJMultilineLabel(BUNDLE.getString("font.SampleString"), true) {

            public Dimension getPreferredSize() {
                final Dimension size = super.getPreferredSize();
                // The height is always 60 pixels regardless of the sample font size. The width is
                // still taken from the label.
                size.height = 60;
                return size;
            }
        };
        fLabel.setName(COMPONENT_NAME);
        fLabel.getAccessibleContext().setAccessibleName(BUNDLE.getString("font.acc.sample"));
        fPanel.add(fLabel, BorderLayout.CENTER);
    }

    public JComponent getPanel() {
        return fPanel;
    }

    public void setAntialiased(final boolean antialiased) {
        fLabel.setAntialiased(antialiased);
    }

    public boolean isAntialiased() {
        return fLabel.isAntialiased();
    }

    /**
     * This replaces COMPONENT_NAME, which FontPicker relies on when applying a name prefix.
     */
    public void setLabelName(final String name) {
        fLabel.setName(name);
    }

    /**
     * Only the label font changes, and the sample text stays the same.
     */
    public void setSampleFont(final Font font) {
        fLabel.setFont(font);
    }
}
