package com.mathworks.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

/** Stand-in for the host library class com.mathworks.util.RotatedText (not in any part): draws a
 *  string turned by a multiple of 90 degrees (counter-clockwise) about its start point. */
public class RotatedText {
    public static void drawRotatedText(Graphics g, String s, int x, int y, int angle, Component c) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(x, y);
        g2.rotate(-Math.toRadians(angle));
        g2.drawString(s, 0, 0);
        g2.dispose();
    }
}
