package com.mathworks.mde.difftool;

import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * DiffToolHTMLRenderer extends HTMLRenderer to provide additional context menu buttons
 *
 */
class DiffToolHTMLRenderer extends HTMLRenderer {

    /**
     * Initialized after super(true) but before line 551. isEnabled reads the listener on each
     * call, so the later assignment still applies.
     */
    final Action fSwapSidesAction = new SwapSidesAction();
    private final ActionListener fSwapSidesActionListener;

    /**
     * Constructs a DiffToolRenderer that notifies actionListener when the user selects the
     * "Swap Sides" menu item.
     * @param actionListener the swap listener, or null to disable swapping
     */
    DiffToolHTMLRenderer(ActionListener actionListener) {
        super(true);
        setName("HTMLRenderer");
        fSwapSidesActionListener = actionListener;
    }

    class SwapSidesAction extends MJAbstractAction {
        public SwapSidesAction() {
            super(DiffToolUtils.intlString("fileToolHTMLRenderer.swapSides"));
            final ImageIcon icon = new ImageIcon(getClass().getResource("/com/mathworks/mde/difftool/resources/"
                    + "swap_sides.gif"));
            setButtonOnlyIcon(icon);
            setComponentName("SwapSidesAction");
        }

        @Override
        public boolean isEnabled() {
            // Reports disabled when no listener was given, which DiffReport does for reports
            // without a width.
            return fSwapSidesActionListener != null;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            fSwapSidesActionListener.actionPerformed(new ActionEvent(this, 0, ""));
        }
    }

    // This gets called by HTMLRender to fill up the context menu
    @Override
    protected MJPopupMenu createPopupMenu() {
        MJPopupMenu popupMenu = new MJPopupMenu();
        popupMenu.add(fReloadAction);
        popupMenu.add(fSwapSidesAction);
        popupMenu.addSeparator();
        popupMenu.add(fCopyAction);
        popupMenu.add(fPrintAction);
        // A heavyweight popup can appear above heavyweight components, which a lightweight one
        // cannot.
        popupMenu.setLightWeightPopupEnabled(false);
        return popupMenu;
    }
}
