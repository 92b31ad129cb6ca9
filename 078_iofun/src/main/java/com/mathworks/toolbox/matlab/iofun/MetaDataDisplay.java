package com.mathworks.toolbox.matlab.iofun;

import javax.swing.JTextArea;

/** The read-only text pane that shows the selected node's metadata. */
public class MetaDataDisplay extends JTextArea {

    public MetaDataDisplay(String text) {
        super(text);
        setEditable(false);
    }

    public void updateText(String text) {
        setText(text);
    }
}
