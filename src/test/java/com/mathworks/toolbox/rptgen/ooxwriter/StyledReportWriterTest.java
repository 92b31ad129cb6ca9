package com.mathworks.toolbox.rptgen.ooxwriter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The older Word report writer: a .dotx made here gives a .docx whose document part holds a styled
 * heading, the bookmark's replacement text and the template's building block; a style the template
 * lacks is refused.
 */
class StyledReportWriterTest {
    private static final String W = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
    private static final String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String RELS = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">";

    @Test
    void reportFromTemplateHoldsHeadingBookmarkTextAndBuildingBlock(@TempDir Path dir) throws Exception {
        Path template = dir.resolve("memo.dotx");
        writeTemplate(template);
        String reportPath = dir.resolve("memo.docx").toString();

        StyledReport report = new StyledReportWriter().createStyledReport(reportPath, template.toString());
        report.open();
        report.replaceBookmark("Author", "Ada");
        report.getInsertionPoint().moveToLastPara();
        report.insertParagraph("Results", "heading 1");
        assertTrue(report.hasBuildingBlock("Signature"));
        report.insertBuildingBlock("Signature");
        assertThrows(StyledReportException.class, () -> report.insertParagraph("x", "no such style"));
        report.close();

        try (ZipFile zip = new ZipFile(reportPath)) {
            String document = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            assertTrue(document.contains("<w:t>Written by </w:t></w:r><w:bookmarkEnd w:id=\"0\"/><w:r><w:t>Ada</w:t>"), document);
            assertTrue(!document.contains("bookmarkStart"), document);
            assertTrue(document.contains("<w:pPr><w:pStyle w:val=\"Heading1\"/></w:pPr><w:r><w:t>Results</w:t>"), document);
            assertTrue(document.indexOf("Results") < document.indexOf("Regards, the test team"), document);
            assertTrue(!document.contains(">x<"), document);
        }
    }

    @Test
    void anImageAfterAMissingOneIsStillInserted(@TempDir Path dir) throws Exception {
        Path template = dir.resolve("memo.dotx");
        writeTemplate(template);
        String reportPath = dir.resolve("memo.docx").toString();
        Path png = dir.resolve("plot.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png.toFile());

        StyledReport report = new StyledReportWriter().createStyledReport(reportPath, template.toString());
        report.open();
        report.insertImage(dir.resolve("missing.png").toString());
        report.insertImage(png.toString());
        report.close();

        try (ZipFile zip = new ZipFile(reportPath)) {
            String document = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            String rels = new String(zip.getInputStream(zip.getEntry("word/_rels/document.xml.rels")).readAllBytes(),
                    StandardCharsets.UTF_8);
            assertTrue(document.contains("r:embed=\"rIdImage2\""), document);
            assertTrue(rels.contains("Id=\"rIdImage2\""), rels);
            assertTrue(zip.getEntry("word/media/image2.png").getSize() > 0);
        }
    }

    @Test
    void aLeftIndentIsWrittenInWholeTwipsAndLeavesTheRightIndentZero() {
        ParagraphProperties props = new ParagraphProperties(ReportElement.createInstanceElement(ElementType.W_PPR));
        props.setLeftIndent(0.5);
        assertEquals("720", props.getImpl().element(ElementType.W_IND).attributeValue(AttributeType.W_LEFT));
        assertEquals(0.0, props.getRightIndent());
    }

    @Test
    void aReportWithoutAGlossaryHasNoBuildingBlocks(@TempDir Path dir) throws Exception {
        Path template = dir.resolve("memo.dotx");
        writeTemplate(template);
        Path plain = dir.resolve("plain.dotx");
        try (ZipFile zip = new ZipFile(template.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(plain))) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                if (!entry.getName().startsWith("word/glossary")) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(zip.getInputStream(entry).readAllBytes());
                    out.closeEntry();
                }
            }
        }

        StyledReport report = new StyledReportWriter().createStyledReport(dir.resolve("plain.docx").toString(), plain.toString());
        report.open();
        assertTrue(!report.hasBuildingBlock("Signature"));
        report.close();
    }

    private static void writeTemplate(Path template) throws Exception {
        String[][] parts = {
            {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml\"/>"
                + "<Override PartName=\"/word/styles.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml\"/>"
                + "<Override PartName=\"/word/settings.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml\"/>"
                + "<Override PartName=\"/word/glossary/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.glossary+xml\"/></Types>"},
            {"_rels/.rels", RELS + "<Relationship Id=\"rId1\" Type=\"" + R + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
            {"word/_rels/document.xml.rels", RELS
                + "<Relationship Id=\"rId1\" Type=\"" + R + "/styles\" Target=\"styles.xml\"/>"
                + "<Relationship Id=\"rId2\" Type=\"" + R + "/glossaryDocument\" Target=\"glossary/document.xml\"/>"
                + "<Relationship Id=\"rId3\" Type=\"" + R + "/settings\" Target=\"settings.xml\"/></Relationships>"},
            {"word/settings.xml", "<w:settings " + W + " xmlns:r=\"" + R + "\"/>"},
            {"word/document.xml", "<w:document " + W + "><w:body><w:p><w:r><w:t>Written by </w:t></w:r>"
                + "<w:bookmarkStart w:id=\"0\" w:name=\"Author\"/><w:bookmarkEnd w:id=\"0\"/></w:p><w:p/><w:sectPr/></w:body></w:document>"},
            {"word/styles.xml", "<w:styles " + W + "><w:style w:type=\"paragraph\" w:styleId=\"Heading1\">"
                + "<w:name w:val=\"heading 1\"/></w:style></w:styles>"},
            {"word/glossary/document.xml", "<w:glossaryDocument " + W + "><w:docParts><w:docPart><w:docPartPr>"
                + "<w:name w:val=\"Signature\"/><w:behaviors><w:behavior w:val=\"p\"/></w:behaviors></w:docPartPr>"
                + "<w:docPartBody><w:p><w:r><w:t>Regards, the test team</w:t></w:r></w:p><w:p/></w:docPartBody></w:docPart></w:docParts></w:glossaryDocument>"}};
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(template))) {
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }
}
