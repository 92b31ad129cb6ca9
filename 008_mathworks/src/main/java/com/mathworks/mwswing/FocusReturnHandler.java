/*
 * Remembers which component held focus before the given component took it, and gives focus back
 * when the user presses Escape or Ctrl+Tab there. The focus listener records the first focus
 * source from the same window, the focus-loss handler forgets it once focus permanently leaves the
 * component's parent, and relinquishFocus, called by the key listener or directly, restores and
 * clears it. For a combo box the same listeners are also attached to its editor component, and
 * both share one remembered owner.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class FocusReturnHandler
{
    /**
     * Null when nothing is remembered; it is set only while null, so the earliest qualifying focus
     * source is kept until cleared.
     */
    private Component fPreviousFocusOwner;

    public FocusReturnHandler(final Component argComponent)
    {
        setup(argComponent);
    }

    private void setup(final Component argComponent)
    {
        if(argComponent instanceof JComboBox)
        {
            setup(((JComboBox)argComponent).getEditor().getEditorComponent());
        }
        
        argComponent.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                final Component opposite = e.getOppositeComponent();
                if(opposite != null)
                {
                    // Register as the new previousFocusOwner 
                    if(fPreviousFocusOwner == null &&
                       !(opposite instanceof JRootPane) &&
                       SwingUtilities.windowForComponent(opposite) == SwingUtilities.windowForComponent(e.getComponent()))
                    {
                        fPreviousFocusOwner = opposite;
                    }
                }
            }

            public void focusLost(FocusEvent e)
            {
                // Temporary losses keep the remembered owner; a permanent loss clears it only when
                // focus goes nowhere or outside argComponent's parent, so moving between siblings
                // keeps it.
                if(!e.isTemporary())
                {
                    final Component opposite = e.getOppositeComponent();
                    if(opposite == null || !SwingUtilities.isDescendingFrom(opposite, argComponent.getParent()))
                    {
                        fPreviousFocusOwner = null;
                    }
                }
            }
        });
        
        argComponent.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                final int keyCode = e.getKeyCode();
                if ((keyCode == KeyEvent.VK_ESCAPE) || (keyCode == KeyEvent.VK_TAB && e.isControlDown()))
                {
                    relinquishFocus();
                }
            }
        });
    }

    public void relinquishFocus()
    {
        if (fPreviousFocusOwner != null)
        {
            fPreviousFocusOwner.requestFocus();
            fPreviousFocusOwner = null;
        }
    }
}
