/*
 * Lays out a grid of preset app icons plus a link to choose a custom icon, inside the rounded
 * panel of an AppsIconPicker. The constructor stores the picker first because every
 * addPanelIconButton call loads its image through it. Each icon button reports its base icon name
 * back to the picker and hides the picker's popup frame. The link hands control to the picker's
 * hyperlinkAction.
 */
package com.mathworks.toolbox.apps.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.deployment.desktop.RoundedCornerPanel;
import com.mathworks.mwswing.MJButton;
import com.mathworks.project.impl.HyperlinkMJLabel;
import com.mathworks.toolbox.apps.AppsResourceUtils;
import com.mathworks.toolbox.apps.settingsui.AppsIconPicker;
import com.mathworks.util.ResolutionUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AppsDefaultIconPanel extends RoundedCornerPanel {
    private AppsIconPicker fParent;
    private MJButton fFirstButton;
    private HyperlinkMJLabel fCustomIconLink;

    public AppsDefaultIconPanel(final AppsIconPicker parent) throws IOException {
        fParent = parent;
        // Columns 2, 4, 6 and 8 and rows 2, 4 and 6 hold the twelve icons in three rows of four,
        // with growing gaps between them; row 7 holds the link.
        setLayout(
            new FormLayout("5dlu:none, center:d:none, 10dlu:grow, center:d:none, 10dlu:grow, center:d:none, 10dlu:grow, center:d:none, 5dlu:none",
                "5dlu:none, center:d:none, 10dlu:grow, center:d:none, 10dlu:grow, center:d:none, center:d:none, 5dlu:none"));

        // Gray:
        fFirstButton = addPanelIconButton("UserApp_DefaultGray", 2, 2);
        // Blue:
        addPanelIconButton("UserApp_DefaultBlue", 2, 4);
        // Green:
        addPanelIconButton("UserApp_DefaultGreen", 2, 6);
        // Yellow:
        addPanelIconButton("UserApp_DefaultYellow", 2, 8);
        // MATH RED:
        addPanelIconButton("UserApp_MathRed", 4, 2);
        // SIGNAL ORANGE:
        addPanelIconButton("UserApp_SignalOrange", 4, 4);
        // STATS YELLOW:
        addPanelIconButton("UserApp_StatsYellow", 4, 6);
        // STAR GREEN:
        addPanelIconButton("UserApp_StarGreen", 4, 8);
        // IMAGE PURPLE:
        addPanelIconButton("UserApp_ImagePurple", 6, 2);
        // DATA GRAY:
        addPanelIconButton("UserApp_DataGray", 6, 4);
        // INTERFACES BLUE:
        addPanelIconButton("UserApp_InterfacesBlue", 6, 6);
        // UTILITIES TEAL:
        addPanelIconButton("UserApp_UtilitiesTeal", 6, 8);

        // Add custom icon link:
        fCustomIconLink = new HyperlinkMJLabel(AppsResourceUtils.getString("details.customiconlink"),
                                               new MouseAdapter() {
                                                   public void mouseClicked(MouseEvent e) {
                                                       fParent.hyperlinkAction();
                                                   }
                                               }, "customicon");
        // The link spans seven columns, 2 through 8, so it sits centered under the whole grid.
        add(fCustomIconLink, new CellConstraints().xyw(2, 7, 7, "c c"));

        setName("sally.defaulticon.panel");
    }

    /**
     * The first int is the grid row and the second the column, so a call with (…, 4, 6) places the
     * button at column 6, row 4.
     */
    private MJButton addPanelIconButton(final String icon, int row, int column) throws IOException {
        // Picks the larger image once the display scale doubles the 24-pixel size: at a scale of
        // 2, 24 becomes 48 and "_48.png" is used; at a scale of 1 it stays 24 and "_24.png" is
        // used.
        final String sizeSuffix = ResolutionUtils.scaleSize(24) >= 48 ? "_48.png" : "_24.png";
        ImageIcon iconImage = fParent.getIcon(icon + sizeSuffix);

        PanelIconButton button = new PanelIconButton(iconImage);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fParent.setUsingDefault(false);
                // Passes the base name without the size suffix, so the picker gets the same key at
                // any resolution.
                fParent.useDefaultIcon(icon);
                fParent.getPopupFrame().setVisible(false);
            }
        });

        CellConstraints constraints = new CellConstraints();
        // Halving the grid indices gives a name such as "sally.icon.button.2.3" for row 4, column
        // 6.
        button.setName("sally.icon.button." + (row / 2) + "." + (column / 2));
        add(button, constraints.xy(column, row));
        return button;
    }

    /**
     * Focus goes to the first (gray) button on every call, including when the panel is being
     * hidden.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        fFirstButton.requestFocus();
    }

    private class PanelIconButton extends MJButton {
        public PanelIconButton(Icon icon) {
            super(icon);
        }

        /**
         * Makes Swing look up the button's UI delegate under this key instead of the standard
         * button key.
         */
        public String getUIClassID() {
            return "Project.FormatButtonUI";
        }
    }
}
