/*
 * Opens PDF documents for the HTML renderer by handing them to MATLAB once MATLAB is ready. open
 * stores the owner frame and queues a task. The task canonicalizes the location and either opens
 * it directly or, for http: URLs, asks MATLAB for a temporary file name, downloads the PDF there
 * and opens that copy. Opening goes through MATLAB's uiopen, with a wait cursor switched on before
 * the call and switched off in its completion callback.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.JOptionPane;

public class DefaultPDFFileHandler implements PDFFileHandler {
    private static Matlab sMatlab = new Matlab();
    private Frame fFrame;
    private HTMLRendererSupport fRenderer;

    public DefaultPDFFileHandler(HTMLRendererSupport renderer) {
        fRenderer = renderer;
    }
    /**
     * fFrame is kept as the owner of the error dialog shown later from the download callback;
     * nothing is queued when MATLAB is not available.
     */
    public void open(Frame frame, String filename) {
        fFrame = frame;
        if (sMatlab != null && Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabReady(new OpenPDFFile(filename));
        }
    } 
    
    private class OpenPDFFile implements Runnable {
        private String fLocation;

        public OpenPDFFile(String location) {
            fLocation = location;
        }

        public void run() {
            String canonicalUrl = HTMLUtils.getCanonicalUrl(fLocation);
            // Only the plain http: scheme takes the download path; https:, file and other
            // locations go straight to the reader.
            if (canonicalUrl.startsWith("http:") && sMatlab != null) {
                sMatlab.feval("tempname", null, new OpenPdfFileFromWebserver(canonicalUrl));
            } else {
                fireUpPdfReader(canonicalUrl);
            }
        }

        /**
         * Completion Observer which gets called after the attempt to create a
         * tempfile on the MATLAB side; this code uses that filename to 
         * 1. copy the file to the temporary directory, and 2. open the temp
         * file using the PDF reader.
         */
        private class OpenPdfFileFromWebserver implements CompletionObserver {
            private String fFilename;

            public OpenPdfFileFromWebserver(String filename) {
                fFilename = filename;
            }

            public void completed(int numArgsReturned, Object result) {
                // The result is the base path from tempname; a null result ends the callback with
                // nothing opened.
                String tempfile = (String) result;
                if (tempfile != null) {
                    tempfile = tempfile.trim();
                    // tempname gives no extension, so ".pdf" is appended; for example
                    // "/tmp/tp1a2b" becomes "/tmp/tp1a2b.pdf".
                    String pdffile = tempfile + ".pdf";
                    File tmpFile = new File(pdffile);
                    URL url;
                    try {
                        url = new URL(fFilename);
                    } catch (MalformedURLException e) {
                        MJOptionPane.showMessageDialog(fFrame,
                                HTMLUtils.sRes.getString("alert.error_with_pdf_file"),
                                HTMLUtils.sRes.getString("alert.alert_title"),
                                JOptionPane.WARNING_MESSAGE);
                        return;
                    }
    
                    try {
                        InputStream in = url.openStream();                                            
                        // The nested try/finally blocks close the output before the input, and
                        // still close the input when the output file cannot be created.
                        try {
                            OutputStream out = new FileOutputStream(tmpFile);
                            try {
                                FileUtils.copyStream(in, out);
                            } finally {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
    
                        // Runs only after the copy has finished; an IOException from opening,
                        // creating, copying or closing skips it.
                        fireUpPdfReader(pdffile);
                     } catch (IOException e) {                        
                         // Fall back to opening the url in the system browser.
                         // Quotes are doubled to stay inside the MATLAB string literal.
                         sMatlab.evalConsoleOutput("web('" + fFilename.replace("'", "''") + "', '-browser')");
                     }
                }
            }
        }
    }

    private class PDFCompletionObserver implements CompletionObserver {
        public void completed(int numArgsReturned, Object result) {
            // Clears the wait cursor that fireUpPdfReader set, once uiopen completes.
            fRenderer.setWaitCursor(false);
        }
    }

    /**
     * fires up the PDF Reader.
     * 
     * @param uri of the pdf file
     */
    private void fireUpPdfReader(String uri) {

        try {
            // Percent escapes are decoded, so "a%20b.pdf" becomes "a b.pdf"; URLDecoder also turns
            // '+' into a space.
            uri = URLDecoder.decode(uri, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // pass on original uri
        }

        // On Windows, use backward slashes as file separators.
        if (PlatformInfo.isWindows()) {
            // On Windows "C:/docs/a.pdf" becomes "C:\docs\a.pdf".
            uri = uri.replace('/', '\\');
        }

        Object[] args = new Object[]{uri, "1"};
        fRenderer.setWaitCursor(true);
        sMatlab.feval("uiopen", args, new PDFCompletionObserver());
    }
}
