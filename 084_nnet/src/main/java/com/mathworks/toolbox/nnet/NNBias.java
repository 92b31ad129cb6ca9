/*
 * Paints a bias node as a light-gray box with a black outline and a centered label such as "b{3}".
 * Its position and size are stored in grid blocks and scaled to pixels when drawn.
 */
package com.mathworks.toolbox.nnet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class NNBias extends NNBlock {
	int value;

	public NNBias(NetworkCanvas nc, int x, int y, int value) {
		super(nc, x, y, 4, 2);
		this.value = value;
	}

	void paint(Graphics g, int blockSize) {
		// Grid units are turned into pixels; with blockSize 10, x = 3 starts at pixel 30.
		int x1 = x * blockSize;
		int y1 = y * blockSize;
		int w = this.w * blockSize;
		int h = this.h * blockSize;
		int x2 = x1 + w;
		int y2 = y1 + h;
		int xh = x1 + w / 2;
		int yh = y1 + h / 2;

		g.setColor(Color.lightGray);
		g.fillRect(x1, y1, w, h);

		g.setColor(Color.black);
		g.drawRect(x1, y1, w, h);

		g.setFont(new Font("monoco", Font.PLAIN, 9));
		String s = new StringBuffer().append("b{").append(value).append("}")
				.toString();
		int ts = g.getFontMetrics().stringWidth(s); // Text Size.
		int vo = g.getFontMetrics().getHeight(); // Vertical Offset.
		// The label is centered across the box, and its baseline sits one third of the font height
		// below the box's middle.
		g.drawString(s, xh - ts / 2, yh + vo / 3);
	}

}
