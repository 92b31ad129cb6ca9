/*
 * Shows read-only HTML text and does its own line wrapping. setText measures the visible
 * characters with the main frame's font metrics, scales the width by the ActivatorFont multiplier,
 * and inserts <br> where a line reaches MAX_WIDTH. The output starts with BEGIN, whose font-size
 * percent is computed from ActivatorFont once, when the class loads.
 */
package com.mathworks.activation;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;

/**
 *
 * Pane with support for HTML
 */

public class ActivatorEditorPane extends JEditorPane {
    /**
     * Field initializers run before the constructor body, so the setText call in the constructor
     * already sees this width. setMaxWidth only affects later setText calls.
     */
    private int MAX_WIDTH = ActivatorPanel.getDisplayableWidth() - 4;
    private static String BEGIN = "<html><head><style type=\"text/css\">body {font-size:" + getPercent() +
        "%}" + "</style></head>" +
        "<body bgcolor=\"#b9c0e0\"><font face=\"Dialog\">";

    public ActivatorEditorPane(String content) {
        super();
        super.setContentType("text/html");
        super.setEditable(false);
        super.setBorder(null);
        super.addHyperlinkListener(LinkListener.getInstance());
        final TextContextMenu menu = TextContextMenu.getSharedInstance();
        super.addMouseListener(new ContextMenuListener(menu));
        this.setText(content);
    }

    /**
     * Damps the scale to 100 + (p - 100) * 37 / 100 using integer division, and returns 125 for
     * any p above 155. For example, p = 130 gives 111 and p = 80 gives 93.
     */
    private static int getPercent() {
        final int p = ActivatorFont.getPercent();
        final int javaIncompatibilityPercentFix;
        if (p > 155) {
            javaIncompatibilityPercentFix = 100 + 25;
        }
        else {
            javaIncompatibilityPercentFix = 100 + (p - 100)*37/100;
        }
        return javaIncompatibilityPercentFix;
    }

    private static float getMultiplier() {
        return ActivatorFont.getMultiplier();
    }

    /**
     * Wraps the text by inserting line breaks where the rendered line would reach MAX_WIDTH;
     * HTML tags are passed through unchanged.
     */
    public final void setText(String text) {
        final boolean isNonEnglish = isNonEnglish(text);
        boolean htmlTag = false;
        String output = "";
        String sofar = "";
        // StudentActivator.theFrame must be able to supply a Graphics here, because its font
        // metrics do the measuring; the context is disposed of at the end.
        final Graphics2D g2D = (Graphics2D) StudentActivator.theFrame.getGraphics();
        final FontMetrics fm = g2D.getFontMetrics();
        char[] arr = text.toCharArray();
        String buf = "";
        int lastIndex = 0;
        output = BEGIN;
        for (int i=0; i<arr.length; ++i) {
            final Character c = new Character(arr[i]);
            String out = c.toString();
            // Characters inside a tag are copied to output but never added to sofar, so markup
            // adds no measured width.
            if (htmlTag) {
                if (arr[i] == '>') {
                    htmlTag = false;
                }
            }
            else if (arr[i] == '<') {
                htmlTag = true;
            }
            else if (arr[i] == ' ') {
                sofar += out;
                // On overflow, the word after the last remembered space moves to a new line.
                // output is cut at that space, and the word plus the current space are appended
                // after a <br>.
                if (lastIndex > 0 && ((int) (fm.stringWidth(sofar.replaceAll("&nbsp", " ")) * getMultiplier())) >= MAX_WIDTH) {
                    buf =
                        output.substring(lastIndex + 1, output.length());
                    output = output.substring(0, lastIndex);
                    sofar = buf + out;
                    out = "<br>" + sofar;
                    sofar = Pattern.compile("<.*?>").matcher(sofar).replaceAll("");
                }
                else {
                    lastIndex = output.length();
                }
            }
            else if (arr[i] == '\n') {
                out += "<br>";
                sofar = "";
            }
            else if (isNonEnglish) {
                // Text that contains any non-English character is broken per character, because it
                // may contain no spaces.
                if ((int) (fm.stringWidth(sofar.replaceAll("&nbsp", " ")) * getMultiplier()) >= MAX_WIDTH) {
                    sofar = out;
                    out = "<br>" + out;
                }
                else {
                    sofar += out;
                }
            }
            else {
                sofar += out;
            }
            output += out;
        }
        // The last word has no trailing space to trigger the check, so it is measured once more
        // after the loop.
        if (lastIndex > 0 && (int) (fm.stringWidth(sofar.replaceAll("&nbsp", " ")) * getMultiplier()) >= MAX_WIDTH) {
            buf = output.substring(lastIndex, output.length());
            String str = output.substring(0, lastIndex);
            buf = "<br>" + buf;
            output = str + buf;
        }
        g2D.dispose();
        super.setText(output);
    }

    void setMaxWidth(int i) {
        MAX_WIDTH = i;
    }

    protected static boolean isNonEnglish(String text) {
        final char[] arr = text.toCharArray();
        for (int i=0; i<arr.length; ++i) {
            if (isNonEnglishCharacter(arr[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for control characters and anything above 0x7E, except the three listed values. A tab
     * counts, so a single tab makes isNonEnglish true and switches the whole text to per-character
     * breaking.
     */
    static boolean isNonEnglishCharacter(char currentChar) {
        return (currentChar < 0x20 || currentChar > 0x7E) &&
        (currentChar != 0xAE) &&
        (currentChar != 0x0A) &&
        (currentChar != 0x25CF);
    }
}
