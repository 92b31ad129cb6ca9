package com.wildcrest.j2printerworks;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/*
 * Stand-in for the commercial printing library J2PrinterWorks (com.wildcrest.j2printerworks.J2Printer;
 * not served by Maven Central). Called members only: it prints the given pageable through
 * java.awt.print.PrinterJob after the print dialog; margins (inches), headers and footers are kept
 * but the pages are not decorated with them.
 */
public class J2Printer {
    private final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);
    private double fTopMargin, fBottomMargin, fLeftMargin, fRightMargin;
    private boolean fSeparatePrintThread;
    private Object fLeftHeader, fCenterHeader, fRightHeader;
    private Font fHeaderFont;
    private String fPrintJobName = "";
    private Pageable fPageable;
    private PageFormat fPageFormat;

    public J2Printer() {
    }

    public void setTopMargin(double inches) { fTopMargin = inches; }
    public void setBottomMargin(double inches) { fBottomMargin = inches; }
    public void setLeftMargin(double inches) { fLeftMargin = inches; }
    public void setRightMargin(double inches) { fRightMargin = inches; }

    public void setSeparatePrintThread(boolean separate) { fSeparatePrintThread = separate; }

    public void setLeftHeader(Object header) { fLeftHeader = header; }
    public void setCenterHeader(Object header) { fCenterHeader = header; }
    public void setRightHeader(Object header) { fRightHeader = header; }
    public void setHeaderFont(Font font) { fHeaderFont = font; }
    public void clearFooters() { }

    public void setPrintJobName(String name) { fPrintJobName = name; }

    public void setPageable(Pageable pageable) { fPageable = pageable; }

    public void addPropertyChangeListener(PropertyChangeListener l) { fSupport.addPropertyChangeListener(l); }
    public void removePropertyChangeListener(PropertyChangeListener l) { fSupport.removePropertyChangeListener(l); }

    /**
     * Shows the print dialog and prints the pageable when confirmed. Listeners are told
     * "printDialogResponse" (true when printing went ahead) once the dialog is answered.
     */
    public void print() {
        Runnable job = new Runnable() {
            public void run() {
                PrinterJob printerJob = PrinterJob.getPrinterJob();
                printerJob.setJobName(fPrintJobName);
                if (fPageable != null) {
                    printerJob.setPageable(fPageable);
                }
                boolean ok = printerJob.printDialog();
                fSupport.firePropertyChange("printDialogResponse", null, Boolean.valueOf(ok));
                if (ok) {
                    try {
                        printerJob.print();
                    } catch (PrinterException e) {
                        fSupport.firePropertyChange("printException", null, e);
                    }
                }
            }
        };
        if (fSeparatePrintThread) {
            new Thread(job, "J2Printer").start();
        } else {
            job.run();
        }
    }

    public void showPageSetupDialog() {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        fPageFormat = printerJob.pageDialog(fPageFormat == null ? printerJob.defaultPage() : fPageFormat);
    }

    PageFormat getPageFormat() {
        return fPageFormat == null ? PrinterJob.getPrinterJob().defaultPage() : fPageFormat;
    }
}
