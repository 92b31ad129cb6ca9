package com.mathworks.toolbox.rptgen.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.rptgencore.tools.RptcomponentParser;
import host.HostLauncher;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stylesheet editor reads a stylesheet from a registry file and writes its XSL driver with
 * the parameters as edited; saved to a new file (the engine gives the app root), the stylesheet
 * reads back under the file's name as its ID; an ID the registry lacks is refused.
 */
class StylesheetEditorTest {

    @Test
    void readsARegistryEntryAndWritesTheEditedDriver(@TempDir Path dir) throws Exception {
        Path registry = dir.resolve("my-html.rgs");
        Files.writeString(registry, "<?xml version=\"1.0\"?>\n<stylesheet_registry>"
                + "<stylesheet id=\"my-html\" transformtype=\"html\"><name>My HTML</name>"
                + "<description>Web pages with my colours</description>"
                + "<filename>$matlabroot/sys/docbook/html/docbook.xsl</filename>"
                + "<xsl_code xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:param name=\"html.stylesheet\">a.css</xsl:param></xsl_code></stylesheet></stylesheet_registry>\n");

        StylesheetEditor editor = new StylesheetEditor("my-html", new String[] {registry.toString()});
        assertEquals("My HTML", editor.getDisplayName());
        assertEquals("html", editor.getTransformType());
        assertEquals("a.css", editor.getParameterAsString("html.stylesheet"));

        editor.setParameter("html.stylesheet", "my.css");
        String driver = editor.previewDriverFile();
        assertTrue(driver.contains("<xsl:param name=\"html.stylesheet\">my.css</xsl:param>"), driver);
        assertTrue(driver.contains("Driver file for stylesheet ID 'my-html'"), driver);

        System.setProperty("prefdir", dir.toString());
        HostLauncher.startEngine();
        Path saved = dir.resolve("my-web.rgs");
        editor.saveToFile(saved.toFile());
        StylesheetEditor reread = new StylesheetEditor("my-web", new String[] {saved.toString()});
        assertEquals("My HTML", reread.getDisplayName());
        assertEquals("my.css", reread.getParameterAsString("html.stylesheet"));

        assertThrows(Exception.class, () -> new StylesheetEditor("other", new String[] {registry.toString()}));
    }

    /** A new stylesheet of a type (as the engine's New asks) takes that type's name, description and defaults. */
    @Test
    void startsANewStylesheetOfAType() throws Exception {
        StylesheetEditor chunked = new StylesheetEditor(StylesheetEditor.NEW_HTML_CHUNKED);
        assertEquals("html", chunked.getTransformType());
        assertEquals("New Chunked Web Stylesheet", chunked.getDisplayName());
        assertEquals("HTML split into one page per chapter.", chunked.getDescription());
        assertEquals("1", chunked.getParameterAsString("chunk.quietly"));
    }

    @Test
    void skipsARegistryFileThatCannotBeParsed(@TempDir Path dir) throws Exception {
        Path broken = dir.resolve("broken.rgs");
        Files.writeString(broken, "<stylesheet_registry>");
        Path registry = dir.resolve("my-html.rgs");
        Files.writeString(registry, "<?xml version=\"1.0\"?>\n<stylesheet_registry>"
                + "<stylesheet id=\"my-html\" transformtype=\"html\"><name>My HTML</name>"
                + "<filename>$matlabroot/sys/docbook/html/docbook.xsl</filename>"
                + "<xsl_code xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"/></stylesheet></stylesheet_registry>\n");

        StylesheetEditor editor = new StylesheetEditor("my-html", new String[] {broken.toString(), registry.toString()});
        assertEquals("My HTML", editor.getDisplayName());
    }

    @Test
    void listsTheComponentsOfARegistryItWrote(@TempDir Path dir) throws Exception {
        String registry = dir.resolve("rptcomps.xml").toString();
        RptcomponentParser.appendComponent(registry, "rptgen.cfr_text", "Text", "Formatting", null, null);
        assertArrayEquals(new String[] {"rptgen.cfr_text"}, RptcomponentParser.getComponentList(registry));
    }

    @Test
    void keepsARegistryThatCannotBeParsed(@TempDir Path dir) throws Exception {
        Path registry = dir.resolve("rptcomps.xml");
        String broken = "<registry><category name=\"Formatting\"><component class=\"rptgen.cfr_text\"/></category>";
        Files.writeString(registry, broken);
        assertThrows(Exception.class, () -> RptcomponentParser.appendComponent(registry.toString(),
                "rptgen.cfr_list", "List", "Formatting", null, null));
        assertEquals(broken, Files.readString(registry));
    }
}
