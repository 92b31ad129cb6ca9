package com.mathworks.toolbox.compiler.desktop;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * One step of a packaging run (build, package, done) in the package dialog: its icon, grey until the step starts,
 * and its name, bold while the step runs, red where it failed.
 */
public class ProcessStepPanel extends MJPanel {
    private final Icon fActiveIcon;
    private final MJLabel fIcon;
    private final MJLabel fText;
    private boolean fComplete;

    public ProcessStepPanel(Icon activeIcon, Icon inactiveIcon, String text) {
        super(new BorderLayout());
        fActiveIcon = activeIcon;
        fIcon = new MJLabel(inactiveIcon);
        fText = new MJLabel(text, SwingConstants.CENTER);
        fText.setForeground(Color.GRAY);
        add(fIcon, BorderLayout.CENTER);
        add(fText, BorderLayout.SOUTH);
        setOpaque(false);
    }

    /** The step runs. */
    public void setActive() {
        fIcon.setIcon(fActiveIcon);
        fText.setForeground(Color.BLACK);
        fText.setFont(fText.getFont().deriveFont(Font.BOLD));
    }

    public void setComplete() {
        setComplete(true);
    }

    /** The step ended; where it did not fully succeed its name shows in orange. */
    public void setComplete(boolean success) {
        fComplete = true;
        fIcon.setIcon(fActiveIcon);
        fText.setFont(fText.getFont().deriveFont(Font.PLAIN));
        fText.setForeground(success ? Color.BLACK : Color.ORANGE.darker());
    }

    public void setFailed() {
        fText.setFont(fText.getFont().deriveFont(Font.PLAIN));
        fText.setForeground(Color.RED);
    }

    public boolean isComplete() {
        return fComplete;
    }

    /** The status line while the step runs. */
    public String getActiveLabel() {
        return fText.getText() + "...";
    }
}
