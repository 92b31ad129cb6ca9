package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import javax.swing.JPanel;

/**
 * The download window's control area.
 */
class ControlPanel extends JPanel {
}
