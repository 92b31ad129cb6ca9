package com.mathworks.appmanagement;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/** Lays out an app's details: name and description above, the screenshot (scaled) below. */
public class AppFileDetailsPanelProvider {
    private static final int GAP = 4;

    private final MJPanel fPanel = new MJPanel(new BorderLayout(GAP, GAP));

    AppFileDetailsPanelProvider(final AppMetadata appMetadata, final boolean showScreenshot) {
        final MJLabel text = new MJLabel("<html><b>" + escape(appMetadata.getName()) + "</b><br>"
                + escape(appMetadata.getDescription()) + "</html>");
        fPanel.add(text, BorderLayout.NORTH);
        if (showScreenshot && appMetadata.getScreenShot().getIconWidth() > 0) {
            fPanel.add(UserAppToolSetFactory.getScaledImage(appMetadata.getScreenShot()), BorderLayout.CENTER);
        }
        fPanel.setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
    }

    private static String escape(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public JComponent getComponent() {
        return fPanel;
    }

    /** The left and right insets of the panel's border. */
    public int getTotalHorizontalInsets() {
        final Insets insets = fPanel.getInsets();
        return insets.left + insets.right;
    }
}
