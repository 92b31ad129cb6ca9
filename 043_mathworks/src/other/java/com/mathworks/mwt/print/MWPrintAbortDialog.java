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

public class MWPrintAbortDialog extends MWDialog
{
    volatile boolean fAborted = false;
    volatile boolean fDisposed = false;

    public MWPrintAbortDialog(Frame parent, String titleStr) {
	// Modal. Cancel only sets fAborted, which the caller reads through isAborted.
	super(parent, true);

        MWPanel panel = new MWPanel(new BorderLayout());
        panel.setInsets(new Insets(10, 10, 10, 10));
        MWLabel label = new MWLabel(MWTranslate.intlString("labelPrinting") + " " + titleStr + MWTranslate.intlString("labeletc"));
        panel.add(label, BorderLayout.NORTH);

        MWPanel panelButtons = new MWPanel();
        panelButtons.setInsets(new Insets(10, 0, 0, 0));
        panel.add(panelButtons, BorderLayout.SOUTH);
        MWButton cancelButton = new MWButton(MWTranslate.intlString("labelCancel"));
        panelButtons.add(cancelButton);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fAborted = true;
            }
        });

        setTitle(MWTranslate.intlString("labelPrinting"));
        add(panel);
        pack();

	Dimension dim = getSize();
	Rectangle parentBounds = parent.getBounds();
	Point location = new Point(parentBounds.x + parentBounds.width/2,
				   parentBounds.y + parentBounds.height/2);
	// Example: a parent at (100,50) sized 800x600 has its center at (500,350), so a 300x100 dialog
	// goes to (350,300).
	location.setLocation(location.x - dim.width/2, location.y - dim.height/2);
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	// Only the top-left corner is tested against the screen.
	if (location.x < 0 || location.x > screenSize.width ||
            location.y < 0 || location.y > screenSize.height) {
	    // Fall back to centering on the screen
	    location.setLocation(screenSize.width/2 - dim.width/2, screenSize.height/2 - dim.height/2);
	}
	setLocation(location);
    }

    public boolean isAborted() {
	return fAborted;
    }

    // Shows the dialog from a separate thread after a short delay,
    // unless it has been disposed by then.
    public void setDelayedNonBlockingVisible() {
        (new Thread(new DelayedVisibleProc())).start();
    }

    /**
     * Showing a modal dialog blocks the calling thread until the dialog closes. A new thread waits
     * and then has the event thread show it, so the caller keeps running.
     */
    private class DelayedVisibleProc implements Runnable {

        public void run() {
            // Wait one second before showing.
            try {
                Thread.sleep(1000);
            }
            catch (Exception e) {
            }
            // A dialog disposed within the second is never shown. An interrupted sleep still shows
            // it.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    if (!fDisposed) {
                        setVisible(true);
                    }
                }
            });
        }

    }

    public void dispose() {
	// Set before super.dispose so the delayed thread skips setVisible.
	fDisposed = true;
        super.dispose();
    }
}
