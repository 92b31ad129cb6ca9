package com.mathworks.widgets.text.print;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * This class is used to print text to a printer with up to 2 print header rows per page.
 */
public class MultiHeaderTextPrinter {
    private MultiHeaderTextPrinter() {
        // Private no-arg constructor
    }

    /**
     * Print text to a printer.
     *
     * @param text         The text to print, with substitution strings as appropriate.
     * @param textextArea  Used to pull out the foreground and background color.  Doesn't really have to be a TextArea.
     * @param font         Font used to render the text.
     * @param headerTop    First row of header text.
     * @param headerBottom Second row of header text.
     */
    public static void printSyntaxText(final String text,
                                       final JComponent textextArea,
                                       final Font font,
                                       final String headerTop,
                                       final String headerBottom) {
        PrintUtils.printHighlightedText(text, textextArea, font, headerTop, headerBottom);
    }


    /**
     * Print JTextArea text (w/o syntax highlighting) to a printer.
     *
     * @param textArea Textarea to print.
     * @param font     Font used to render the text.
     *
     * @param headerTop    First row of header text.
     * @param headerBottom Second row of header text.
     */
    public static void printPlainText(final JTextArea textArea, final Font font, final String headerTop, final String headerBottom) {
        // The whole text of the area is printed, without syntax highlighting.
        PrintUtils.printPlainText(textArea.getText(), textArea, font, headerTop, headerBottom);
    }

    /**
     * Print JTextArea selected text to a printer.
     *
     * @param textArea Textarea to print.
     * @param font     Font used to render the text.
     *
     * @param headerTop    First row of header text.
     * @param headerBottom Second row of header text.
     */
    public static void printPlainTextSelection(final JTextArea textArea, final Font font, final String headerTop, final String headerBottom) {
        // Prints only the selection by printing a temporary copy of the text area that holds just
        // the selected text.
        printPlainText(copyTextAreaSelection(textArea), font, headerTop, headerBottom);
    }

    /**
     * Copies foreground, background and size because the printer reads colours from the component
     * it is given. The new area is never shown.
     */
    private static JTextArea copyTextAreaSelection(final JTextArea textArea) {
        final JTextArea ta = new JTextArea();
        ta.setForeground(textArea.getForeground());
        ta.setBackground(textArea.getBackground());
        ta.setSize(textArea.getSize());
        // getSelectedText may return null when nothing is selected.
        ta.setText(textArea.getSelectedText());
        return ta;
    }
}
