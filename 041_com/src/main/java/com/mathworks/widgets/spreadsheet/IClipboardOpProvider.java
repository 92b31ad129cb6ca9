package com.mathworks.widgets.spreadsheet;

import javax.swing.Action;

/**
 * Implement this interface to provide formatted and Excel clipboard
 * operation actions.
 *
 */
public interface IClipboardOpProvider
{

    /**
     * Cut the currently selected content to the clipboard in a format
     * that can be pasted into MATLAB.
     * @return the action that does this
     */
    public Action getCutAction();

    /**
     * Copy the currently selected content to the clipboard in a format
     * that can be pasted into MATLAB.
     * @return the action that does this
     */
    public Action getCopyAction();

    /**
     * Paste the content at the currently selected cells from the clipboard in a format
     * that can be pasted into MATLAB.
     * @return the action that does this
     */
    public Action getPasteAction();
    

    
    /**
     * Paste the content at the currently selected cells from the clipboard in a format
     * that can be pasted from Excel.
     * @return the action that does this
     */
     public Action getExcelPasteAction();
}
