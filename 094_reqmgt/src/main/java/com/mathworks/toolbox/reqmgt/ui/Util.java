package com.mathworks.toolbox.reqmgt.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.StringTokenizer;
import java.util.Vector;

public class Util  {

    /**
     * Gets the parent window of component c. If c is a Frame, then c is
     * returned. Otherwise, the parent hierarchy of c is traversed until a
     * Frame or Dialog is encountered. If no Frame or Dialog is found, null is
     * returned.
     *
     * @param c The component for which to find the parent Frame or Dialog
     */
    public static Window getWindow(Component c) {
        // A Frame argument is returned itself, but a Dialog argument is not; the search starts at
        // its parent. c must not be null.
        if (c instanceof Frame) {
            return (Frame)c;
        } else {
            Component temp = c;
            // Returns the nearest Frame or Dialog ancestor, whichever comes first.
            while ((temp = temp.getParent()) != null)
                if (temp instanceof Frame)
                    return (Frame)temp;
                else if (temp instanceof Dialog)
                    return (Dialog)temp;
        }

        return null;
    }

    /**
     * Turns a string into an array based on a set of delimitting characters.
     */
    public static String[] tokenize(String s, String d) {
        Vector v = new Vector();
        // Tokens are trimmed and runs of delimiters yield no token. tokenize("a, ,b", ",") gives
        // ["a", "", "b"].
        StringTokenizer st = new StringTokenizer(s, d);

        while (st.hasMoreTokens())
            v.addElement(st.nextToken().trim());

        String[] a = new String[v.size()];

        for (int i = 0; i < a.length; i++)
            a[i] = (String)v.elementAt(i);

        return a;
    }
}
