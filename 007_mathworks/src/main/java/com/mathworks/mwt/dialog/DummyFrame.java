/*
 * Provides a zero-size frame whose visibility follows the dialogs attached to it. attachDialog
 * installs one listener on the frame and one on the dialog. Opening the dialog shows the frame,
 * and closing the dialog hides the frame after a delay. Activating the frame brings a visible
 * dialog to the front, and closing the frame hides the dialog.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWFrame;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class DummyFrame extends MWFrame {

	public DummyFrame(String title) {
		super(title);
		// Placed at (-100, -100) with no size, so the frame sits outside the visible screen area.
		setLocation(-100, -100);
		setSize(0, 0);
	}

	/**
	 * Attach a dialog to the dummy frame
	 * In this case, we place a window listener on each, which listens for
	 * closing and opening events, and sets the visibility of the other one.
	 */
	public void attachDialog(Dialog dialog) {
		// Each call adds a new pair of listeners, so several dialogs can be tied to this one
		// frame.
		addWindowListener(new FrameListener(dialog));
		dialog.addWindowListener(new DialogListener(dialog));
	}


	private class FrameListener implements WindowListener {

		private Dialog fDialog;
		
		public FrameListener(Dialog dialog) {
			fDialog = dialog;
		}

		public void windowActivated(WindowEvent e) {
			if (fDialog.isVisible()) {
				fDialog.toFront();
			}				
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {
		}

		public void windowClosed(WindowEvent e){
			fDialog.setVisible(false);
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowClosing(WindowEvent e) {
		}

	}

            
	private class DialogListener implements WindowListener {

		private Dialog fDialog;

		public DialogListener(Dialog dialog) {
			fDialog = dialog;
		}

		public void windowActivated(WindowEvent e) {
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {			
			DummyFrame.this.setVisible(true);
		}

		public void windowClosed(WindowEvent e){
        // Nothing is done if the frame is already hidden. Otherwise the hide is posted as a queue
        // event that sleeps 100 ms inside dispatch before hiding the frame, instead of hiding it
        // within this callback.
        if( !DummyFrame.this.isVisible() )
            return;
        else
            com.mathworks.util.QueueEvent.postQueueEvent( new com.mathworks.util.QueueEvent(){
                public void dispatch() {
                    try {
                        Thread.sleep( 100 );
                    } catch (InterruptedException e) {}
                    DummyFrame.this.setVisible( false );
                }
            });
		}

        private class RunnableHide implements Runnable {
            public void run() {
                try {
                    Thread.sleep( 100 );
                } catch (InterruptedException e) {}
                
                DummyFrame.this.setVisible( false );
            }
        }

		public void windowIconified(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowClosing(WindowEvent e) {
		}
        

	}
}
