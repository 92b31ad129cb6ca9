package com.mathworks.mwswing;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.plaf.ComponentUI;

import com.sun.java.swing.plaf.motif.MotifFileChooserUI;

/**
 * The file chooser UI that MJStartup installs under the Motif look and feel: the JDK's Motif file
 * chooser UI.
 */
public class MMotifFileChooserUI extends MotifFileChooserUI {

    public MMotifFileChooserUI(JFileChooser fileChooser) {
        super(fileChooser);
    }

    public static ComponentUI createUI(JComponent c) {
        return new MMotifFileChooserUI((JFileChooser) c);
    }
}
