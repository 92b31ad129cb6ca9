package com.mathworks.toolbox.simulink.signalviewer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * An image that a window paints at a fixed place and size of its own surface (the pictures of the
 * signal viewer's work dialog).
 */
class StaticIcon {
	private final Component fOwner;
	private Image fImage;
	private int fX;
	private int fY;
	private int fWidth;
	private int fHeight;

	StaticIcon(Component owner) {
		fOwner = owner;
	}

	void setImage(Image image) {
		fImage = image;
	}

	void setCoordinates(int x, int y) {
		fX = x;
		fY = y;
	}

	void setIconWidth(int width) {
		fWidth = width;
	}

	void setIconHeight(int height) {
		fHeight = height;
	}

	void paint(Graphics g) {
		if (fImage != null) {
			g.drawImage(fImage, fX, fY, fWidth, fHeight, fOwner);
		}
	}
}
