package com.mathworks.toolbox.bioinfo.util;

import com.mathworks.mwswing.MJTextPane;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

/**
 * 
 * PrintUtility allows printing of an MJTextPane. If printing one wants to
 * get a print dialog and then print the MJTextPane so all one has to do is
 * PrintUtility.printComponent(this). The calling component is sufficient.
 * 
 */
public class PrintUtility implements Printable 
{
    private MJTextPane printTextPane;
    
    private PrintView printView;
    
    public static void printComponent(MJTextPane c) 
    {
        new PrintUtility(c).print();
    }
    
    public PrintUtility(MJTextPane c) 
    {
        setPrintComponent(c);
    }
    
    public void setPrintComponent(MJTextPane c) 
    {
        this.printTextPane = c;
    }
    
    public void print() 
    {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        if (printJob == null) 
        {
            return;
        }
        printJob.setPrintable(this);
        // A cancelled dialog prints nothing.
        if (printJob.printDialog()) 
        {
            try 
            {
                printJob.print();
            } 
            catch (PrinterException e) 
            {
                System.out.println("Bioinfo Error printing: " + e);
            }
        }
    }
    
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException 
    {
        int res;
        
        int x = (int)pageFormat.getImageableX();
        int y = (int)pageFormat.getImageableY();
        int w = (int)pageFormat.getImageableWidth();
        int h = (int)pageFormat.getImageableHeight();
        // We must translate g in order to take the
        // pageFormat imageable area in account!
        g.translate(x, y);
        g.setClip(0, 0, w, h); 

        
        // Layout is built once per job, at the first page's imageable width and height.
        if (printView==null) 
        {
            // Assumes the pane's UI is a BasicTextUI; any other UI throws ClassCastException.
            BasicTextUI ui = (BasicTextUI)printTextPane.getUI();
            View rootView = ui.getRootView(printTextPane);
            
            StyledDocument doc = printTextPane.getStyledDocument();
            printView = new PrintView(doc.getDefaultRootElement(), rootView, w, h);
        }
        
        boolean pageExists = printView.paintPage(g, h, pageIndex);
        
        System.gc();
        if(pageExists) 
        {
            res = PAGE_EXISTS;
        }
        else 
        {
            // Dropping the view after the last page means the next print job lays out the pane's
            // current text again.
            printView = null;
            res = NO_SUCH_PAGE;
        }
        
        return res;
    }
    
    class PrintView extends BoxView 
    {
        private int m_firstOnPage = 0;
        private int m_lastOnPage = 0;
        
        private int m_pageIndex = 0;
        
        public PrintView(Element elem, View parent, int width, int height) 
        {
            super(elem, Y_AXIS);
            // The pane's root view becomes the parent, so child views resolve through the pane's
            // own view tree.
            setParent(parent);
            setSize(width, height);
            layout(width, height);
        }
        
        public boolean paintPage(Graphics g, int pageHeight, int pageIndex) 
        {
            // Pages advance only when a higher index is requested, so repeated calls for the same
            // page index repaint the same children rather than skipping ahead.
            if (pageIndex > m_pageIndex) 
            {
                m_firstOnPage = m_lastOnPage + 1;
                if (m_firstOnPage >= getViewCount()) 
                {
                    return false;
                }
                m_pageIndex = pageIndex;
            }
            
            // Bottom is measured from the page's first child, e.g. first child at offset 1200 with
            // page height 700 stops before any child ending past 1900.
            int bottom = getOffset(Y_AXIS, m_firstOnPage) + pageHeight;
            Rectangle allocation = new Rectangle();
            
            for (int i=m_firstOnPage; i<getViewCount(); i++) 
            {
                allocation.x = getOffset(X_AXIS, i);
                allocation.y = getOffset(Y_AXIS, i);
                allocation.width = getSpan(X_AXIS, i);
                allocation.height = getSpan(Y_AXIS, i);
                
                // A child that would cross the page bottom is not painted here, unless it is the
                // page's first child; it becomes the first child of the next page.
                if(i > m_firstOnPage && allocation.y+allocation.height > bottom) 
                {
                    break;
                }
                m_lastOnPage = i;
                
                // We must account for the shift down since using paintChild and
                // not paint
                allocation.y = allocation.y - getOffset(Y_AXIS, m_firstOnPage);
                
                paintChild(g, allocation, i);
            }
            
            return true;
        }
    }
}
