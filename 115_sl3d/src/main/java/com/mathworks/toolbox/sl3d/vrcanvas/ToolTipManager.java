package com.mathworks.toolbox.sl3d.vrcanvas;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JToolTip;

public class ToolTipManager implements Runnable {

	/**
	 * Delay in milliseconds between a tip change and showing it.
	 */
	private static final int WAIT_TIME = 1000;
			
	private class CustomToolTip extends JToolTip
	{
		private JLabel tooltipHelper = new JLabel();
				
		public CustomToolTip()
		{ 
		}
		
		public void setText(String inText)
		{
			setTipText(inText);
			tooltipHelper.setText(inText);
			// Sizing from a plain JLabel's preferred size gives the tooltip the size of its text,
			// so window.pack() in prepareGUI fits the window to the current tip.
			setSize(tooltipHelper.getPreferredSize());	
		}
		
		public String getText()
		{
			// Returns "" in place of null, so the isEmpty() check in run() can be applied to any
			// tip.
			return(getTipText() != null ? getTipText() : "");		
		}
	}
	
	private Thread timerThread = new Thread(this);
	private VRGLCanvas canvas = null;
	private Window window = null;
	private String tip = "";
	private int x,y;
	private CustomToolTip toolTip;
	
	boolean showToolTip = false;

    /*
	 * Cleared by inactivate() to make the background timer thread stop.
	 */
	boolean isActive = true;
	
	public ToolTipManager(VRGLCanvas aCanvas) {
		toolTip = new CustomToolTip();
		this.canvas = aCanvas;
		timerThread.start();
	}
	
	// Call the function to set new tool tip.
	// If the tooltip is changed, hide any previous one
	// and wake the timer thread so that it shows the
	// new one after WAIT_TIME.
	void setToolTipProps(String newtip, int inx, int iny) {
		boolean changedTip = !tip.equals(newtip);
		if (changedTip) {
			// hide the tooltip.
			hideTip();
			this.tip = newtip;
		}
		x = inx;
		y = iny;
		if (changedTip) {		
			// we changed the tip, so need to start again. this assignment has to be
			// last. because timer might kick in immediately if its waiting on notify.
			showToolTip = true;
			synchronized(this) {
				notify();
			}
		}
	}

	// to be called when backgroun thread should stop working.
	void inactivate() {
		isActive = false;
        timerThread.interrupt();
	}

	private void prepareGUI() {
		toolTip.setText(tip);
		// if window is already created, we are to just move it around.
		// so check if popup is created already.
		if (window == null) {
			// this is the first time. create the tooltip window.
			createWindow();
		}
		window.pack();
		Point p = canvas.getLocationOnScreen();
		// we have location on screen, and x,y is relative to that. show the window
		// so that it should pop ABOVE cursor. and not obscure it.
		window.setLocation(p.x + x, p.y + y - toolTip.getHeight());
	}

	private void createWindow() {
		// Move up through the component container tree to the top-level
		// container, which is used as the Frame owner of the tooltip window.
		Component comp = canvas;
		Component parent = comp;
		while ((parent = comp.getParent()) != null) {
			comp = parent;
		}
		// The topmost ancestor is cast to Frame, so the canvas must sit inside a Frame.
		window = new Window((Frame)comp);
		window.add(toolTip, BorderLayout.CENTER);
	}

	void hideTip() {
		showToolTip = false;
		if (window != null) {
			window.setVisible(false);
		}
	}
	
	@Override
	public void run() {
		while (isActive) {
            try {
                // we now start waiting for a possible change in tip over 
				// the current tip. This is done using wait in a synchronized
				// context, which is notified by setToolTipProps when the
				// tip changes.
				synchronized (this) {
					// No timeout, so the thread sleeps until setToolTipProps notifies or
					// inactivate interrupts.
					wait();
				}
				// reached here means someone changed the tip. we need to
				// wait now adhering to WAIT_TIME before refreshing the tooltip.
				Thread.sleep(WAIT_TIME);


                //Create a runnable to paint the tooltip
                EventQueue.invokeLater(new Runnable() {
                    // Runs on the event dispatch thread, where the window may be touched.
                    public void run() {
                        // show the tooltip only if it has not been hidden
                        // in the meantime; an empty tip keeps the window hidden.
                        if (showToolTip) {
                            prepareGUI();
                            if (window != null) {
                                window.setVisible(!toolTip.getText().isEmpty());
                            }
                        }
                    }
                });
            } catch (InterruptedException e) {
                // An interrupt while still active is ignored and the loop goes back to waiting.
                if (!isActive) {
                    // background thread has been killed. get out of this while
                    // loop.
                    break;
                }
            }
        }
	}
}
