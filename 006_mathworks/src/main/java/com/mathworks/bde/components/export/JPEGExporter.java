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

/**
 * Writes JPEG by rendering the diagram to a temporary SVG file and transcoding that with Batik.
 */
public class JPEGExporter extends Exporter {

    public JPEGExporter(JComponent parentFrame) {
        super(parentFrame);
    }

    private static final String[] EXTENSIONS = {"jpg", "jpeg"};
    public static final String DESCRIPTION = "Joint Photographic Experts Group (.jpg, .jpeg)";
    /**
     * Index into EXTENSIONS, so names without a valid extension get ".jpg".
     */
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

        // bounds must not be null here, although SVGExporter itself accepts null bounds. The copy
        // is used for both the SVG export and the area-of-interest hint.
        Rectangle boundsCopy = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);

        // We first export to SVG, then transform to JPEG with batik.

        // Create SVG temporary file
        String tmpFile = getTempFileName() + ".svg";
        // Export to SVG
        if (new SVGExporter(parentFrame).exportToFile(view, tmpFile, scaleFactorX, scaleFactorY, boundsCopy)){
            JPEGTranscoder jpegTranscoder = new JPEGTranscoder();
            // Quality is on a 0 to 1 scale.
            jpegTranscoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, new Float(0.8));
            OutputStream jpegStream = null;
            try {
                // Batik reads its input from a URL, so the temp path becomes a file: URL.
                String url = new File(tmpFile).toURL().toString();
                TranscoderInput input = new TranscoderInput(url);
                jpegStream = new FileOutputStream(filename);;
                TranscoderOutput output = new TranscoderOutput(jpegStream);
                jpegTranscoder.addTranscodingHint(JPEGTranscoder.KEY_XML_PARSER_CLASSNAME, "org.apache.xerces.parsers.SAXParser");
                jpegTranscoder.addTranscodingHint(JPEGTranscoder.KEY_XML_PARSER_VALIDATING, new Boolean(false));
                jpegTranscoder.addTranscodingHint(JPEGTranscoder.KEY_DOM_IMPLEMENTATION, SVGDOMImplementation.getDOMImplementation());
                // Millimetres per pixel, 25.4 mm per inch over the screen dpi. At 96 dpi one pixel
                // is about 0.265 mm.
                jpegTranscoder.addTranscodingHint(JPEGTranscoder.KEY_PIXEL_UNIT_TO_MILLIMETER, new Float(25.4 / getScreenResolution()));
                // The output size in pixels equals the bounds size. The scale factors only change
                // what is drawn into the SVG.
                jpegTranscoder.addTranscodingHint(JPEGTranscoder.KEY_WIDTH, new Float(boundsCopy.width));
                jpegTranscoder.addTranscodingHint(JPEGTranscoder.KEY_HEIGHT, new Float(boundsCopy.height));
                // Only this rectangle of the SVG is rendered, fitted to the width and height
                // above.
                jpegTranscoder.addTranscodingHint(JPEGTranscoder.KEY_AOI, boundsCopy);
                jpegTranscoder.transcode(input, output);
                jpegStream.flush();
                jpegStream.close();
                return true;
            }
            catch (MalformedURLException mfue) {
                BDEUtil.error(parentFrame,Exporter.EXPORT_ERROR_TITLE, Exporter.EXPORT_ERROR_MESSAGE );
                return false;
            }
            catch (FileNotFoundException fnfe) {
                // FileNotFoundException is an IOException, so this handler must stay above the
                // generic one to show the file message.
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
                if (jpegStream != null) {
                    try {
                        jpegStream.close();
                    } catch (IOException closeException) {
                        // nothing more can be done here
                    }
                }
                new File(tmpFile).delete();
            }

        }else{
            // The SVG export already showed its own error dialog.
            new File(tmpFile).delete();
            return false;
        }
    }

}
