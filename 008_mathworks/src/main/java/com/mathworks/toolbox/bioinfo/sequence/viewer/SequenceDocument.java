package com.mathworks.toolbox.bioinfo.sequence.viewer;

/**
 * The viewer's stored frame layout: x, y, width and height, which the desktop writes when its
 * frame moves or resizes and reads when it makes a new frame.
 */
class SequenceDocument {

    private static final int[] sLayout = {100, 100, 800, 600};

    private SequenceDocument() {
    }

    static synchronized int[] getLayout() {
        return sLayout.clone();
    }

    static synchronized void setLayout(int x, int y, int width, int height) {
        sLayout[0] = x;
        sLayout[1] = y;
        sLayout[2] = width;
        sLayout[3] = height;
    }
}
