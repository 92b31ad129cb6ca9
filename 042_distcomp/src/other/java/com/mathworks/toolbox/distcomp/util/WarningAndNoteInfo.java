package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;
import java.util.Vector;

/**
 * Holds a collection of warnings and notes. Only plain strings are stored so
 * that the object can be serialized.
 */
public class WarningAndNoteInfo implements Serializable {

    /**
     * Package-private and not final. Vector synchronises each call, but not a caller's sequence of
     * calls.
     */
    Vector<String> fWarnings = new Vector<String>();
    Vector<String> fNotes = new Vector<String>();

    /** Merge the contents of another object */
    public void addAll(WarningAndNoteInfo warningsAndNotes) {
        // Appends after the existing entries, keeping duplicates. A null argument throws
        // NullPointerException.
        fWarnings.addAll(warningsAndNotes.fWarnings);
        fNotes.addAll(warningsAndNotes.fNotes);
    }

    /** Add a single warning */
    public void addWarning(String warning) {
        // Null and empty strings are dropped, so every stored warning has text to print.
        if(warning != null && warning.length() > 0) {
            fWarnings.add(warning);
        }
    }

    /** Add a single note */
    public void addNote(String note) {
        if(note != null && note.length() > 0) {
            fNotes.add(note);
        }
    }


    /** Get all the stored warnings as an array, or null if there are none */
    public String[] getAllWarnings() {
        String[] warnings;
        // Returns null, not an empty array, when there are no warnings. Callers must check for
        // null.
        if(fWarnings.size() == 0) {
            warnings = null;
        } else {
            warnings = new String[fWarnings.size()];
            fWarnings.copyInto(warnings);
        }
        return warnings;
    }

    /** Dump all the warnings to stdout */
    public void printAllWarningsToSystemOut() {
        for(String warning : fWarnings) {
            System.out.println("\nWarning: " + warning);
        }
        // The trailing blank line is printed only when at least one warning was printed.
        if(fWarnings.size() > 0) {
            System.out.println("");
        }
    }

    /** Dump all the notes to stdout */
    public void printAllNotesToSystemOut() {
        for(String note : fNotes) {
            System.out.println("\nNote: " + note);
        }
        if(fNotes.size() > 0) {
            System.out.println("");
        }
    }

    /** Dump all the warnings and notes to stdout */
    public void printAllWarningsAndNotesToSystemOut() {
        printAllWarningsToSystemOut();
        printAllNotesToSystemOut();
    }

}
