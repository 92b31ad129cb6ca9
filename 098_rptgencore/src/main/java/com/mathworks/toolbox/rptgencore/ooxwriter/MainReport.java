/*
 * Wraps the main document part of a WordprocessingML package and adds content at the current
 * insertion point of its body. The constructor finds the w:body element under the part's root and
 * wraps it in a ReportBody. Every insert method then asks that body for its insertion point,
 * delegates the insertion, and calls setDirty(true) so the part is marked changed. insertImage
 * also copies a PNG file into a new package part, links it with a relationship, and places a
 * picture paragraph at the insertion point; imageNumber is the only state kept between image
 * insertions.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.dom4j.Element;
import org.dom4j.QName;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackagePartName;
import org.openxml4j.opc.PackagingURIHelper;
import org.openxml4j.opc.TargetMode;

public class MainReport extends ReportPackagePart
{
    ReportBody fReportBody;
    /**
     * Next image index, starting at 1; it names the image part, the relationship id and the
     * picture label, and rises only after an image is fully inserted.
     */
    int imageNumber = 1;

    /**
     * Construct an instance, pointing to an existing part.
     */
    public MainReport(final PackagePart part) throws StyledReportException {
        super(part);
        Element body = getDocRootImpl().element(ElementType.W_BODY);
        fReportBody = new ReportBody(body);
    }

    public final ReportBody getReportBody()
    {
        return fReportBody;
    }

    public Bookmark getBookmark(String bookmarkName) throws StyledReportException {
        return(fReportBody.getBookmark(bookmarkName));
    }

    public ReportBodyPoint getInsertionPoint() {
        return(fReportBody.getInsertionPoint());
    }

    public Paragraph insertParagraph(String text, String styleName)
    throws StyledReportException {
        Paragraph newParagraph = Paragraph.createInstance(text, styleName);
        Paragraph ret = getInsertionPoint().insertParagraph(newParagraph);
        setDirty(true);
        return(ret);
    }

    public Run insertStyledText(String text, String style, boolean asSeparateParagraph)
    throws StyledReportException {
        Run ret = getInsertionPoint().insertStyledText(text, style, asSeparateParagraph);
        setDirty(true);
        return(ret);
    }

    public Run insertStyledText(String text, String style) throws StyledReportException {
        Run ret = getInsertionPoint().insertStyledText(text, style);
        setDirty(true);
        return(ret);
    }

    public Run insertUnstyledText(String text, boolean asSeparateParagraph)
    throws StyledReportException {
        Run ret = getInsertionPoint().insertUnstyledText(text, asSeparateParagraph);
        setDirty(true);
        return(ret);
    }

    public Run insertUnstyledText(String text) throws StyledReportException {
        Run ret = getInsertionPoint().insertUnstyledText(text);
        setDirty(true);
        return ret;
    }

    public Run insertText(String text) throws StyledReportException {
        Run ret = getInsertionPoint().insertText(text);
        setDirty(true);
        return ret;
    }

    /**
     * Delegates to insertStyledText exactly as insertStyledText(text, style) does, so the two
     * overloads behave alike.
     */
    public Run insertText(String text, String style) throws StyledReportException {
        Run ret = getInsertionPoint().insertStyledText(text, style);
        setDirty(true);
        return ret;
    }

    /**
     * Returns the Table it created rather than a value from the insertion point, so callers can
     * fill the same instance after it is placed.
     */
    public Table insertTable(int colWidthInTwips, String indentAttr) throws StyledReportException {
        Table newTable = Table.createInstance(colWidthInTwips, indentAttr);
        getInsertionPoint().insertTable(newTable);
        setDirty(true);
        return(newTable);
    }

    public void replaceBookmark(String markName, String text) throws StyledReportException {
        // The insertion point is fetched before the bookmark is looked up and deleted, and the
        // text then goes in through that same point.
        ReportBodyPoint point = getInsertionPoint();
        Bookmark bookmark = getBookmark(markName);
        point.deleteBookmark(bookmark);
        point.insertText(text);
        setDirty(true);
    }

    public Paragraph insertBuildingBlock(BuildingBlock block) {
        Paragraph ret = getInsertionPoint().insertBuildingBlock(block);
        setDirty(true);
        return ret;
    }
    
    public void insertImage(String pngFileName) {
        File file = new File(pngFileName);
        FileInputStream imageFileStream = null;
        
        try {
            imageFileStream = new FileInputStream(file);
            String fileText = Integer.toString(imageNumber);
            // For imageNumber 1 this gives part /word/media/image1.png, relationship id rIdImage1
            // and picture name Picture 1.
            PackagePartName name = PackagingURIHelper.createPartName("/word/media/image" + fileText + ".png");
            String type = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";
            String id = "rIdImage" + fileText;
            // The relationship is added to the main part before the image part is created; both
            // use the same part name.
            getPart().addRelationship(name, TargetMode.INTERNAL, type, id);
            PackagePart chartImagePart = getPart().getPackage().createPart(name, "image/png");
            try {
                OutputStream partStream = chartImagePart.getOutputStream();
                try {
                    int dataInt = 0;
                    // Copies one byte per call until read returns -1 at end of file.
                    while ((dataInt = imageFileStream.read()) != -1) {
                        partStream.write(dataInt);
                    }
                } finally {
                    partStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Picture image = Picture.createInstance(file, id, fileText, "Picture " + fileText, file.getPath());
            Paragraph newParagraph = Paragraph.createInstance("", "RG Paragraph");
            // Relies on the new paragraph's second content node being an element; that element
            // loses its first content node and receives a noProof run property and then the
            // picture element.
            Element paragraphEl = (Element)newParagraph.getImpl().content().get(1);
            paragraphEl.content().remove(0);
            Element rPr = paragraphEl.addElement(new QName("rPr", Namespaces.W));
            rPr.addElement(new QName("noProof", Namespaces.W));
            paragraphEl.add(image.getImpl());
            getInsertionPoint().insertParagraph(newParagraph);
            imageNumber++;
            setDirty(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (imageFileStream != null) {
                try {
                    imageFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
