/*
 * Frame that shows read-only text centred on screen and hides itself on Close or on the window's
 * close box. The same instance can be shown again through launch.
 */
package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
* Define an informative message window
*
* This is a small window that displays a message in a text region.
*/
class NNMessageWindow extends MWFrame implements WindowListener,ActionListener {
  
// GUI Parameters
  private static final int WINDOW_WIDTH = 450;
  private static final int WINDOW_HEIGHT = 430;
  private static final int SPACING = 6;

// GUI

  private final MWTextArea textArea;
  private final MWButton closeButton;

// Constructor
  public NNMessageWindow(String windowName, String windowText) {
    super();
    setTitle(windowName);
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the 450 by 430 window. On a 1920 by 1080 screen it sits at (735, 325).
    setBounds((screen.width-WINDOW_WIDTH)/2,(screen.height-WINDOW_HEIGHT)/2,WINDOW_WIDTH,WINDOW_HEIGHT);
    setLayout(new BorderLayout());
    
    MWPanel mainPanel = new MWPanel(new BorderLayout());
    add(mainPanel,BorderLayout.CENTER);

    MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT,SPACING,SPACING));
    add(buttonPanel,BorderLayout.SOUTH);

    textArea = new MWTextArea();
    textArea.setText(windowText);
    textArea.setEditable(false);
    mainPanel.add(textArea);
    // Scrolls the view to the first line so long text starts at its top.
    textArea.getView().setTopLine(0);
    
    closeButton = new MWButton("Close");
    buttonPanel.add(closeButton);
    closeButton.addActionListener(this);

    addWindowListener(this);
  }
  
// Methods
  void launch() {
    setVisible(true);
    toFront();
    this.requestFocus();
  }
  
  /**
   * Only hides the window without disposing it, so launch can show the same text again.
   */
  private void close() {
    setVisible(false);
  }
  
// Window Listener Methods
  
  public void windowOpened(WindowEvent e) {}
  public void windowClosing(WindowEvent e) {close();}
  public void windowClosed(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}

// Action Listener Methods
  
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == closeButton) {
      close();
    }
  }
}
