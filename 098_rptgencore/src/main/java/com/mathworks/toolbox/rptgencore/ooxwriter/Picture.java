/*
 * Builds the WordprocessingML drawing element for an inline picture and wraps it as a Picture.
 * createInstance reads the image file and sizes the picture from its pixel dimensions. It then
 * assembles the inline wrapper, document properties, aspect lock and the DrawingML pic element,
 * whose blip points to the image through a relationship id. createInstance2 builds a similar tree
 * with fixed extents plus outline and fill settings, and createInstance1 returns a bare drawing
 * element. Each factory builds a detached element from the shared DocumentFactory; the caller
 * inserts it into the document and must have created the relationship that relId names.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.QName;

public class Picture extends ReportContainerElement {

    public Picture(Element impl) {
        super(impl);
    }

    public static Picture createInstance(File imageFile, String relId, String pictureId, String pictureName, String pictureDescr) {
        
        // Get dimensions of image.
        BufferedImage image = null;
        try {
            image = ImageIO.read(imageFile);
        } catch (IOException e) {
            // An IOException while reading is rethrown as IllegalArgumentException carrying the
            // file in its message, so callers see a single unchecked exception type for both read
            // failures.
            throw new IllegalArgumentException("Cannot read image file: " + imageFile, e);
        }
        // ImageIO.read returns null rather than throwing when no installed reader recognises the
        // file, which is reported here as an unsupported format.
        if (image == null) {
            throw new IllegalArgumentException("Unsupported image format: " + imageFile);
        }
        // Width and height are in pixels and are scaled to EMUs just below.
        int width = image.getWidth();
        int height = image.getHeight();
        
        // Convert the pixel size to EMUs (914400 EMUs per inch) using the screen resolution
        // in dots per inch.
        int screenRes = Toolkit.getDefaultToolkit().getScreenResolution();
        // Integer division truncates the factor. Example: at 96 dots per inch each pixel is
        // 914400/96 = 9525 EMUs, so a 640 by 480 image becomes 6096000 by 4572000; at 120 dpi the
        // factor is 7620.
        int emusPerScreenPixel = 914400/screenRes;
        // The two size strings are written twice, into the inline extent and into the shape
        // transform extent, so both elements describe the same box.
        String widthInEmus = Integer.toString(emusPerScreenPixel*width);
        String heightInEmus = Integer.toString(emusPerScreenPixel*height);

        // Build picture element.
        Element picEl = DocumentFactory.getInstance().createElement(new QName("drawing", Namespaces.W));

        // In-line object properties.
        Element inlineEl = picEl.addElement(new QName("inline", Namespaces.WP));
        // The four dist attributes set a zero gap between the picture and the surrounding text on
        // every side; dom4j addElement appends, so the order of the calls below is the child order
        // in the output, which DrawingML expects as extent, effectExtent, docPr,
        // cNvGraphicFramePr, graphic.
        inlineEl.addAttribute("distT","0");
        inlineEl.addAttribute("distB","0");
        inlineEl.addAttribute("distL","0");
        inlineEl.addAttribute("distR","0");

        // Picture size specification.
        Element extentEl = inlineEl.addElement(new QName("extent", Namespaces.WP));
        extentEl.addAttribute("cx",widthInEmus);
        extentEl.addAttribute("cy",heightInEmus);

        // Picture effect extent.
        Element effectExtent = inlineEl.addElement(new QName("effectExtent", 
                                                   Namespaces.WP));
        effectExtent.addAttribute("l","19050");
        effectExtent.addAttribute("t","0");
        effectExtent.addAttribute("r","0");
        effectExtent.addAttribute("b","0");

        // Picture characteristics.
        Element docPrEl = inlineEl.addElement(new QName("docPr", Namespaces.WP));
        // The same pictureId and pictureName are repeated on the cNvPr element further down, so
        // both property elements identify the picture the same way.
        docPrEl.addAttribute("id", pictureId);
        docPrEl.addAttribute("name",pictureName);
        docPrEl.addAttribute("descr",pictureDescr);
        
        // Picture aspect ratio locking properties.
        Element cNvGraphicFramePrEl = inlineEl.addElement(new QName("cNvGraphicFramePr", Namespaces.WP));
        Element graphicFrameLocks = cNvGraphicFramePrEl.addElement(new QName("graphicFrameLocks", Namespaces.A));
        // Asks consumers to keep the width-to-height ratio when the frame is resized.
        graphicFrameLocks.addAttribute("noChangeAspect", "1");

        // Graphics container object.
        Element graphicEl = inlineEl.addElement(new QName("graphic", Namespaces.A));

        // Object data.
        Element graphicDataEl = graphicEl.addElement(new QName("graphicData", Namespaces.A));
        // This URI declares that graphicData holds a pic element, which is what the code below
        // adds; the two must agree.
        graphicDataEl.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/picture");
        
        // Picture element.
        Element picElem = graphicDataEl.addElement(new QName("pic", Namespaces.PIC));

        // Non-visual picture properties.
        Element nvPicPrElem = picElem.addElement(new QName("nvPicPr", Namespaces.PIC));
        Element cNvPrEl = nvPicPrElem.addElement(new QName("cNvPr", Namespaces.PIC));
        cNvPrEl.addAttribute("id", pictureId);
        cNvPrEl.addAttribute("name",pictureName);
        nvPicPrElem.addElement(new QName("cNvPicPr", Namespaces.PIC));

        // Basic picture fill properties.
        Element blipFillElem = picElem.addElement(new QName("blipFill", Namespaces.PIC));

        // Picture
        Element blipElem = blipFillElem.addElement(new QName("blip", Namespaces.A));
        // The attribute is added by its prefixed name string; relId must name an image
        // relationship of the part that will hold this drawing, or the picture has no image data
        // to show.
        blipElem.addAttribute("r:embed", relId);
        Element stretchEl = blipFillElem.addElement(new QName("stretch", Namespaces.A));
        // stretch with an empty fillRect scales the image to fill the whole shape box.
        stretchEl.addElement(new QName("fillRect", Namespaces.A));

        // Picture shape properties.
        Element spPrEl = picElem.addElement(new QName("spPr", Namespaces.PIC));
        Element xfrmEl = spPrEl.addElement(new QName("xfrm", Namespaces.A));
        Element offsetElem = xfrmEl.addElement(new QName("off", Namespaces.A));
        // A zero offset together with the same extent as the inline element places the image at
        // its frame's origin at full size.
        offsetElem.addAttribute("x","0");
        offsetElem.addAttribute("y","0");
        Element extElem = xfrmEl.addElement(new QName("ext", Namespaces.A));
        extElem.addAttribute("cx",widthInEmus);
        extElem.addAttribute("cy",heightInEmus);
        Element prstGeomElem = spPrEl.addElement(new QName("prstGeom", Namespaces.A));
        // A plain rectangle preset geometry with an empty adjustment list.
        prstGeomElem.addAttribute("prst","rect");
        prstGeomElem.addElement(new QName("avLst", Namespaces.A));

        return new Picture(picEl);
    }              
        
    /**
     * Returns a Picture wrapping a drawing element that has no children at all.
     */
    public static Picture createInstance1(String relId) {

        // Build picture element.
        Element picEl = DocumentFactory.getInstance().createElement(new QName("drawing", Namespaces.W));

        return new Picture(picEl);
    }
    
    /**
     * Builds the same drawing and pic structure as createInstance without reading any file: the
     * size comes from fixed values repeated in extent and ext, and with stretch and fillRect the
     * image is scaled into that box whatever its pixel size. It places pictureDescr on cNvPr and
     * also adds picture locks, no fill and a line element to the shape.
     */
    public static Picture createInstance2(String relId, String pictureId, String pictureName, String pictureDescr) {

        // Build picture element.
        Element picEl = DocumentFactory.getInstance().createElement(new QName("drawing", Namespaces.W));
        
        // In-line object properties.
        Element inlineEl = picEl.addElement(new QName("inline", Namespaces.WP));
        inlineEl.addAttribute("distT","0");
        inlineEl.addAttribute("distB","0");
        inlineEl.addAttribute("distL","0");
        inlineEl.addAttribute("distR","0");

        // Picture size specification.
        Element extentEl = inlineEl.addElement(new QName("extent", Namespaces.WP));
        extentEl.addAttribute("cx","5936615");
        extentEl.addAttribute("cy","3957955");

        // Picture effect extent.
        Element effectExtent = inlineEl.addElement(new QName("effectExtent", 
                                                 Namespaces.WP));
        effectExtent.addAttribute("l","19050");
        effectExtent.addAttribute("t","0");
        effectExtent.addAttribute("r","6985");
        effectExtent.addAttribute("b","0");
        
        // Picture aspect ratio locking properties.
        Element cNvGraphicFramePrEl = inlineEl.addElement(new QName("cNvGraphicFramePr", Namespaces.WP));
        Element graphicFrameLocks = cNvGraphicFramePrEl.addElement(new QName("graphicFrameLocks", Namespaces.A));
        graphicFrameLocks.addAttribute("noChangeAspect", "1");

        // Graphics container object.
        Element graphicEl = inlineEl.addElement(new QName("graphic", Namespaces.A));

        // Object data.
        Element graphicDataEl = graphicEl.addElement(new QName("graphicData", Namespaces.A));
        graphicDataEl.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/picture");
        
        // Picture element.
        Element picElem = graphicDataEl.addElement(new QName("pic", Namespaces.PIC));

        // Non-visual picture properties.
        Element nvPicPrElem = picElem.addElement(new QName("nvPicPr", Namespaces.PIC));
        Element cNvPrEl = nvPicPrElem.addElement(new QName("cNvPr", Namespaces.PIC));
        cNvPrEl.addAttribute("id", pictureId);
        cNvPrEl.addAttribute("name",pictureName);
        cNvPrEl.addAttribute("descr", pictureDescr);
        // The picture locks go inside a cNvPicPr element created on the same line, so unlike
        // createInstance the cNvPicPr here is not empty.
        Element picLocksElem = nvPicPrElem.addElement(new QName("cNvPicPr", Namespaces.PIC)).addElement(new QName("picLocks", Namespaces.A));
        picLocksElem.addAttribute("noChangeAspect","1");
        picLocksElem.addAttribute("noChangeArrowheads","1");

        // Basic picture fill properties.
        Element blipFillElem = picElem.addElement(new QName("blipFill", Namespaces.PIC));

        // Picture
        Element blipElem = blipFillElem.addElement(new QName("blip", Namespaces.A));
        blipElem.addAttribute("r:embed", relId);
        // An empty srcRect crops nothing from the source image.
        blipFillElem.addElement(new QName("srcRect", Namespaces.A));
        Element stretchEl = blipFillElem.addElement(new QName("stretch", Namespaces.A));
        stretchEl.addElement(new QName("fillRect", Namespaces.A));

        // Picture shape properties.
        Element spPrEl = picElem.addElement(new QName("spPr", Namespaces.PIC));
        spPrEl.addAttribute("bwMode", "auto"); // black and white mode
        Element xfrmEl = spPrEl.addElement(new QName("xfrm", Namespaces.A));
        Element offsetElem = xfrmEl.addElement(new QName("off", Namespaces.A));
        offsetElem.addAttribute("x","0");
        offsetElem.addAttribute("y","0");
        Element extElem = xfrmEl.addElement(new QName("ext", Namespaces.A));
        extElem.addAttribute("cx","5936615");
        extElem.addAttribute("cy","3957955");
        Element prstGeomElem = spPrEl.addElement(new QName("prstGeom", Namespaces.A));
        prstGeomElem.addElement(new QName("avLst", Namespaces.A));
        prstGeomElem.addAttribute("prst","rect");
        // noFill leaves the shape background empty; the following ln element describes the outline
        // and carries its own noFill.
        spPrEl.addElement(new QName("noFill", Namespaces.A));
        Element lnElem = spPrEl.addElement(new QName("ln", Namespaces.A));
        lnElem.addAttribute("w","9525");
        lnElem.addElement(new QName("noFill", Namespaces.A));
        Element miterElem = lnElem.addElement(new QName("miter", Namespaces.A));
        miterElem.addAttribute("lim","800000");
        lnElem.addElement(new QName("headEnd", Namespaces.A));
        lnElem.addElement(new QName("tailEnd", Namespaces.A));

        return new Picture(picEl);
    }
}
