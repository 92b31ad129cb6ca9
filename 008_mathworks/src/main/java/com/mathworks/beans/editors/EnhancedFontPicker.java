/*
 * Builds the font editor's panel: the owner's BasicFontPicker on top and a titled sample area
 * below that draws wrapped sample text in the owner's selected font. The owner holds all the
 * state, and updateControls pulls the selected font and enabled flag from it, so it must be called
 * after the owner changes them.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;

/**
 * EnhancedFontPicker is the panel of the enhanced FontPicker, i.e. what
 * BasicFontPicker contains plus a sample text display.
 */
class EnhancedFontPicker extends MJPanel {
	private FontPicker fOwner;
	private BasicFontPicker fBasicPicker;
	private MJPanel fGroup;
	private FontSample fSample;

	EnhancedFontPicker(FontPicker owner) {
		fOwner = owner;
		setLayout(new BorderLayout(0, 4));

		fBasicPicker = new BasicFontPicker(owner);

		fGroup = new MJPanel();
		fGroup.setBorder(BorderFactory.createTitledBorder(FontPicker.sRes.getString("font.SampleLabel")));
		fGroup.setName("SampleLabel");
		fGroup.setLayout(new BorderLayout());

		fSample = new FontSample();
		fSample.setFont(owner.getSelectedFont());
		fGroup.add(fSample, BorderLayout.CENTER);

		add(fGroup, BorderLayout.CENTER);
		add(fBasicPicker, BorderLayout.NORTH);

		updateControls();
	}

	protected void updateControls() {
		fBasicPicker.updateControls();
		fSample.setEnabled(fOwner.isEnabled());
		fGroup.setEnabled(fOwner.isEnabled());

		fSample.setFont(fOwner.getSelectedFont());
		fSample.repaint();
	}

	private class FontSample extends MJComponent {
		FontSample() {
			setPreferredSize(new Dimension(120, 60));
		}

		@Override
		public void paint(Graphics graphics) {
			int w = getSize().width;
			int h = getSize().height;

			FontMetrics metrics = getFontMetrics(getFont());

			int lineHt = metrics.getHeight();
			int lineTop = metrics.getAscent();
			int spaceWd = metrics.stringWidth(" ");

			graphics.setColor(getBackground());
			graphics.fillRect(0, 0, w, h);

			graphics.setFont(getFont());
			graphics.setColor(getForeground());
			int lineLeft = 0;
			// The first baseline sits one ascent below the top, so the tallest glyphs of the first
			// line start at the top edge.
			int lineY = lineTop;

			StringTokenizer tokens = new StringTokenizer(FontPicker.sRes.getString("font.SampleString"), " ");

			// Word-wrap the sample text to the component width
			while (tokens.hasMoreTokens()) {
				String stringValue = tokens.nextToken();
				int stringWidth = metrics.stringWidth(stringValue);

				// A word moves to a new line only if it is not the first on its line and would
				// reach or pass the width; with w 100, lineLeft 70 and a 30-pixel word, 100 >= 100
				// wraps it. A word wider than w that starts a line is still drawn there and
				// clipped.
				if (lineLeft > 0 && lineLeft + stringWidth >= w) {
					lineLeft = 0;
					lineY += lineHt;
				}

				graphics.drawString(stringValue, lineLeft, lineY);
				lineLeft += stringWidth + spaceWd;
			}
		}
	}
}
