package com.mathworks.mlwidgets.html;

import javax.swing.JPanel;

/** Stand-in for the host's HTML browser panel (MJHtmlPanel): the coder app only preloads the class. */
public class MJHtmlPanel extends JPanel {
}
