package com.mathworks.mwswing.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

/** A reader over a document: reset goes back to the marked place each time it is called. */
class DocumentReaderTest {

    @Test
    void aSecondResetReturnsToTheMark() throws Exception {
        PlainDocument document = new PlainDocument();
        document.insertString(0, "abcdef", null);
        DocumentReader reader = new DocumentReader(document);
        reader.read();
        reader.mark(10);
        assertEquals('b', reader.read());
        reader.reset();
        assertEquals('b', reader.read());
        reader.reset();
        assertEquals('b', reader.read());
    }
}
