package com.mathworks.mwt.print;

import java.awt.Graphics;

/** Content that prints page by page on a printer job of the toolkit. */
public interface MWPrintable {
    int print(Graphics g, MWPrinterJob job, int page);
}
