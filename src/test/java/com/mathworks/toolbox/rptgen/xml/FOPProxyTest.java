package com.mathworks.toolbox.rptgen.xml;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report generator's FO to PDF step: an FO file becomes a PDF with its text (through the
 * FOP factory and the report generator's resource resolver); an FO file that FOP refuses raises.
 */
class FOPProxyTest {

    @Test
    void writesThePdfOfAnFoFileAndRaisesOnInvalidFo(@TempDir Path dir) throws Exception {
        Path fo = dir.resolve("r.fo");
        Files.writeString(fo, "<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set>"
                + "<fo:simple-page-master master-name=\"p\" page-width=\"210mm\" page-height=\"297mm\" margin=\"20mm\">"
                + "<fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
                + "<fo:page-sequence master-reference=\"p\"><fo:flow flow-name=\"xsl-region-body\">"
                + "<fo:block>Quarterly test report</fo:block></fo:flow></fo:page-sequence></fo:root>");
        Path pdf = dir.resolve("r.pdf");

        new FOPProxy().toPDF(fo.toString(), pdf.toString());

        byte[] bytes = Files.readAllBytes(pdf);
        String raw = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(raw.startsWith("%PDF"));
        assertTrue(pageText(bytes, raw).contains("(Quarterly test report)"));

        Path bad = dir.resolve("bad.fo");
        Files.writeString(bad, "<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:block/></fo:root>");
        assertThrows(Exception.class, () -> new FOPProxy().toPDF(bad.toString(), dir.resolve("bad.pdf").toString()));
    }

    /** The PDF's compressed content streams, inflated. */
    private static String pageText(byte[] bytes, String raw) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = raw.indexOf("stream"); i >= 0; i = raw.indexOf("stream", i)) {
            int start = raw.indexOf('\n', i) + 1;
            int end = raw.indexOf("endstream", start);
            if (end < 0) {
                break;
            }
            Inflater inflater = new Inflater();
            inflater.setInput(bytes, start, end - start);
            byte[] out = new byte[1 << 16];
            try {
                text.append(new String(out, 0, inflater.inflate(out), StandardCharsets.ISO_8859_1));
            } catch (java.util.zip.DataFormatException notFlate) {
                // an uncompressed or other stream
            }
            i = end + "endstream".length();
        }
        return text.toString();
    }
}
