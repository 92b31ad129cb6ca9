package com.mathworks.toolbox.coder.nide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

import com.mathworks.toolbox.coder.model.Interval;

/** The text mapper's job: where a place in the loaded text lies in the text as edited since. */
class TextMapperTest {

    @Test
    void placeInLoadedTextFollowsLaterInsertion() throws Exception {
        final PlainDocument document = new PlainDocument();
        document.insertString(0, "x = 1;", null);
        final NideSourceArtifact artifact = (NideSourceArtifact) Proxy.newProxyInstance(
                NideSourceArtifact.class.getClassLoader(), new Class<?>[] {NideSourceArtifact.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("addDocumentListener")) {
                        document.addDocumentListener((DocumentListener) args[0]);
                    }
                    return null;
                });
        final TextMapper mapper = new TextMapper(artifact);
        mapper.reset();

        document.insertString(0, "% c\n", null);

        assertEquals(4, mapper.mapToCurrent(0));
        assertEquals(new Interval(4, 5), mapper.mapToCurrent(new Interval(0, 1)));
    }
}
