package com.mathworks.peermodel.synchronizer.utils;

/**
 * A region of an image that differs: its left and top pixel, width and height.
 */
public final class Rectangle {

    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public Rectangle(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
