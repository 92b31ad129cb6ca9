package com.mathworks.hg.util;

/**
 * The settings of one print of a figure, as the scene peer reads them. Sizes and positions are in
 * inches, the position's y from the bottom of the paper. A new job prints what it draws on US
 * letter paper, portrait, to the default printer, after the print dialog.
 */
public class MPrintJob {
    private String fRenderer = "";
    private String fOutputOrientation = "portrait";
    private String fPaperType = "usletter";
    private float fPaperWidth = 8.5f;
    private float fPaperHeight = 11f;
    private float[] fPaperPosition = { 0.25f, 0.25f, 8f, 10.5f };
    private String fPrinterName = "";
    private boolean fShowDialog = true;
    private boolean fDebugMode = false;
    private int fOriginalWidth = 0;
    private int fOriginalHeight = 0;

    public String getRenderer() {
        return fRenderer;
    }

    public String getOutputOrientation() {
        return fOutputOrientation;
    }

    public String getPaperType() {
        return fPaperType;
    }

    public float getPaperSize_Width() {
        return fPaperWidth;
    }

    public float getPaperSize_Height() {
        return fPaperHeight;
    }

    public float getPaperPosition_X() {
        return fPaperPosition[0];
    }

    public float getPaperPosition_Y() {
        return fPaperPosition[1];
    }

    public float getPaperPosition_Width() {
        return fPaperPosition[2];
    }

    public float getPaperPosition_Height() {
        return fPaperPosition[3];
    }

    public String getPrinterName() {
        return fPrinterName;
    }

    public boolean isShowDialog() {
        return fShowDialog;
    }

    public boolean isDebugMode() {
        return fDebugMode;
    }

    /** The figure's width in pixels when known, else 0. */
    public int getOriginal_Width() {
        return fOriginalWidth;
    }

    public int getOriginal_Height() {
        return fOriginalHeight;
    }
}
