// The host's part for the report generator's Word writer (098_rptgencore), and no more: make a
// small Word template (.dotx) with a "Heading1" paragraph style, create a report from it, write
// a heading, a paragraph and a table, close it, then list the report's document part.
// Run: jshell --class-path "target/classes:$(cat cp.txt)" examples/098_rptgencore.jsh
import com.mathworks.toolbox.rptgencore.ooxwriter.*;
import java.nio.file.*;
import java.util.zip.*;

String W = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
String[][] parts = {
    {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
        + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
        + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
        + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml\"/>"
        + "<Override PartName=\"/word/styles.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml\"/>"
        + "<Override PartName=\"/word/settings.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml\"/>"
        + "<Override PartName=\"/word/numbering.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml\"/></Types>"},
    {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
        + "<Relationship Id=\"rId1\" Type=\"" + R + "officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
    {"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
        + "<Relationship Id=\"rId1\" Type=\"" + R + "styles\" Target=\"styles.xml\"/>"
        + "<Relationship Id=\"rId2\" Type=\"" + R + "settings\" Target=\"settings.xml\"/>"
        + "<Relationship Id=\"rId3\" Type=\"" + R + "numbering\" Target=\"numbering.xml\"/></Relationships>"},
    {"word/document.xml", "<w:document " + W + "><w:body><w:p/><w:sectPr/></w:body></w:document>"},
    {"word/styles.xml", "<w:styles " + W + "><w:style w:type=\"paragraph\" w:styleId=\"Heading1\">"
        + "<w:name w:val=\"heading 1\"/></w:style><w:style w:type=\"table\" w:styleId=\"TableGrid\">"
        + "<w:name w:val=\"Table Grid\"/></w:style></w:styles>"},
    {"word/settings.xml", "<w:settings " + W + " xmlns:r=\"" + R.replaceAll("/$", "") + "\"/>"},
    {"word/numbering.xml", "<w:numbering " + W + "/>"}};
Path dir = Files.createTempDirectory("report");
Path template = dir.resolve("plain.dotx");
try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(template))) {
    for (String[] part : parts) {
        zip.putNextEntry(new ZipEntry(part[0]));
        zip.write(part[1].getBytes("UTF-8"));
        zip.closeEntry();
    }
}

String reportPath = dir.resolve("report.docx").toString();
StyledReportWriter writer = new StyledReportWriter();
writer.createStyledReport(reportPath, template.toString());
StyledReport report = writer.openReport(reportPath);
report.insertParagraph("Results", "heading 1");
report.insertParagraph("Two runs, both passed.", null);
Table table = report.insertTable(2, "Table Grid");
report.close();

try (ZipFile zip = new ZipFile(reportPath)) {
    zip.stream().forEach(e -> System.out.println("part: " + e.getName()));
    System.out.println(new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), "UTF-8"));
}
/exit
