/*
 * Makes a help button labelled with a localized string. On a Macintosh using the Aqua look and
 * feel, it restyles itself as a borderless toolbar-style icon button.
 */
package com.mathworks.mwswing;

import com.mathworks.common.icons.MacIcon;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Insets;

import javax.swing.SwingConstants;

/**
 * This class is a normal JButton, but contains some default characteristic so it resembles a help button.
 *
 */
public class MJHelpButton  extends MJButton {
    public MJHelpButton() {
        super(MJUtilities.intlString("labelHelp"));
        init();
    }

    /**
     * On any other platform or look and feel, nothing here runs and the plain text button stays as
     * built.
     */
    private void init() {
        if (PlatformInfo.isMacintosh() && PlafUtils.isAquaLookAndFeel()) {
            putClientProperty("JButton.buttonType", "toolbar");
            setIcon(MacIcon.HELP.getIcon());
            setPressedIcon(MacIcon.HELP_PRESSED.getIcon());
            setBorderPainted(false);
            hideText();
            setMargin(new Insets(0,0,0,0));
            setHorizontalAlignment( SwingConstants.LEFT );
            // This must run after the icon, margin and alignment are set, so that the cap matches
            // the icon-only preferred size.
            setMaximumSize(getPreferredSize());
        }
    }
}
