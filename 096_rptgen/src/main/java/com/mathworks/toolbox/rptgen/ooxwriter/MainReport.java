package com.mathworks.toolbox.rptgen.ooxwriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.dom4j.Element;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackagePartName;
import org.openxml4j.opc.PackagingURIHelper;
import org.openxml4j.opc.TargetMode;

/**
 * The report's main document part (/word/document.xml) and its body.
 */
public class MainReport extends ReportPackagePart
{
    private final ReportBody fReportBody;
    private int fImageNumber = 1;

    public MainReport(PackagePart part) throws StyledReportException
    {
        super(part);
        fReportBody = new ReportBody(getDocRootImpl().element(ElementType.W_BODY));
    }

    public final ReportBody getReportBody()
    {
        return fReportBody;
    }

    public ReportBodyPoint getInsertionPoint()
    {
        return fReportBody.getInsertionPoint();
    }

    public Bookmark getBookmark(String bookmarkName) throws StyledReportException
    {
        return fReportBody.getBookmark(bookmarkName);
    }

    /**
     * Adds the PNG image file to the package as a media part related to
     * this part, and inserts a paragraph showing it at the insertion point.
     * Errors are printed, as the report's other open and close errors are.
     */
    public void insertImage(String path)
    {
        File file = new File(path);
        String number = Integer.toString(fImageNumber++);
        try
        {
            PackagePartName name = PackagingURIHelper.createPartName("/word/media/image" + number + ".png");
            String id = "rIdImage" + number;
            // The image is read first, so a missing or unreadable file adds no relationship or part.
            Picture picture = Picture.createInstance(file, id, number, "Picture " + number, file.getPath());
            getPart().addRelationship(name, TargetMode.INTERNAL,
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", id);
            PackagePart imagePart = getPart().getPackage().createPart(name, "image/png");
            try (OutputStream out = imagePart.getOutputStream())
            {
                Files.copy(file.toPath(), out);
            }

            Paragraph paragraph = new Paragraph(ReportElement.createInstanceElement(ElementType.W_P));
            Element run = paragraph.getImpl().addElement(ElementType.W_R);
            run.add(picture.getImpl());
            getInsertionPoint().insertParagraph(paragraph);
        }
        catch (IOException | RuntimeException | org.openxml4j.exceptions.InvalidFormatException e)
        {
            e.printStackTrace();
        }
    }
}
