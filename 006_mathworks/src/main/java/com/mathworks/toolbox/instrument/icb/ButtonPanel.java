/*
 * Builds a right-aligned row of OK, Cancel, Help and Apply buttons that share one preferred size.
 * Each button is handed out through an accessor so the owning window can attach its own behaviour;
 * the panel wires no listeners itself.
 */
package com.mathworks.toolbox.instrument.icb;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;

public class ButtonPanel extends MJPanel {

    private MJButton apply;
    private MJButton cancel;
    private MJButton help;
    private MJButton ok;

    /**
     * One Dimension instance is shared by all four buttons, so their preferred sizes stay equal.
     */
    private Dimension uniformSize = new Dimension(75, 27);

    /**
     * Creates new form ButtonPanel 
     */
    public ButtonPanel()
    {

        setLayout(new FlowLayout(FlowLayout.RIGHT));

        ok = new MJButton("OK");
        ok.setPreferredSize(uniformSize);
        add(ok);

        cancel = new MJButton("Cancel");
        cancel.setPreferredSize(uniformSize);
        add(cancel);

        help = new MJButton("Help");
        help.setPreferredSize(uniformSize);
        add(help);

        apply = new MJButton("Apply");
        apply.setPreferredSize(uniformSize);
        add(apply);
    }

    public MJButton applyButton()
    {
        return apply;
    }

    public MJButton cancelButton()
    {
        return cancel;
    }

    public MJButton helpButton()
    {
        return help;
    }

    public MJButton okButton()
    {
        return ok;
    }
}
