package com.mathworks.toolbox.bioinfo.sequence.util;

import java.awt.Component;

import javax.swing.JOptionPane;

import com.mathworks.mwswing.MJOptionPane;

/** Error messages of the sequence viewer. */
public class SVMessageUtil {

    private SVMessageUtil() {
    }

    /**
     * The text to show for an engine error: the engine's "Error using ==> fn" and
     * "Error in ==> fn at n" heading lines are dropped, what follows them is kept.
     */
    public static String getFinalErrorMessage(String msg) {
        StringBuilder out = new StringBuilder();
        for (String line : msg.split("\n")) {
            if (line.startsWith("Error using ==>") || line.startsWith("Error in ==>")) {
                continue;
            }
            if (out.length() > 0) {
                out.append('\n');
            }
            out.append(line);
        }
        return out.length() == 0 ? msg : out.toString().trim();
    }

    public static void error(Component parent, String title, String msg) {
        MJOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
    }
}
