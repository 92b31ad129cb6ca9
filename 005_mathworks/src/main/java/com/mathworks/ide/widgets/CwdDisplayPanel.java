/*
 * Places a CwdDisplay in the centre of the panel with a narrow browse button to its east, and adds
 * the display's clipboard commands to a desktop Edit menu. The command center passed to the
 * constructor goes through to the display, so the menu items added in mergeMenus run the same
 * commands that the display enables and disables. The button's listener hands folder choice to
 * MJFolderChooser and runs a MATLAB cd command for action commands longer than one character.
 */
package com.mathworks.ide.widgets;

import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.util.StringUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Panel combining a current working directory display with a button
 * for browsing to a folder.
 */
public class CwdDisplayPanel extends MWPanel implements com.mathworks.mwt.MWSizeComponentToFit {
    /** Access the resource bundle for localized strings */
    private static final ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.ide.widgets.resources.RES_Widgets"); //$NON-NLS-1$

    private CwdDisplay fCwdDisplay;
    private MWButton fCwdButton;
    /**
     * MATLAB connection that the button listener uses to run cd commands.
     */
    private Matlab fMatlab;

    public CwdDisplayPanel(boolean showLabel) {
        this(showLabel, null);
    }

    public CwdDisplayPanel(boolean showLabel, MWCommandCenter center) {
        setLayout(new java.awt.BorderLayout(5, 5));

        fCwdDisplay = new CwdDisplay(null, center, false, showLabel);
        fCwdDisplay.setName("CwdDisplay"); //$NON-NLS-1$
        // An 11-point plain sans-serif font, applied to both the label and the combo through
        // CwdDisplay.setFont.
        Font font = new Font("SansSerif", java.awt.Font.PLAIN, 11 ); //$NON-NLS-1$

        fCwdDisplay.setFont(font);
        add(fCwdDisplay, "Center"); //$NON-NLS-1$

        fCwdButton = new CWDButton("..."); //$NON-NLS-1$
        fCwdButton.addActionListener(new CWDButtonListener());
        new MWToolTip(fCwdButton, sRes.getString("BrowseforFolder")); //$NON-NLS-1$
        add(fCwdButton, "East"); //$NON-NLS-1$

        fMatlab = new Matlab();
    }

    public CwdDisplay getCwdDisplay() {
        return fCwdDisplay;
    }

    /**
     * Only the display changes font; the browse button keeps its own.
     */
    public void setFont(java.awt.Font font) {
        fCwdDisplay.setFont(font);
    }

    /**
     * Finds the Edit menu by comparing its label with either localized Edit string, adds the
     * display's four commands to the first match and returns at once. If no DTMenu matches, the
     * bar comes back unchanged.
     */
    public MWMenuBar mergeMenus(MWMenuBar menuBar) {
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            MWMenu menu = menuBar.getMenu(i);
            if (menu instanceof DTMenu) {
                DTMenu dtMenu = (DTMenu) menu;

                if (dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.Edit"))
                        || dtMenu.getLabel().equals(
                                DTMenuBar.sRes.getString("menu.EditNoAmpersand"))) {
                    // cut, copy, paste and select all
                    dtMenu.addMenuItem(fCwdDisplay.getCommandCenter(), 900);
                    dtMenu.addMenuItem(fCwdDisplay.getCommandCenter(), 910);
                    dtMenu.addMenuItem(fCwdDisplay.getCommandCenter(), 920);
                    dtMenu.addMenuItem(fCwdDisplay.getCommandCenter(), 1060);

                    // We're done - return now that the Edit menu is merged.
                    return menuBar;
                }
            }
        }
        return menuBar;
    }

    private class CWDButton extends MWButton {

        public CWDButton(String label) {
            super(label);
        }

        /**
         * BorderLayout stretches an east component to the height of the panel anyway, so a
         * preferred height of 1 keeps the button from raising the panel's preferred height, while
         * its width stays at the minimum.
         */
        public Dimension getPreferredSize() {
            Dimension d = getMinimumSize();
            d.height = 1;
            return d;
        }
    }

    private class CWDButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getID() == ActionEvent.ACTION_PERFORMED) {
                String item = e.getActionCommand();

                // The command text is passed through StringUtils.quoteSingleQuotes before it is
                // placed inside cd('...') and evaluated with console output.
                if (null != item && item.length() > 1) {
                    fMatlab.evalConsoleOutput("cd('" + StringUtils.quoteSingleQuotes(item) + "');"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } else if (e.getSource() == fCwdButton) {
                MJFolderChooser.browseForFolder(fCwdButton,
                        sRes.getString("SelectDirectory"), this);
            }
        }
    }
}
