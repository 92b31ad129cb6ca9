/*
 * Shows page source as plain, scrollable text in a new 800 by 600 window with the given title.
 */
package com.mathworks.html;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class DefaultViewSourceHandler implements ViewSourceHandler {

    public void doViewSource(String title, String htmlText) {
        JEditorPane editorPane = new JEditorPane("text/plain", htmlText);
        // Puts the caret at the start so the view shows the beginning of the text.
        editorPane.setCaretPosition(0);

        final JScrollPane scrollPane = new JScrollPane(editorPane);

        final JFrame frame = new JFrame();
        frame.setTitle(title);
        frame.getContentPane().add(scrollPane);
        frame.setSize(800, 600);
        frame.setVisible(true);
    }
}
