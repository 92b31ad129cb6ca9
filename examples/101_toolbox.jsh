// The host's part for the report generator's core (101_toolbox with 098-103), and no more: build
// a DocBook document with the table, list and graphic makers, list the output and image formats,
// and read and edit a stylesheet from a registry file.
// Run: jshell -R-Djava.library.path=target/native --class-path "target/classes:$(cat cp.txt)" examples/101_toolbox.jsh
import com.mathworks.toolbox.rptgencore.docbook.*;
import com.mathworks.toolbox.rptgencore.output.*;
import com.mathworks.toolbox.rptgen.xml.StylesheetEditor;
import java.nio.file.*;

DocbookDocument doc = new DocbookDocument();
TableMaker table = new TableMaker(doc);
table.setContent(new String[] {"Run", "Result", "1", "passed"});
table.setNumCols(2);
doc.getDocumentElement().appendChild(table.createTable());
doc.getDocumentElement().appendChild(new ListMaker(new String[] {"first", "second"}).createList(doc));
doc.getDocumentElement().appendChild(new GraphicMaker(doc, "plot.png").createGraphic());
java.io.StringWriter xml = new java.io.StringWriter();
javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
    new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(xml));
System.out.println(xml);

for (OutputFormat format : OutputFormat.listAllFormats()) System.out.println(format.getID() + ": " + format + " (." + format.getExtension() + ")");
System.out.println("png at 150 dpi: " + ImageFormat.getFormat("png").getPrintCmd(150));

Path registry = Files.createTempFile("my-html", ".rgs");
Files.writeString(registry, "<?xml version=\"1.0\"?>\n<stylesheet_registry><stylesheet id=\"my-html\" transformtype=\"html\">"
    + "<name>My HTML</name><description>Web pages with my colours</description>"
    + "<filename>$matlabroot/sys/docbook/html/docbook.xsl</filename>"
    + "<xsl_code xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:param name=\"html.stylesheet\">a.css</xsl:param></xsl_code>"
    + "</stylesheet></stylesheet_registry>\n");
StylesheetEditor editor = new StylesheetEditor("my-html", new String[] {registry.toString()});
System.out.println(editor.getDisplayName() + ": html.stylesheet = " + editor.getParameterAsString("html.stylesheet"));
editor.setParameter("html.stylesheet", "my.css");
System.out.println(editor.previewDriverFile());
/exit
