package com.mathworks.mwt.print;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.dialog.MWDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A modal "Printing" dialog with a Cancel button. Cancel only raises a flag, which a caller sees
 * only through isAborted, and the dialog stays open until disposed.
 */
public class MWPrintAbortDialog extends MWDialog
{
    /**
     * fAborted is set by the Cancel listener. fDisposed is set by dispose and read on the event
     * thread before the delayed show.
     */
    volatile boolean fAborted = false;
    volatile boolean fDisposed = false;
    
    public MWPrintAbortDialog(Frame parent, String name)
    {
        super(parent, true /*modal*/);
        
        MWPanel panel = new MWPanel(new BorderLayout());
        panel.setInsets(new Insets(10,10,10,10));
        
        MWLabel label = new MWLabel(MWTranslate.intlString("labelPrinting") + " " + name + MWTranslate.intlString("labeletc"));
        panel.add(label, "North");

        MWPanel buttonPanel = new MWPanel();
        buttonPanel.setInsets(new Insets(10,0,0,0));
        panel.add(buttonPanel, "South");

        MWButton button = new MWButton(MWTranslate.intlString("labelCancel"));
        buttonPanel.add(button);
        button.addActionListener(new ActionListener() { 
                public void actionPerformed(ActionEvent ev) {
                    fAborted = true;
                }
            });
        
        this.setTitle(MWTranslate.intlString("labelPrinting"));
        add(panel);
        pack();
        
        //Center back over Parent
        Dimension size = this.getSize();
        Rectangle parentBounds = parent.getBounds();
        // For example, a parent at x = 100 with width 400 gives centerX 300, and a 200-wide dialog
        // then starts at x = 200.
        int centerX = (parentBounds.width / 2) + parentBounds.x;
        int centerY = (parentBounds.height / 2) + parentBounds.y;
        Point loc = new Point(centerX - (size.width / 2), centerY - (size.height / 2));
        
        //Check in screen coordinates
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Only the top-left corner is tested. When it lies off screen, the dialog is centered on the
        // screen instead.
        if (loc.x < 0 || loc.x > screenSize.width || loc.y < 0 || loc.y > screenSize.height) {
        	loc.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
        }
        setLocation(loc);
    }

    public boolean isAborted()
    {
        return fAborted;
    }
    /**
     * Showing a modal dialog blocks the calling thread, so a new thread waits one second and then
     * has the event thread show it. A job that disposes the dialog sooner never shows it.
     */
    public void setDelayedNonBlockingVisible()
    {
        Thread delayThread = new Thread(new DelayedVisibleProc());
        delayThread.start();
    }
    private class DelayedVisibleProc implements Runnable
    {
        public void run()
        {
            try
            {
                //Delay one second
                Thread.sleep(1000);
            }
            catch (Exception e)
            {}
            // An interrupt only cuts the wait short; this check still runs.
            EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        if (!fDisposed)
                            MWPrintAbortDialog.this.setVisible(true);
                    }
                });
        }
    }

    public void dispose()
    {
        // The flag is set before the dispose so that a pending delay thread does not show the
        // dialog again.
        fDisposed = true;
        super.dispose();
    }
}
