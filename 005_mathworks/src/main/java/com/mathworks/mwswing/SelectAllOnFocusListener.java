package com.mathworks.mwswing;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Selects the whole text when focus arrives from the keyboard, but not when a mouse press caused
 * it, so the click can place the caret.
 */
public class SelectAllOnFocusListener {
	private final JTextComponent fText;

	private FocusListener fFocusListener;

	private boolean fMouseEvent;

	/**
	 * Create a focus listener that automatically selects all of the text contained in the <code>JTextComponent</code> when the
	 * focus is set on the <code>JTextComponent</code> object.
	 *
	 * @param text the <code>JTextComponent</code> object to add <code>SelectAllOnFocusListener</code> to.
	 */
	public SelectAllOnFocusListener(final JTextComponent text) {
		if (text == null) {
			throw new IllegalArgumentException("'text' cannot be null"); //$NON-NLS-1$
		}
		fText = text;
		fFocusListener = createFocusListener();
		fText.addFocusListener(fFocusListener);
	}

	/**
	 * Enables or disables this SelectAllOnFocusListener.
	 * @param enable true to enable, false to disable
	 */
	public void setEnabled(boolean enable) {
		if (enable && fFocusListener == null) {
			fFocusListener = createFocusListener();
			fText.addFocusListener(fFocusListener);
		} else if (!enable && fFocusListener != null) {
			fText.removeFocusListener(fFocusListener);
			fFocusListener = null;
		}
	}

	/**
	 * @param e the mouse event to process.
	 */
	public void processMouseEvent(final MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			fMouseEvent = true;
		}
	}

	private FocusListener createFocusListener() {
		return new FocusListener() {
			public void focusGained(FocusEvent e) {
				// A zero-sized component has not been laid out yet, so nothing is selected.
				if (!fMouseEvent &&
					fText.getWidth() > 0 &&
					fText.getHeight() > 0) {
					// Deferred to a later pass of the event queue, so the selection happens after
					// the focus change has been fully handled.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fText.selectAll();
						}
					});
				}
			}

			public void focusLost(FocusEvent e) {
				// After a temporary loss, the flag stays set so that regaining focus does not
				// select everything again. A permanent loss re-arms selection and moves the caret
				// to 0, which also clears the selection.
				if(e.isTemporary())
					fMouseEvent = true;
				else {
					fMouseEvent = false;
					fText.getCaret().setDot(0);
				}
			}
		};
	}
}
