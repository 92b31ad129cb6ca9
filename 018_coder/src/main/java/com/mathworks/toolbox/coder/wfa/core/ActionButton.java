/*
 * Button with a hand cursor and the gradient button type on Mac, whose getToolTipText overloads
 * both return null. The text and text-plus-icon constructors wrap their arguments in an action
 * that does nothing, so clicking has an effect only through listeners added later.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.util.PlatformInfo;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Button with a hand cursor and no tooltip.
 */
public class ActionButton extends MJButton
{
    public ActionButton(@NotNull final String text)
    {
        // No icon.
        this(text, null);
    }

    public ActionButton(@NotNull final String text, final Icon icon)
    {
        this(new MJAbstractAction(text, icon){
            public void actionPerformed(final ActionEvent e)
            {
                // Do nothing.
            }
        });
    }

    public ActionButton(@NotNull final Action action)
    {
        super(action);

        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        if (PlatformInfo.isMacintosh()) {
            putClientProperty("JButton.buttonType", "gradient");
        }
    }

    @Override
    public String getToolTipText(final MouseEvent event)
    {
        // Both overloads return null, so no tooltip appears even if tooltip text is set directly
        // or comes from the action's short description.
        return null;
    }

    @Override
    public String getToolTipText()
    {
        return null;
    }
}
