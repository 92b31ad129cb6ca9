/*
 * Push button whose action command is its initial label, so a single listener can tell buttons
 * apart by that text.
 */
package com.mathworks.toolbox.vr.dialog;

import com.mathworks.mwswing.MJButton;

import java.awt.event.ActionListener;

public class VRButton extends MJButton
{
    public VRButton(String aLabel, ActionListener aActionListener)
    {
        super(aLabel);
        setActionCommand(aLabel);
        addActionListener(aActionListener);
    }
}
