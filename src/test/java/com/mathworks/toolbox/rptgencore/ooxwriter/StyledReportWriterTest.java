package com.mathworks.toolbox.rptgencore.ooxwriter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openxml4j.opc.PackageAccess;

/**
 * Word report from a template: a .dotx made here gives a .docx whose document part holds the
 * paragraphs and the table written into it, and a style the template lacks is refused.
 */
class StyledReportWriterTest {
    private static final String W = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
    private static final String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String RELS = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">";

    @Test
    void reportFromTemplateHoldsTheWrittenContent(@TempDir Path dir) throws Exception {
        Path template = dir.resolve("plain.dotx");
        writeTemplate(template);
        String reportPath = dir.resolve("report.docx").toString();

        StyledReportWriter writer = new StyledReportWriter();
        writer.createStyledReport(reportPath, template.toString());
        StyledReport report = writer.openReport(reportPath);
        report.insertParagraph("Results", "heading 1");
        report.insertParagraph("Two runs, both passed.", null);
        report.insertTable(2, "Table Grid");
        assertThrows(StyledReportException.class, () -> report.insertParagraph("x", "no such style"));
        report.close();

        try (ZipFile zip = new ZipFile(reportPath)) {
            String document = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            assertTrue(document.contains("<w:pPr><w:pStyle w:val=\"Heading1\"/></w:pPr><w:r><w:t>Results</w:t>"), document);
            assertTrue(document.contains("<w:t>Two runs, both passed.</w:t>"), document);
            assertTrue(document.contains("<w:tblStyle w:val=\"TableGrid\"/>"), document);
            assertTrue(!document.contains("no such style") && !document.contains(">x<"), document);
            String settings = new String(zip.getInputStream(zip.getEntry("word/_rels/settings.xml.rels")).readAllBytes(),
                    StandardCharsets.UTF_8);
            assertTrue(settings.contains("attachedTemplate") && settings.contains("plain.dotx"), settings);
        }
    }

    @Test
    void attachingAnotherTemplateReplacesTheAttachedOne(@TempDir Path dir) throws Exception {
        Path first = dir.resolve("first.dotx");
        Path second = dir.resolve("second.dotx");
        writeTemplate(first);
        writeTemplate(second);
        String reportPath = dir.resolve("report.docx").toString();
        StyledReportWriter writer = new StyledReportWriter();
        writer.createStyledReport(reportPath, first.toString());

        StyledReport report = writer.openReport(reportPath);
        report.attachTemplate(second.toString());
        report.close();

        StyledReport reopened = writer.openReport(reportPath);
        String attached = reopened.getTemplatePath();
        reopened.close();
        assertTrue(attached.endsWith("second.dotx"), attached);
    }

    @Test
    void aReportThatFailsToOpenIsLeftClosed(@TempDir Path dir) throws Exception {
        Path template = dir.resolve("plain.dotx");
        writeTemplate(template);
        Path broken = dir.resolve("broken.docx");
        try (ZipFile from = new ZipFile(template.toFile());
             ZipOutputStream to = new ZipOutputStream(Files.newOutputStream(broken))) {
            for (ZipEntry entry : Collections.list(from.entries())) {
                if (!entry.getName().equals("word/numbering.xml")) {
                    to.putNextEntry(new ZipEntry(entry.getName()));
                    to.write(from.getInputStream(entry).readAllBytes());
                    to.closeEntry();
                }
            }
        }

        StyledReport report = new StyledReport(broken.toFile());
        assertThrows(StyledReportException.class, report::open);
        assertFalse(report.isOpen());
        report.close();
    }

    @Test
    void paragraphColourIsKeptInsideItsParagraphProperties() throws Exception {
        Paragraph paragraph = Paragraph.createInstance("Passed", null);
        paragraph.setColor("00B050");

        String xml = paragraph.getImpl().asXML();
        assertTrue(xml.contains("<w:pPr><w:rPr><w:color w:val=\"00B050\"/></w:rPr></w:pPr><w:r>"), xml);
        assertEquals("00B050", paragraph.getColor());
    }

    @Test
    void aRowReadWithoutRowPropertiesCanBeMadeAHeader() throws Exception {
        Element row = DocumentHelper.parseText("<w:tr " + W + "><w:tc/></w:tr>").getRootElement();

        new TableRow(row).setHeader(true);

        assertEquals("<w:tr " + W + "><w:trPr><w:tblHeader w:val=\"1\"/></w:trPr><w:tc/></w:tr>", row.asXML());
    }

    @Test
    void aTemplateWithoutAGlossaryHasNoBuildingBlocks(@TempDir Path dir) throws Exception {
        Path path = dir.resolve("plain.dotx");
        writeTemplate(path);
        StyledReportTemplate template = new StyledReportTemplate(path.toFile());
        template.open(PackageAccess.READ);

        assertFalse(template.hasBuildingBlock("Signature"));
        template.revert();
    }

    @Test
    void aNodeInsertedBeforeThePointGoesAheadOfTheNodeAtThePoint() throws Exception {
        Element paragraph = DocumentHelper.parseText("<p><a/><b/><c/></p>").getRootElement();
        ElementContainerPoint point = new ElementContainerPoint(paragraph.content());
        point.moveForward();
        point.moveForward();

        point.insertNodeBefore(DocumentHelper.createElement("x"));

        assertEquals("<p><a/><b/><x/><c/></p>", paragraph.asXML());
        assertEquals("x", point.getNode().getName());
    }

    private static void writeTemplate(Path template) throws Exception {
        String[][] parts = {
            {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml\"/>"
                + "<Override PartName=\"/word/styles.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml\"/>"
                + "<Override PartName=\"/word/settings.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml\"/>"
                + "<Override PartName=\"/word/numbering.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml\"/></Types>"},
            {"_rels/.rels", RELS + "<Relationship Id=\"rId1\" Type=\"" + R + "/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
            {"word/_rels/document.xml.rels", RELS
                + "<Relationship Id=\"rId1\" Type=\"" + R + "/styles\" Target=\"styles.xml\"/>"
                + "<Relationship Id=\"rId2\" Type=\"" + R + "/settings\" Target=\"settings.xml\"/>"
                + "<Relationship Id=\"rId3\" Type=\"" + R + "/numbering\" Target=\"numbering.xml\"/></Relationships>"},
            {"word/document.xml", "<w:document " + W + "><w:body><w:p/><w:sectPr/></w:body></w:document>"},
            {"word/styles.xml", "<w:styles " + W + "><w:style w:type=\"paragraph\" w:styleId=\"Heading1\">"
                + "<w:name w:val=\"heading 1\"/></w:style><w:style w:type=\"table\" w:styleId=\"TableGrid\">"
                + "<w:name w:val=\"Table Grid\"/></w:style></w:styles>"},
            {"word/settings.xml", "<w:settings " + W + " xmlns:r=\"" + R + "\"/>"},
            {"word/numbering.xml", "<w:numbering " + W + "/>"}};
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(template))) {
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }
}
