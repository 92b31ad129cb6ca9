package com.mathworks.mwt.text;

/** Told when a text view's selection changes or is changing, and when it scrolls. */
public interface MWTextViewListener extends java.util.EventListener {
    void selectionChanging(MWTextViewEvent e);

    void selectionChanged(MWTextViewEvent e);

    void topLineChanged(MWTextViewEvent e);

    void hScrollAmountChanged(MWTextViewEvent e);
}
