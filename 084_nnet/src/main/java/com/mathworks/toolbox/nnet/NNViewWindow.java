/*
 * Opens a 400 by 240 window holding a NetworkCanvas built from the given info vector, with a Close
 * button along the bottom. The constructor itself makes the window visible.
 */
package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

public class NNViewWindow extends MWFrame
  implements WindowListener,ActionListener {
  private static final int SPACING = 6;
  public NetworkCanvas canvas;
  public NNViewWindow(Vector info) {
    // Window
    setTitle("View of New Network");
    // Centered horizontally, 30 px from the top of the screen.
    setBounds((Toolkit.getDefaultToolkit().getScreenSize().width - 400) / 2,
      30, 400, 240);

    // Center
    canvas = new NetworkCanvas(info);
    add(canvas,"Center");

    // South
    MWGroupbox t5 = new MWGroupbox();
    // Zero margins keep the button bar tight against the window edge.
    t5.setMargins(new Insets(0,0,0,0));
    t5.setLayout(new FlowLayout(FlowLayout.RIGHT,SPACING,SPACING));
    	MWButton t6 = new MWButton("Close");
    	t6.addActionListener(this);
    	t5.add(t6);
    add(t5,"South");

    addWindowListener(this);
    setVisible(true);
    toFront();
  }
  /**
   * The Close button reuses the close handler; passing null is harmless because windowClosing
   * never reads its event.
   */
  public void actionPerformed(ActionEvent e) { windowClosing(null); }

  public void windowOpened(WindowEvent e) {}
  /**
   * Hides the window and then disposes of it.
   */
  public void windowClosing(WindowEvent e) {
    setVisible(false);
    dispose();
  }
  public void windowClosed(WindowEvent e) {
    // Disposes again on the closed event, after windowClosing has already disposed the frame.
    dispose();
  }
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
}
