package com.mathworks.mde.desk;

import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mlwidgets.shortcuts.ShortcutsToolbar;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * MLMainFrame is the desktop frame for the MATLAB MAIN window.
 */
public class MLMainFrame extends MLMultipleClientFrame 
{
	private PropertyChangeListener fStatusTextListener;

	/** The current status-bar text set by MATLAB. */
	private String fMatlabStatusText;


	/**
	 * Creates a new MLMainFrame with the specified owner desktop and title.
	 * @param owner The owner desktop.
	 * @param title The title of this window.
	 */
	public MLMainFrame(Desktop owner, String title) 
	{
		super(owner, title, null, null, true);

		// The start button is added only when the frame has a south panel.
		if (fSouthPanel != null) 
		{
			MatlabStartButton matlabStartButton = new MatlabStartButton();
			fSouthPanel.add(matlabStartButton, BorderLayout.WEST);
		}

		ShortcutsToolbar shortcutsToolbar = new ShortcutsToolbar(ShortcutUtils.getDefaultToolbarCategoryName());
		getToolBarContainer().addToolBar(shortcutsToolbar, MLDesktop.sMLRes.getString("menuitem.ShortcutsToolBar"));


		setMatlabStatusText(MLDesktop.sMLRes.getString("status.WaitingForMATLAB"));
	}


	/**
	 * Sets the text used as the default in the status bar.
	 * @param statusText - The text set by MATLAB to display.
	 */
	void setMatlabStatusText(String statusText)
	{
		// This is a reference comparison, so an equal but distinct string is still stored and
		// shown again.
		if (fMatlabStatusText != statusText)
		{
			fMatlabStatusText = statusText;

			// Display statusText immediately.
			super.setStatusText(statusText);
		}
	}


	/**
	 * Sets the current status text.  If the specified status text is
	 * <code>null</code>, then the MATLAB status text will be shown instead.
	 */
	public void setStatusText(String statusText)
	{
		// A null argument falls back to the MATLAB text, which the status-text listener relies on
		// to restore it.
		if (statusText == null)
			statusText = fMatlabStatusText;

		super.setStatusText(statusText);
	}


	/**
	 * Sets the status bar for the client component displayed in the frame.
	 * The status-text listener is moved to the new status bar so that the
	 * MATLAB status text is displayed whenever that status bar becomes blank.
	 */
	public void setStatusBar(MJStatusBar statusBar)
	{
 		// Remove the status-text listener from the old status bar (if any).
		boolean different = fStatusBar != statusBar;
		if (different && fStatusBar != null && fStatusTextListener != null)
			fStatusBar.removeTextPropertyListener(fStatusTextListener);

		super.setStatusBar(statusBar);

		// Attach the status-text listener to the new status bar.
		if (different && statusBar != null)
		{
			// One listener is created lazily and reused. It is moved whenever the status bar
			// changes, so only the current bar carries it.
			if (fStatusTextListener == null)
				fStatusTextListener = new StatusTextListener();
			statusBar.addTextPropertyListener(fStatusTextListener);
		}
	}


	/**
	 * Causes MATLAB's status text to be displayed if this frame's status
	 * bar is currently blank.
	 */
	class StatusTextListener implements PropertyChangeListener 
        {
		public void propertyChange(PropertyChangeEvent evt) 
		{
			// setStatusText(null) fires this listener again, but the new value is then not blank,
			// so it does not loop.
			if (MJStatusBar.isBlank((String)evt.getNewValue())
				&& !MJStatusBar.isBlank(fMatlabStatusText))
			{
				setStatusText(null);
			}
		}
	}
}
