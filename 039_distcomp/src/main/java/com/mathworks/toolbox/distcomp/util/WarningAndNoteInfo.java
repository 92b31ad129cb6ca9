/*
 * Collects warning and note messages in two separate ordered lists, merges them from another
 * instance, and hands them back as arrays or prints them to standard output, warnings first.
 * addWarning and addNote drop null and empty strings.
 */
package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;
import java.util.Vector;

public class WarningAndNoteInfo implements Serializable {

	private static final long serialVersionUID = -5420272870185808683L;
	Vector<String> fWarnings = new Vector<String>();
	Vector<String> fNotes = new Vector<String>();
	
	public WarningAndNoteInfo() {
	}
	
	/**
	 * Appends the other instance's entries after the existing ones; duplicates are kept, and a
	 * null argument throws NullPointerException.
	 */
	public void addAll(WarningAndNoteInfo warningAndNoteInfo) {
		fWarnings.addAll(warningAndNoteInfo.fWarnings);
		fNotes.addAll(warningAndNoteInfo.fNotes);
	}

	public void addWarning(String aWarning) {
		if (aWarning != null && aWarning.length() > 0) {
			fWarnings.add(aWarning);
		}
	}
	
	public void addNote(String aNote) {
		if (aNote != null && aNote.length() > 0) {
			fNotes.add(aNote);
		}
	}
	
	/**
	 * Returns null, not an empty array, when no warning was added, so callers must check for null;
	 * getAllNotes behaves the same way for notes.
	 */
	public String[] getAllWarnings() {
		if (fWarnings.size() == 0) {
			return null;
		} else {
			String[] toReturn = new String[fWarnings.size()];
			fWarnings.copyInto(toReturn);
			return toReturn;
		}
	}
	
	public String[] getAllNotes() {
		if (fNotes.size() == 0) {
			return null;
		} else {
			String[] toReturn = new String[fNotes.size()];
			fNotes.copyInto(toReturn);
			return toReturn;
		}
	}
	
	/**
	 * Each warning is preceded by a blank line, and one trailing blank line is printed only when
	 * at least one warning exists.
	 */
	public void printAllWarningsToSystemOut() {
		for(String warning : fWarnings) {
			System.out.println("\nWarning: "+warning);
		}
		if (fWarnings.size() > 0) {
			System.out.println(""); // Add Extra line
		}
	}
	
	public void printAllNotesToSystemOut() {
		for(String note : fNotes) {
			System.out.println("\nNote: "+note);
		}
		if (fNotes.size() > 0) {
			System.out.println(""); // Add Extra line
		}
	}
	
	public void printAllWarningsAndNotesToSystemOut() {
		printAllWarningsToSystemOut();
		printAllNotesToSystemOut();
	}	
}
