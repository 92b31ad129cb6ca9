package com.mathworks.toolbox.simulink.signalviewer;

import com.mathworks.util.ResLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Top-level frame with a null layout, so children keep absolute positions; addNotify later shifts
 * them by the frame insets once the native peer exists.
 */
public class SViewer extends Frame {

	public WorkDialog WD;

	public SViewer() {
		setLayout(null);
		setVisible(false);

		// set size
		setSize(getInsets().left + getInsets().right + 1, getInsets().top
				+ getInsets().bottom + 1);
		setTitle("A Basic Application");

		// load resources
		ResLoader loader = new ResLoader(this);
		Image icon = loader.loadImage("resources/icon.gif");
		loader.waitForPendingImages();

		setIconImage(icon);

		// dispose the frame when its window is closed
		addWindowListener(new SymWindow());
	}

	public SViewer(String title) {
		this();
		setTitle(title);
	}

	public void WDLaunch() {
		WD = new WorkDialog(this, "Signal Viewer", false);
		WD.show();
	}

	public static void main(String args[]) {
		SViewer SV = new SViewer();
		SV.WDLaunch();
    }

	public void addNotify() {
		// remember the size before the peer is created
		Dimension size = getSize();

		// Insets are only reliable after the peer is created, so the size is captured before this
		// call and enlarged by the insets after it.
		super.addNotify();

		// if this has already been done, don't do it again
		if (fComponentsAdjusted)
			return;

		// adjust my dimension...
		setSize(getInsets().left + getInsets().right + size.width, getInsets().top
				+ getInsets().bottom + size.height);

		// adjust the components
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			// get the old point
			Point location = components[i].getLocation();

			// change it
			location.translate(getInsets().left, getInsets().top);

			// apply it back
			components[i].setLocation(location);
		}
		// Set only after the adjustment so that a later addNotify call does not shift the
		// components a second time.
		fComponentsAdjusted = true;
	}

	boolean fComponentsAdjusted = false;

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			// Only the closing of this frame disposes it; events from other sources are ignored.
			if (object == SViewer.this)
			{
				Frame1_WindowClosing(event);
			}
		}
	}

	void Frame1_WindowClosing(WindowEvent event)
	{
		dispose();
	}
}
