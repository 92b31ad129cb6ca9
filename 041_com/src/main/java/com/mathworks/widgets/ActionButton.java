/*
 * Wraps a DropdownButton that shows the actions document icon and whose popup menu is supplied
 * through a PopupMenuCustomizer. The constructor is private, so callers go through one of two
 * factories: create styles the button for the current platform, and createToolBarStyle hands it to
 * MJToolBar for toolbar styling instead. The popup opens right-aligned unless leftAlignPopup is
 * called afterwards.
 */
package com.mathworks.widgets;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.util.PlatformInfo;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class ActionButton implements ComponentBuilder
{
    private final DropdownButton fDropdownButton;


    private ActionButton(final PopupMenuCustomizer popupMenuCustomizer)
    {
        fDropdownButton = new DropdownButton(DocumentIcon.ACTIONS.getIcon(), popupMenuCustomizer);
        fDropdownButton.setPopupMenuAlignment(DropdownButton.PopupAlignment.RIGHT);
    }

    /**
     * Uses the platform-dependent look, chosen in makeRegularButton.
     */
    public static ActionButton create(final PopupMenuCustomizer popupMenuCustomizer)
    {
        final ActionButton rv = new ActionButton(popupMenuCustomizer);
        rv.makeRegularButton();
        return rv;
    }


    /**
     * Skips the platform styling and lets MJToolBar configure the button as a toolbar button.
     */
    public static ActionButton createToolBarStyle(final PopupMenuCustomizer popupMenuCustomizer)
    {
        final ActionButton rv = new ActionButton(popupMenuCustomizer);
        MJToolBar.configureButton(rv.fDropdownButton);
        return rv;
    }


    public JComponent getComponent()
    {
        return fDropdownButton;
    }


    @SuppressWarnings("deprecation")
    private void makeRegularButton()
    {
        if (PlatformInfo.isMacintosh())
        {
            makeRegularMacButton(fDropdownButton);
        }
        else if (PlatformInfo.isWindowsClassicAppearance())
        {
            makeRegularWindowsClassicButton(fDropdownButton);
        }
        else
        {
            makeDefaultButton(fDropdownButton);
        }
    }


    private static void makeRegularMacButton(final DropdownButton button)
    {
        MacLightTexturedButtonPainter.make(button);
    }

    private static void makeRegularWindowsClassicButton(final AbstractButton button)
    {
        button.setMargin(new Insets(1, 1, 1, 1));
        button.setFocusPainted(false);
    }

    private static void makeDefaultButton(final AbstractButton button)
    {
        button.setMargin(new Insets(3, 3, 3, 3));
        button.setFocusPainted(false);
    }


    /**
     * Overrides the RIGHT alignment set in the constructor, so the popup's left edge lines up with
     * the button.
     */
    public void leftAlignPopup()
    {
        fDropdownButton.setPopupMenuAlignment(DropdownButton.PopupAlignment.LEFT);
    }
}
