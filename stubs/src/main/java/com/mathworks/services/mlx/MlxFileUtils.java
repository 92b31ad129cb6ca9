package com.mathworks.services.mlx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host's live-script file support. The live editor is not in this build, so the
 * live-script (.mlx) feature is off unless the system property "mlx.enabled" turns it on. Called
 * members only.
 */
public final class MlxFileUtils {
    private MlxFileUtils() {
    }

    public static boolean isMlxEnabled() {
        return Boolean.getBoolean("mlx.enabled");
    }

    /** The rich-script form of live scripts: off with the live editor, unless "mlx.enabled" is set. */
    public static boolean isRichScriptEnabled() {
        return isMlxEnabled();
    }

    /** Live functions (function files as live code): with live scripts, off unless "mlx.enabled" is set. */
    public static boolean areLiveFunctionsAvailable() {
        return isMlxEnabled();
    }

    /** Live classes (class definition files as live code): with live scripts, off unless "mlx.enabled" is set. */
    public static boolean areLiveClassesAvailable() {
        return isMlxEnabled();
    }

    /** Whether the path names a live script (extension .mlx, any case). */
    public static boolean isMlxExtensionFile(String path) {
        return path != null && path.toLowerCase(java.util.Locale.ENGLISH).endsWith(".mlx");
    }

    /** Whether the path names a live script, whether or not live scripts are on. */
    public static boolean isMlxFile(String path) {
        return isMlxExtensionFile(path);
    }

    /**
     * The code of a live script: a live script is a zip package whose matlab/document.xml holds
     * the text in paragraphs (w:p) of runs (w:t); each paragraph is one line.
     */
    public static String getCode(File file) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("matlab/document.xml");
            if (entry == null) {
                throw new IOException("No document in " + file);
            }
            try (InputStream in = zip.getInputStream(entry)) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(false);
                NodeList paragraphs = factory.newDocumentBuilder().parse(in).getElementsByTagName("w:p");
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < paragraphs.getLength(); i++) {
                    NodeList runs = ((Element) paragraphs.item(i)).getElementsByTagName("w:t");
                    for (int j = 0; j < runs.getLength(); j++) {
                        code.append(runs.item(j).getTextContent());
                    }
                    code.append('\n');
                }
                return code.toString();
            } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Writes code as a live script: the zip package that getCode reads, one paragraph a line.
     */
    public static void writeCode(File file, String code) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>");
        for (String line : code.split("\r?\n", -1)) {
            String text = line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append("<w:p><w:r><w:t xml:space=\"preserve\">").append(text).append("</w:t></w:r></w:p>");
        }
        xml.append("</w:body></w:document>");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("matlab/document.xml"));
            zip.write(xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }
}
