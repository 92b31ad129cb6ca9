/*
 * Frame parked at (-100,-100) with zero size, which tracks the dialogs attached to it.
 * attachDialog installs one listener on each side. Opening a dialog shows the frame, and closing a
 * dialog hides the frame after a short delay. Closing the frame hides the dialog, and activating
 * the frame brings a visible dialog to the front.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWFrame;
import com.mathworks.util.QueueEvent;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class DummyFrame extends MWFrame
{
    public DummyFrame(String str)
    {
        super(str);

        // The offset position and zero size keep the frame out of view even while it is visible.
        setLocation(-100,-100);
        setSize(0,0);
    }


    public void attachDialog(Dialog d)
    {
        // Each call adds a new pair of listeners. Attaching the same dialog twice therefore runs
        // every handler twice, and when several dialogs share the frame, closing any one of them
        // hides it.
        addWindowListener(new FrameListener(d));
        d.addWindowListener(new DialogListener(d));
    }



    //=======================================================
    // Listener to detect when the frame should be hidden
    //=======================================================
    private class DialogListener implements WindowListener
    {
        private Dialog fDialog;

        public DialogListener(Dialog d)
        {
            fDialog = d;
        }


        public void windowClosing(WindowEvent e)
        {
        }
        

        public void windowClosed(WindowEvent e)
        {
            // The hide is queued only when the frame is still showing, so closing an extra dialog
            // posts nothing.
            if (isVisible() == true) {
                QueueEvent.postQueueEvent(new QueueEvent()
                    {
                        public void dispatch()
                        {
                            // dispatch sleeps about 100 ms on whatever thread runs it, then hides
                            // the frame. An interrupt ends the wait early, but the hide still
                            // happens.
                            try    { Thread.sleep(100); } 
                            catch (InterruptedException e) { }

                            DummyFrame.this.setVisible(false);
                        }
                    });
            }
        }
        

        public void windowIconified(WindowEvent e)
        {
        }
        

        public void windowDeiconified(WindowEvent e)
        {
        }


        public void windowActivated(WindowEvent e)
        {
        }


        private class RunnableHide implements Runnable
        {
            public void run()
            {
                try    { Thread.sleep(100); } 
                catch (InterruptedException e) { }

                DummyFrame.this.setVisible(false);
            }
        }
        

        public void windowDeactivated(WindowEvent e)
        {
        }


        public void windowOpened(WindowEvent e)
        {
            // The frame is shown whenever an attached dialog opens, even if it is already visible.
            DummyFrame.this.setVisible(true);
        }
    }



    //=======================================================
    // Listener to detect when the dialog should be hidden
    //=======================================================
    private class FrameListener implements WindowListener
    {
        private Dialog fDialog;

        public FrameListener(Dialog d)
        {
            fDialog = d;
        }


        public void windowClosing(WindowEvent e)
        {
        }
        
        public void windowClosed(WindowEvent e)
        {
            // The dialog is only hidden when the frame closes; it is not disposed.
            fDialog.setVisible(false);
        }
        
        public void windowIconified(WindowEvent e)
        {
        }
        
        public void windowDeiconified(WindowEvent e)
        {
        }

        public void windowActivated(WindowEvent e)
        {
            // Activation raises the dialog only if it is already visible, so activating the frame
            // never reveals a hidden dialog.
            if (fDialog.isVisible() == true)
                fDialog.toFront();
        }
        
        public void windowDeactivated(WindowEvent e)
        {
        }

        public void windowOpened(WindowEvent e)
        {
        }

    };
}
