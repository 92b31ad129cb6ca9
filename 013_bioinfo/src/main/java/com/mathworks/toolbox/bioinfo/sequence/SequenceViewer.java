/*
 * Shows a sequence logo built from a matrix, a symbol array and a sequence type, and can save a
 * logo as a PNG or send the panel's logo to a printer. addSeqLogo must run before saving or
 * printing, because saveLogoImage takes its image size from the displayed logo and print draws
 * that same logo. saveLogoDialog picks the file and confirms any overwrite, then calls
 * saveLogoImage, which renders a fresh logo from its own arguments. logoPrint and the button
 * handler each open a print dialog and print through print, which renders a single page.
 */
package com.mathworks.toolbox.bioinfo.sequence;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.filechooser.FileFilter;

/**
 * Panel that shows a sequence logo and can save it as a PNG image or print it.
 */

public class SequenceViewer extends MJPanel implements Printable, ActionListener
{
    static final Color BG_COLOR = Color.white;
    
    private double[][] logo_matrix;
    private char[] symbols;
    private String seqType;
    private SequenceLogo s_logo;
    
    /**
     * One filter is shared by every save dialog opened from this panel.
     */
    private PNGFilter pngFileter = new PNGFilter();
    private File currentSaveDir;    
    private String cwd_matlab;
    
    public SequenceViewer(double[][] matrix, char[] symbols, String seqType)
    {
        setPreferredSize(new Dimension(600, 400));
        setBackground(BG_COLOR);
        
        this.logo_matrix = matrix;
        this.symbols = symbols;
        this.seqType = seqType;
                
        setLayout( new BorderLayout( 0,  0));

        // default save location is the current matlab directory
        cwd_matlab = MatlabPath.getCWD();
        setDefaultSaveDirectory(cwd_matlab);
    }
    
    public void addSeqLogo() {      
        // create the seqlogo object
        s_logo = new SequenceLogo(logo_matrix, symbols, seqType);
        
        // place the string graphics
        this.add(s_logo, BorderLayout.CENTER);
        
    }
       
    /**
     * The logo drawn comes from m, symbols and seqType, but the image takes the width and height
     * of the displayed logo, so both have the same size. The canvas is filled white first because
     * a TYPE_INT_RGB image starts black and has no transparency. The method returns false if
     * writing fails, after printing the stack trace.
     */
    public boolean saveLogoImage( File file, double[][] m, char[] symbols, String seqType )
    {
        // create a new seqlogo object for each request
        SequenceLogo new_s_logo = new SequenceLogo(m, symbols, seqType);
        if (new_s_logo == null) return false;
        
        Dimension d = s_logo.getPreferredSize();
        
        // Create an image to save
        BufferedImage bi = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = bi.createGraphics();
        g2.setColor(Color.white);
        g2.fillRect(0, 0, d.width, d.height);
        
        new_s_logo.drawLogo(g2, d.width, d.height);
           
        // Save as PNG
        try {
            ImageIO.write(bi, "png", file);
        } catch (IOException ex) {
            ex.printStackTrace();
            
            return false;
        }
        
        return true;
    }
    
    public void setDefaultSaveDirectory( String dir ) {
        currentSaveDir = new File( dir );
    }    
    
    public File getDefaultSaveDirectory() {
        return currentSaveDir;
    }        
    
    public boolean saveLogoDialog(double[][] m, char[] symbols, String seqType)
    {
             
        MJFileChooser pngChooser = new MJFileChooser();
        // A file named only ".png" is preselected in the default directory, so the chooser opens
        // with the extension already in place.
        File galleryPNGFile = new File(getDefaultSaveDirectory(),".png");
        pngChooser.setCurrentDirectory(getDefaultSaveDirectory() );
        pngChooser.setFileFilter(pngFileter);
        pngChooser.setSelectedFile(galleryPNGFile);
        int returnVal = pngChooser.showSaveDialog(this);
        // Any chooser result other than approval, such as cancel, returns false without saving.
        if(returnVal == MJFileChooser.APPROVE_OPTION) {
            File file = pngChooser.getSelectedFile();
            if ( file.exists() ) {
                // Only an OK answer overwrites the file; any other result aborts the save.
                if ( MJOptionPane.showConfirmDialog(null,
                                                    "Overwrite existing file?",
                                                    "Seqlogo Confirm Overwrite",
                                                    MJOptionPane.OK_CANCEL_OPTION,
                                                    MJOptionPane.QUESTION_MESSAGE)
                                                    != MJOptionPane.OK_OPTION)
                    return false;
                
                    return saveLogoImage(file, m, symbols, seqType );
            } else {
                return saveLogoImage(file, m, symbols, seqType );
            }
            
        }
        
        return false;
        
    }
    
         
    // Prints the sequence logo.
    public void logoPrint() {
        setBackground(BG_COLOR);
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(this);
        if(printJob.printDialog()){
            try {
                // Print errors are printed and swallowed, so the caller gets no sign of failure.
                printJob.print();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    

    public class PNGFilter extends FileFilter {
        public boolean accept(File f) {
            // Directories are accepted so the user can still navigate, and the extension test
            // ignores case, so "LOGO.PNG" passes.
            return (f.getName().toLowerCase().endsWith(".png") || f.isDirectory());
        }
        
        public String getDescription() {
            return "PNG format image files (*.png)";
        }
    }
    
    
    // A simple printing adapter that handles printing Sequence Logo.
    public int print(Graphics graphics, PageFormat pageFormat,
                     int pageIndex) throws PrinterException {
        // Only page index 0 exists, so the logo always prints on a single page.
        if(pageIndex >= 1){
            return Printable.NO_SUCH_PAGE;
        }
        Dimension d = this.getSize();
        Graphics2D g2 = (Graphics2D)graphics;
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        // The logo is drawn at the origin of the imageable area, sized to the panel minus 72 in
        // each direction; a 600 by 400 panel gives a 528 by 328 logo.
        s_logo.drawLogo(g2, d.width - 72 , d.height -72);
                  
        return Printable.PAGE_EXISTS;
    }
    
    
    // An event handler that handles the printing call.
    public void actionPerformed(ActionEvent event) {
	
        // Only an event from a button starts printing; events from any other source are ignored.
        if(event.getSource() instanceof JButton){
            PrinterJob printJob = PrinterJob.getPrinterJob();
            printJob.setPrintable(this);
            if(printJob.printDialog()) try {
                printJob.print();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        	
    }
    
}
