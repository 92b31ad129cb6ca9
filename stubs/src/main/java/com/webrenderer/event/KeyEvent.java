package com.webrenderer.event;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * the character of a key pressed in the page. */
public class KeyEvent {
    private final char fKeyChar;

    public KeyEvent(char keyChar) {
        fKeyChar = keyChar;
    }

    public char getKeyChar() {
        return fKeyChar;
    }
}
