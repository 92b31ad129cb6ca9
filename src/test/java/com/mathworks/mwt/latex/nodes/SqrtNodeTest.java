package com.mathworks.mwt.latex.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A root whose index is wider than its sign: the radicand starts after the shifted sign. */
class SqrtNodeTest {

    @Test
    void aWideIndexShiftsTheRadicandWithTheSign() {
        Node root = new TexParser("\\sqrt[abcdefgh]{x}", 20).parse();
        root.setPosition(0, 40);
        assertTrue(root.left.width > root.s.width);
        assertEquals(root.s.xPosition + root.s.width, root.right.xPosition);
    }
}
