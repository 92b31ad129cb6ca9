package com.mathworks.mwt.text;

/**
 *   An empty implementation of the MWTextViewListener interface
 */
public class MWTextViewAdapter implements MWTextViewListener {
    
    /**
     *   Tells listeners that the selection is about to change
     */
    public void selectionChanging(MWTextViewEvent e) {
    }
    
    /**
     *   Tells listeners that the selection has just changed
     */
    public void selectionChanged(MWTextViewEvent e) {
    }
    
    /**
     *   Tells listeners that new line has scrolled to the top
     */
    public void topLineChanged(MWTextViewEvent e) {
    }
    
    /**
     *   Tells listeners that new horizontal scroll amount has changed
     */
    public void hScrollAmountChanged(MWTextViewEvent e) {
    }
}
