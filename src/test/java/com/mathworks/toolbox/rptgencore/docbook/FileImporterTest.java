package com.mathworks.toolbox.rptgencore.docbook;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

/**
 * Importing external files into a report: an external file becomes an import tag named after the
 * file without its extension.
 */
class FileImporterTest {

    @Test
    void externalFileInADottedFolderIsNamedAfterTheFile() throws Exception {
        Node tag = FileImporter.importFile("external", "notes.v2/readme", new DocbookDocument());
        assertEquals("readme", tag.getTextContent());
    }
}
