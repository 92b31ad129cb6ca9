package com.mathworks.xml;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A file is validated against a schema: a file that is not well-formed, or missing, is not valid. */
class XMLValidatorTest {

    private static Path schema(Path dir) throws Exception {
        return Files.writeString(dir.resolve("a.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:element name=\"a\" type=\"xs:string\"/></xs:schema>");
    }

    @Test
    void aFileThatIsNotWellFormedHasErrors(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("a.xml"), "<a>text</b>");
        assertTrue(XMLValidator.validateFile(file.toString(), schema(dir).toString()).hasErrors());
    }

    @Test
    void aMissingFileIsNotValid(@TempDir Path dir) throws Exception {
        assertFalse(XMLValidator.validate(dir.resolve("a.xml").toString(), schema(dir).toString(), false));
    }
}
