package com.mathworks.toolbox.rptgencore.docbook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.rptgencore.output.ImageFormat;
import com.mathworks.toolbox.rptgencore.output.OutputFormat;
import java.io.StringWriter;
import java.util.Arrays;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;

/**
 * DocBook makers build a document (a CALS table with a head row, a list, a graphic), and the
 * output and image formats list themselves.
 */
class DocbookMakersTest {

    @Test
    void makersBuildADocumentAndFormatsListThemselves() throws Exception {
        DocbookDocument doc = new DocbookDocument();
        TableMaker table = new TableMaker(doc);
        table.setContent(new String[] {"a", "b", "c", "d"});
        table.setNumCols(2);
        doc.getDocumentElement().appendChild(table.createTable());
        doc.getDocumentElement().appendChild(new ListMaker(new String[] {"x", "y"}).createList(doc));
        doc.getDocumentElement().appendChild(new GraphicMaker(doc, "fig.png").createGraphic());
        StringWriter xml = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));

        String text = xml.toString();
        assertTrue(text.contains("<tgroup align=\"left\" cols=\"2\">"), text);
        assertTrue(text.contains("<thead><row><entry>a</entry><entry>b</entry></row></thead>"
                + "<tbody><row><entry>c</entry><entry>d</entry></row></tbody>"), text);
        assertTrue(text.contains("<listitem><simpara>x</simpara></listitem><listitem><simpara>y</simpara></listitem>"), text);
        assertTrue(text.contains("<imagedata fileref=\"fig.png\"/>"), text);

        assertEquals("pdf", OutputFormat.getFormat("pdf-fop").getExtension());
        assertTrue(Arrays.asList(OutputFormat.listAllIDs()).containsAll(Arrays.asList("html", "db", "dom-docx", "rtf97")));
        assertEquals("Acrobat (PDF)", OutputFormat.getFormat("pdf-fop").toString());
        assertEquals("-dpng -r150", ImageFormat.getFormat("png").getPrintCmd(150));
    }

    @Test
    void htmlTableTakesPercentColumnWidths() throws Exception {
        DocbookDocument doc = new DocbookDocument();
        TableMaker table = new TableMaker(doc);
        table.setContent(new String[] {"a", "b"});
        table.setNumCols(2);
        table.setColWidthsPercent(new double[] {1, 3});
        table.forceHtmlTable(true);
        doc.getDocumentElement().appendChild(table.createTable());
        StringWriter xml = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));

        String text = xml.toString();
        assertTrue(text.contains("<col colname=\"0\" colnum=\"0\" width=\"25.0%\"/>"), text);
        assertTrue(text.contains("<col colname=\"1\" colnum=\"1\" width=\"75.0%\"/>"), text);
    }

    @Test
    void docbookTableKeepsPercentColumnWidths() throws Exception {
        DocbookDocument doc = new DocbookDocument();
        TableMaker table = new TableMaker(doc);
        table.setContent(new String[] {"a", "b"});
        table.setNumCols(2);
        table.setColWidthsPercent(new double[] {1, 3});
        doc.getDocumentElement().appendChild(table.createTable());
        StringWriter xml = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));

        String text = xml.toString();
        assertTrue(text.contains("colwidth=\"25%\""), text);
        assertTrue(text.contains("colwidth=\"75%\""), text);
    }

    @Test
    void graphicWithItsFileAlreadyUsedGivesNull() throws Exception {
        DocbookDocument doc = new DocbookDocument();
        GraphicMaker graphic = new GraphicMaker(doc, "fig.png");
        doc.getDocumentElement().appendChild(graphic.createGraphic());

        assertNull(graphic.createGraphic());
    }

    @Test
    void simpleListTakesTextOfAnotherDocument() throws Exception {
        DocbookDocument doc = new DocbookDocument();
        ListMaker list = new ListMaker(new Object[] {new DocbookDocument().createTextNode("x")});
        list.setListType(ListMaker.LIST_TYPE_SIMPLE);
        doc.getDocumentElement().appendChild(list.createList(doc));
        StringWriter xml = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));

        String text = xml.toString();
        assertTrue(text.contains("<simplelist columns=\"1\"><member>x</member></simplelist>"), text);
    }
}
