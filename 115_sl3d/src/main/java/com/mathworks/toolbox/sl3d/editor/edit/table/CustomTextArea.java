package com.mathworks.toolbox.sl3d.editor.edit.table;

import com.mathworks.mwswing.MJTextArea;

/**
 * Overriding Swing JTextArea to access protected method getRowHeight()
 */
class CustomTextArea extends MJTextArea {

    public CustomTextArea() {
        super();
    }

    /**
     * Made public so the cell editor can size rows by line count.
     */
    @Override
    public int getRowHeight() {
        return super.getRowHeight();
    }
} // End of CustomTextArea
