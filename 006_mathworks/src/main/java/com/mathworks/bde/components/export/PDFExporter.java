package com.mathworks.bde.components.export;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.util.BDEUtil;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

import javax.swing.JComponent;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.fop.svg.PDFTranscoder;

/**
 * Writes PDF by rendering to a temporary SVG file and transcoding that with the FOP PDF
 * transcoder.
 */
public class PDFExporter extends Exporter {

    public PDFExporter(JComponent parentFrame) {
        super(parentFrame);
    }

    private static final String[] EXTENSIONS = { "pdf" };
    public static final String DESCRIPTION = "Portable Document Format(.pdf)";
    private static final int PREFERRED_EXTENSION = 0;

    /**
     * The file name extensions this class supports.
     *
     * @see com.mathworks.bde.components.export.Exporter
     */
    public String[] getExtensions() {
        return EXTENSIONS;
    }

    /**
     * The description of this file type.
     *
     * @see com.mathworks.bde.components.export.Exporter
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns the file name extension that this program prefers. The preferred file-type extension
     * is a valid extension for this filter.
     *
     * @see com.mathworks.bde.components.export.Exporter
     */
    public String getPreferredExtension() {
        return EXTENSIONS[PREFERRED_EXTENSION];
    }

    /**
     * Exports the image to a file
     *
     * @param view     the DiagramView that contains the diagram to export
     * @param filename the name of the file to write the image to
     * @param bounds   the bounds to export
     * @return true if the file was exported successfully
     * @see com.mathworks.bde.components.export.Exporter
     */
    public boolean exportToFile(DiagramView view, String filename, double scaleFactorX, double scaleFactorY, Rectangle bounds) {

        // bounds must not be null. This copy goes to the SVG export; the area of interest below is
        // built from the original.
        Rectangle boundsCopy = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);

        // We first export to SVG, then transform to PDF with batik.

        // Create SVG temporary file
        String tmpFile = getTempFileName() + ".svg";
        // Export to SVG
        if (new SVGExporter(parentFrame).exportToFile(view, tmpFile, scaleFactorX, scaleFactorY, boundsCopy)){
            PDFTranscoder pdfTranscoder = new PDFTranscoder();
            pdfTranscoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, new Float(0.8));
            OutputStream pdfStream = null;
            try {
                // The pixel size depends on the resolution of the screen the diagram is viewed on.
                int resolution = getScreenResolution();
                
                String url = new File(tmpFile).toURL().toString();
                TranscoderInput input = new TranscoderInput(url);
                // The output file is opened before transcoding, so a bad path fails with the file
                // message and nothing is transcoded.
                pdfStream = new FileOutputStream(filename);;
                TranscoderOutput output = new TranscoderOutput(pdfStream);
                // These keys are constants of Batik's common transcoder base classes, reached
                // through JPEGTranscoder, so the PDF transcoder accepts them too.
                pdfTranscoder.addTranscodingHint(JPEGTranscoder.KEY_XML_PARSER_CLASSNAME, "org.apache.xerces.parsers.SAXParser");
                pdfTranscoder.addTranscodingHint(JPEGTranscoder.KEY_XML_PARSER_VALIDATING, new Boolean(false));
                pdfTranscoder.addTranscodingHint(JPEGTranscoder.KEY_DOM_IMPLEMENTATION, SVGDOMImplementation.getDOMImplementation());

                // Millimetres per pixel, using the same dpi as the point conversion below. 96 dpi
                // gives about 0.265 mm.
                pdfTranscoder.addTranscodingHint(JPEGTranscoder.KEY_PIXEL_UNIT_TO_MILLIMETER, new Float(25.4 / resolution));

                // The area of interest stays in screen pixels; the page size is converted to points (1 point = 1/72 inch).
                Rectangle AOIBounds = new Rectangle(bounds.x, bounds.y, 
                                                    bounds.width,
                                                    bounds.height);
                // Width and height are in points at 72 per inch. Integer division truncates, so
                // 800 px at 96 dpi is 600 pt and 101 px is 75 pt.
                pdfTranscoder.addTranscodingHint(JPEGTranscoder.KEY_WIDTH,  new Float((bounds.width * 72) / resolution));
                pdfTranscoder.addTranscodingHint(JPEGTranscoder.KEY_HEIGHT, new Float((bounds.height * 72) / resolution));

                // The area of interest is given in the SVG's own pixel units.
                pdfTranscoder.addTranscodingHint(JPEGTranscoder.KEY_AOI, AOIBounds);
                pdfTranscoder.transcode(input, output);
                pdfStream.flush();
                pdfStream.close();
                return true;
            }
            catch (MalformedURLException mfue) {
                BDEUtil.error(parentFrame,Exporter.EXPORT_ERROR_TITLE, Exporter.EXPORT_ERROR_MESSAGE );
                return false;
            }
            catch (FileNotFoundException fnfe) {
                // This handler must precede the IOException handler, since FileNotFoundException
                // is a subclass of it.
                BDEUtil.error(parentFrame, Exporter.EXPORT_ERROR_TITLE, Exporter.FILE_ERROR_MESSAGE);
                return false;
            }
            catch (TranscoderException transcoderException) {
                BDEUtil.error(parentFrame, Exporter.EXPORT_ERROR_TITLE, Exporter.EXPORT_ERROR_MESSAGE);
                return false;
            }
            catch (IOException iOException) {
                BDEUtil.error(parentFrame, Exporter.EXPORT_ERROR_TITLE, Exporter.EXPORT_ERROR_MESSAGE);
                return false;
            }
            finally {
                if (pdfStream != null) {
                    try {
                        pdfStream.close();
                    } catch (IOException closeException) {
                        // Nothing more can be done; the result has already been reported.
                    }
                }
                new File(tmpFile).delete();
            }

        }else{
            // The SVG export already reported its failure.
            new File(tmpFile).delete();
            return false;
        }
    }

}
