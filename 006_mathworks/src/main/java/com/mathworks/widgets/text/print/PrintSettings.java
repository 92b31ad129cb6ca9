package com.mathworks.widgets.text.print;

import com.mathworks.util.PlatformInfo;

import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.JOptionPane;

/**
 * The text printing settings shared by every text component: the print options (the bits of
 * <code>EditorPrefsAccessor.PRINT_*</code>), line wrapping and the header font, and the printer
 * and request attributes chosen last, which the next print dialog starts from.
 */
public class PrintSettings {

    private static final PrintSettings sInstance = new PrintSettings();

    private static ResourceBundle sRes;

    // Same bits as EditorPrefsAccessor.PRINT_HEADER, PRINT_LINE_NUMBERS, BORDER_MASK and
    // PAGE_NUMBER_MASK.
    static final int PRINT_HEADER = 1;
    static final int PRINT_LINE_NUMBERS = 4;
    static final int BORDER_MASK = 251658240;
    static final int PRINT_BORDER_NONE = 83886080;
    static final int PAGE_NUMBER_MASK = -268435456;

    private int fPrintOptions = PRINT_HEADER;
    private boolean fWrap = true;
    private Font fHeaderFont = new Font("Dialog", Font.BOLD, 10);
    private Font fBodyFont = new Font("Monospaced", Font.PLAIN, 10);
    private PrintService fLastSelectedPrinter;
    private PrintRequestAttributeSet fLastPrintRequestAttributes;

    private PrintSettings() {
    }

    public static PrintSettings getInstance() {
        return sInstance;
    }

    /**
     * Whether pages are drawn for the Mac's native printing: scaled by the request's Scale and
     * measured in the scaled units.
     */
    public static boolean useMacNativeFixes() {
        return PlatformInfo.isMacintosh();
    }

    /**
     * The text of a printing message.
     */
    public static String getString(String key) {
        if (sRes == null)
            sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");
        return sRes.getString(key);
    }

    /**
     * The page format of the job's printer, from its default page.
     */
    public static PageFormat getPageFormat(PrinterJob job) {
        return job.defaultPage();
    }

    public void setPrintOptions(int options) {
        fPrintOptions = options;
    }

    public int getPrintOptions() {
        return fPrintOptions;
    }

    public void setWrap(boolean wrap) {
        fWrap = wrap;
    }

    public boolean getWrap() {
        return fWrap;
    }

    public void setHeaderFont(Font font) {
        if (font != null)
            fHeaderFont = font;
    }

    public Font getHeaderFont() {
        return fHeaderFont;
    }

    public Font getBodyFont() {
        return fBodyFont;
    }

    /**
     * Whether printing goes through the javax.print services (print dialog with attributes)
     * rather than a java.awt.print job. False: the printer job, which reports a machine without
     * printers with a message.
     */
    public boolean getUse14Printing() {
        return false;
    }

    public PrintService getLastSelectedPrinter() {
        if (fLastSelectedPrinter == null)
            fLastSelectedPrinter = PrintServiceLookup.lookupDefaultPrintService();
        return fLastSelectedPrinter;
    }

    public void setLastSelectedPrinter(PrintService service) {
        fLastSelectedPrinter = service;
    }

    /**
     * The attributes of the last print request; the job name is set to the title when one is
     * given.
     */
    public PrintRequestAttributeSet getLastPrintRequestAttributes(String title) {
        if (fLastPrintRequestAttributes == null)
            fLastPrintRequestAttributes = new HashPrintRequestAttributeSet();
        if (title != null)
            fLastPrintRequestAttributes.add(new JobName(title, null));
        return fLastPrintRequestAttributes;
    }

    public void setLastPrintRequestAttributes(PrintRequestAttributeSet attributes) {
        fLastPrintRequestAttributes = attributes;
    }

    /**
     * Shows the print dialog over the frame; returns the job of the chosen printer, or null when
     * the user cancels or no printer is there. The chosen printer and attributes are kept.
     */
    public DocPrintJob showPrintDialog(DocFlavor flavor, Frame frame, PrintRequestAttributeSet attributes) {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, new HashPrintRequestAttributeSet());
        if (services.length == 0) {
            showNoPrintersMessage(frame);
            return null;
        }
        int x = 100, y = 100;
        if (frame != null && frame.isShowing()) {
            x = frame.getLocationOnScreen().x + 100;
            y = frame.getLocationOnScreen().y + 100;
        }
        PrintService initial = getLastSelectedPrinter();
        if (!Arrays.asList(services).contains(initial))
            initial = services[0];
        KeyEventDispatcher dispatcher = registerKeyEventDispatcher();
        PrintService service;
        try {
            service = ServiceUI.printDialog(null, x, y, services, initial, flavor, attributes);
        } finally {
            unregisterKeyEventDispatcher(dispatcher);
        }
        if (service == null)
            return null;
        setLastSelectedPrinter(service);
        setLastPrintRequestAttributes(attributes);
        return service.createPrintJob();
    }

    public void showNoPrintersMessage(Frame frame) {
        JOptionPane.showMessageDialog(frame, getString("errorNoPrinters"), getString("errorPrintingTitle"),
                                      JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Registers, while a print dialog is up, a dispatcher that closes the focused dialog on Escape.
     */
    public KeyEventDispatcher registerKeyEventDispatcher() {
        KeyEventDispatcher dispatcher = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
                    if (w instanceof java.awt.Dialog) {
                        w.setVisible(false);
                        return true;
                    }
                }
                return false;
            }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
        return dispatcher;
    }

    public void unregisterKeyEventDispatcher(KeyEventDispatcher dispatcher) {
        if (dispatcher != null)
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
    }
}
