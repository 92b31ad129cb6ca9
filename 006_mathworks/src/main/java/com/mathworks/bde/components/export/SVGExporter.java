package com.mathworks.bde.components.export;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.util.BDEUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import javax.swing.JComponent;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Export image to an SVG file.
 * The SVG exporter uses a DOM tree to build the SVG document.
 * The diagram is painted into the DOM tree and then serialised by the SVGGraphics2D stream method. This method takes a Writer object.
 *
 */
public class SVGExporter extends Exporter {

    public SVGExporter(JComponent parentFrame) {
        super(parentFrame);
    }

    private static final String[] EXTENSIONS = { "svg", "svgz"};
    public static final String DESCRIPTION = "Scalable Vector Graphics (.svg, .svgz)";
    private static final int PREFERRED_EXTENSION = 0;
    /**
     * The file name extensions this class supports.
     * @see com.mathworks.bde.components.export.Exporter
     */
    public String[] getExtensions() { return EXTENSIONS; }

    /**
     * The description of this file type.
     * @see com.mathworks.bde.components.export.Exporter
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns the file name extension that this program prefers. The preferred file-type extension
     * is a valid extension for this filter.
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

        DOMImplementation domImplementation = GenericDOMImplementation.getDOMImplementation();
        // An SVG document with no namespace; SVGGraphics2D records the drawing into it.
        Document document = domImplementation.createDocument(null, "svg", null);

        SVGGraphics2D svgGeneratorGraphics = new SVGGraphics2D(document);
        // Size the SVG canvas to the exported bounds and clip to them.
        if (bounds != null){
            // With null bounds, neither size nor clip is set and the whole view is painted.
            svgGeneratorGraphics.setSVGCanvasSize(new Dimension(bounds.width, bounds.height));
            // The clip is set before scale(), so it is in unscaled coordinates. Setting it after
            // scale() would scale the clip too.
            svgGeneratorGraphics.setClip(bounds);
            }
        svgGeneratorGraphics.scale(scaleFactorX, scaleFactorY);

        boolean state = view.isPaintCornerGrip();
        // Hide the corner grip so it is not exported. The old state comes back only if
        // paintComponent returns normally.
        view.setPaintCornerGrip(false);
         view.paintComponent(svgGeneratorGraphics);
        view.setPaintCornerGrip(state);

        // When this is true, Batik writes styling as CSS style attributes.
        boolean useCSS = true;          // We want to use CSS.
        Writer out;
        // UTF-8 is required on every Java platform, so the encoding handler is not expected to
        // run.
        String encoding = "UTF-8";      // Specify utf-8 for output encoding
        out = null;
        FileOutputStream svgStream = null;
        try {
            svgStream = new FileOutputStream(new File(filename));
            OutputStream fileOut = filename.toLowerCase().endsWith(".svgz") ? new GZIPOutputStream(svgStream) : svgStream;
            out = new OutputStreamWriter(fileOut, encoding);
            svgGeneratorGraphics.stream(out, useCSS);
            out.flush();
            out.close();

            // Returns true only after the writer has been flushed and closed.
            return true;
        } catch (UnsupportedEncodingException e1) {
            BDEUtil.error(parentFrame, Exporter.EXPORT_ERROR_TITLE, Exporter.EXPORT_ERROR_MESSAGE);
            return false;
        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException and SVGGraphics2DIOException both extend IOException, so their
            // handlers must stay above the generic one.
            BDEUtil.error(parentFrame, Exporter.EXPORT_ERROR_TITLE, Exporter.FILE_ERROR_MESSAGE);
            return false;
        } catch (SVGGraphics2DIOException e1) {
            BDEUtil.error(parentFrame, Exporter.EXPORT_ERROR_TITLE, Exporter.EXPORT_ERROR_MESSAGE);
            return false;
        }  catch (IOException e) {
            BDEUtil.error(parentFrame, Exporter.EXPORT_ERROR_TITLE, Exporter.EXPORT_ERROR_MESSAGE);
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                } else if (svgStream != null) {
                    svgStream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

}
