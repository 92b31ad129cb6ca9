package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class is intended to store information about warnings and notes,
 * so that removing or adding them all together is easy and those warnings
 * or notes can be saved for later.
 */
public class WarningAndNoteInfo implements Serializable {
    Vector fWarnings = new Vector();
    Vector fNotes = new Vector();

    /**
     * Appends to the existing entries without clearing them, so calling this twice duplicates
     * every entry.
     */
    public void copyFrom(WarningAndNoteInfo original) {
        for (int i = 0; i < original.fWarnings.size(); ++i) {
            fWarnings.add(original.fWarnings.get(i));
        }
        for (int i = 0; i < original.fNotes.size(); ++i) {
            fNotes.add(original.fNotes.get(i));
        }
    }

    public void addWarning(String warning) {
        // Null and empty strings are silently dropped, so neither list ever holds them.
        if (warning!= null && warning.length() > 0) {
            fWarnings.add(warning);
        }
    }

    public void addNote(String note) {
        if (note != null && note.length() > 0) {
            fNotes.add(note);
        }
    }

    /**
     * @return an array of the warnings if there are any, otherwise null
     */
    public String[] getAllWarnings() {
        // Returns null rather than an empty array, so callers must check for null.
        if (fWarnings.size() == 0) {
            return null;
        }

        String[] warnings = new String[fWarnings.size()];
        fWarnings.copyInto(warnings);
        return warnings;
    }

    public void printAllWarningsToSystemOut() {
        for (int i = 0; i < fWarnings.size(); ++i) {
            String warning = (String) fWarnings.get(i);
            System.out.println("\nWarning: " + warning);
        }
        // Each entry is preceded by a blank line, and one closing blank line is printed only if
        // something was printed.
        if (fWarnings.size() > 0) {
            System.out.println("");
        }
    }

    public void printAllNotesToSystemOut() {
        for (int i = 0; i < fNotes.size(); ++i) {
            String note = (String) fNotes.get(i);
            System.out.println("\nNote: " + note);
        }
        if (fNotes.size() > 0) {
            System.out.println("");
        }
    }

    public void printAllWarningsAndNotesToSystemOut() {
        printAllWarningsToSystemOut();
        printAllNotesToSystemOut();
    }
}
