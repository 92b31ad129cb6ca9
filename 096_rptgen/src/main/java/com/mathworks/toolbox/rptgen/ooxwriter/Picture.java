/*
 * Builds the DrawingML markup for an inline picture inside a w:drawing element and wraps it as a
 * Picture. createInstance reads the image file and sizes the frame from its pixel dimensions and
 * the screen resolution. createInstance2 writes fixed extents plus extra lock, fill and line
 * settings, and createInstance1 returns only the drawing wrapper. In both inline builders the
 * picture reaches its image data only through relationshipId, and pictureId and title are written
 * on both docPr and cNvPr. No factory here attaches the element to a document; the caller must add
 * it somewhere.
 */
package com.mathworks.toolbox.rptgen.ooxwriter;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.dom4j.Element;
import org.dom4j.QName;

public class Picture extends ReportContainerElement{

    /**
     * Wraps impl as given; nothing checks that it is a w:drawing element.
     */
    public Picture(Element impl){
        super(impl);
    }
    
    /**
     * Order matters: the image is read and its size computed before extent is added, because
     * extent and the later xfrm ext both need the cx and cy strings. fileObj must be readable by
     * ImageIO.
     */
    public static Picture createInstance(File fileObj, String relationshipId, String pictureId, String title, String comment)
	{
		int height = 0;
		int width = 0;
		int conversion = 0;
		String landscapeH, landscapeW;
		Element ret = createInstanceElement(new QName("drawing", Namespaces.W));
		Element inline = ret.addElement(new QName("inline", Namespaces.WP));
		inline.addAttribute("distT", "0");
		inline.addAttribute("distB", "0");
		inline.addAttribute("distL", "0");
		inline.addAttribute("distR", "0");
		
		// Compute extents
		BufferedImage img = null;
		try {
			// fileObj must be an image that ImageIO can read. A read failure, or a null result for
			// an unsupported format, throws IllegalArgumentException.
			img = ImageIO.read(fileObj);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read image file: " + fileObj, e);
		}
		if (img == null) {
			throw new IllegalArgumentException("Unsupported image format: " + fileObj);
		}
		height = img.getHeight();
		width = img.getWidth();
		// Integer division truncates: at 96 dpi this is 914400 / 96 = 9525, so a 640 by 480 image
		// gives cx 6096000 and cy 4572000. At 110 dpi the exact 8312.7 becomes 8312. Toolkit needs
		// a display, so a headless JVM throws HeadlessException here.
		conversion = 914400 / Toolkit.getDefaultToolkit().getScreenResolution(); // EMUs per pixel
		
		// landscapeH holds the height and goes to cy, and landscapeW holds the width and goes to
		// cx. Both are reused for xfrm ext below, so the frame and the shape report the same size.
		landscapeH = Integer.toString(height * conversion);
		landscapeW = Integer.toString(width * conversion);
		
		Element extent = inline.addElement(new QName("extent", Namespaces.WP));
		extent.addAttribute("cx", landscapeW);
		extent.addAttribute("cy", landscapeH);
		Element effectExtent = inline.addElement(new QName("effectExtent", Namespaces.WP));
		effectExtent.addAttribute("l", "19050");
		effectExtent.addAttribute("t", "0");
		effectExtent.addAttribute("r", "0");
		effectExtent.addAttribute("b", "0");
		Element docPr = inline.addElement(new QName("docPr", Namespaces.WP));
		docPr.addAttribute("id", pictureId);
		docPr.addAttribute("name", title);
		docPr.addAttribute("descr", comment);
		Element cNvGraphicFramePr = inline.addElement(new QName("cNvGraphicFramePr", Namespaces.WP));
		// noChangeAspect="1" asks consuming applications to keep the aspect ratio when the picture
		// is resized.
		cNvGraphicFramePr.addElement(new QName("graphicFrameLocks", Namespaces.A)).addAttribute("noChangeAspect", "1");
		Element graphic = inline.addElement(new QName("graphic", Namespaces.A));
		Element graphicData = graphic.addElement(new QName("graphicData", Namespaces.A));
		// This URI marks the graphic data as a DrawingML picture, so the pic:pic child below is
		// what readers expect to find.
		graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/picture");
		Element pic = graphicData.addElement(new QName("pic", Namespaces.PIC));
		Element nvPicPr = pic.addElement(new QName("nvPicPr", Namespaces.PIC));
		Element cNvPr = nvPicPr.addElement(new QName("cNvPr", Namespaces.PIC));
		cNvPr.addAttribute("id", pictureId);
		cNvPr.addAttribute("name", title);
		nvPicPr.addElement(new QName("cNvPicPr", Namespaces.PIC));
		Element blipFill = pic.addElement(new QName("blipFill", Namespaces.PIC));
		// The r:embed value must match a relationship that the package defines for the image; this
		// method only writes the string.
		blipFill.addElement(new QName("blip", Namespaces.A)).addAttribute("r:embed", relationshipId);
		// stretch with fillRect makes the image fill the whole frame.
		Element stretch = blipFill.addElement(new QName("stretch", Namespaces.A));
		stretch.addElement(new QName("fillRect", Namespaces.A));
		Element spPr = pic.addElement(new QName("spPr", Namespaces.PIC));
		Element xfrm = spPr.addElement(new QName("xfrm", Namespaces.A));
		Element off = xfrm.addElement(new QName("off", Namespaces.A));
		off.addAttribute("x", "0");
		off.addAttribute("y", "0");
		Element ext = xfrm.addElement(new QName("ext", Namespaces.A));
		ext.addAttribute("cx", landscapeW);
		ext.addAttribute("cy", landscapeH);
		Element prstGeom = spPr.addElement(new QName("prstGeom", Namespaces.A));
		prstGeom.addAttribute("prst", "rect");
		prstGeom.addElement(new QName("avLst", Namespaces.A));
		
		return new Picture(ret);
	}
	
    
    /**
     * Returns an empty w:drawing element with no inline content.
     */
    public static Picture createInstance1(String uniqueId)
	{
		Element ret = createInstanceElement(new QName("drawing", Namespaces.W));
		return new Picture(ret);
	}
    
    /**
     * Builds the same inline picture structure without reading any file, so every picture gets the
     * same size whatever its image. It also adds srcRect, picLocks, bwMode, noFill and a line
     * element.
     */
    public static Picture createInstance2(String relationshipId, String pictureId, String title, String comment)
	{
		Element ret = createInstanceElement(new QName("drawing", Namespaces.W));
		Element inline = ret.addElement(new QName("inline", Namespaces.WP));
		inline.addAttribute("distT", "0");
		inline.addAttribute("distB", "0");
		inline.addAttribute("distL", "0");
		inline.addAttribute("distR", "0");
		Element extent = inline.addElement(new QName("extent", Namespaces.WP));
		// The same pair is repeated in xfrm ext; change both together or the frame and shape sizes
		// will differ.
		extent.addAttribute("cx", "5936615");
		extent.addAttribute("cy", "3957955");
		Element effectExtent = inline.addElement(new QName("effectExtent", Namespaces.WP));
		effectExtent.addAttribute("l", "19050");
		effectExtent.addAttribute("t", "0");
		effectExtent.addAttribute("r", "6985");
		effectExtent.addAttribute("b", "0");
		Element docPr = inline.addElement(new QName("docPr", Namespaces.WP));
		docPr.addAttribute("id", pictureId);
		docPr.addAttribute("name", title);
		Element cNvGraphicFramePr = inline.addElement(new QName("cNvGraphicFramePr", Namespaces.WP));
		Element grpFrmPr = cNvGraphicFramePr.addElement(new QName("graphicFrameLocks", Namespaces.A));
		grpFrmPr.addAttribute("noChangeAspect", "1");
		Element graphic = inline.addElement(new QName("graphic", Namespaces.A));
		Element graphicData = graphic.addElement(new QName("graphicData", Namespaces.A));
		graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/picture");
		Element pic = graphicData.addElement(new QName("pic", Namespaces.PIC));
		Element nvPicPr = pic.addElement(new QName("nvPicPr", Namespaces.PIC));
		Element cNvPr = nvPicPr.addElement(new QName("cNvPr", Namespaces.PIC));
		cNvPr.addAttribute("id", pictureId);
		cNvPr.addAttribute("name", title);
		// Unlike createInstance, the comment goes on cNvPr here rather than on docPr.
		cNvPr.addAttribute("descr", comment);
		Element picLocks = nvPicPr.addElement(new QName("cNvPicPr", Namespaces.PIC))
				.addElement(new QName("picLocks", Namespaces.A));
		picLocks.addAttribute("noChangeAspect", "1");
		picLocks.addAttribute("noChangeArrowheads", "1");
		Element blipFill = pic.addElement(new QName("blipFill", Namespaces.PIC));
		blipFill.addElement(new QName("blip", Namespaces.A)).addAttribute("r:embed", relationshipId);
		blipFill.addElement(new QName("srcRect", Namespaces.A));
		Element blipFillStretch = blipFill.addElement(new QName("stretch", Namespaces.A));
		blipFillStretch.addElement(new QName("fillRect", Namespaces.A));
		Element spPr = pic.addElement(new QName("spPr", Namespaces.PIC));
		spPr.addAttribute("bwMode", "auto");
		Element xfrm = spPr.addElement(new QName("xfrm", Namespaces.A));
		Element off = xfrm.addElement(new QName("off", Namespaces.A));
		off.addAttribute("x", "0");
		off.addAttribute("y", "0");
		Element ext = xfrm.addElement(new QName("ext", Namespaces.A));
		ext.addAttribute("cx", "5936615");
		ext.addAttribute("cy", "3957955");
		Element spPrStretch = spPr.addElement(new QName("prstGeom", Namespaces.A));
		spPrStretch.addElement(new QName("avLst", Namespaces.A));
		spPrStretch.addAttribute("prst", "rect");
		spPr.addElement(new QName("noFill", Namespaces.A));
		Element ln = spPr.addElement(new QName("ln", Namespaces.A));
		ln.addAttribute("w", "9525");
		ln.addElement(new QName("noFill", Namespaces.A));
		ln.addElement(new QName("miter", Namespaces.A)).addAttribute("lim", "800000");
		ln.addElement(new QName("headEnd", Namespaces.A));
		ln.addElement(new QName("tailEnd", Namespaces.A));
		return new Picture(ret);
	}

}
