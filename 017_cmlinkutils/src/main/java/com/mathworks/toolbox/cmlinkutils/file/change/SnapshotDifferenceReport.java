/*
 * Formats a snapshot difference as text with headings for added, deleted and modified sections, in
 * that order. Each section lists its paths sorted and indented. Empty sections are omitted, so a
 * difference with no changes produces an empty string; ChangeReportingDialog uses that to decide
 * whether to show anything.
 */
package com.mathworks.toolbox.cmlinkutils.file.change;

import com.mathworks.toolbox.shared.computils.file.resources.FileResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SnapshotDifferenceReport {
	
	public static String printReport(final SnapshotDifference difference) {
		// The deletion heading can be replaced through the two-argument overload; the other
		// headings are always looked up from FileResources.
		String defaultDeletedHeading = FileResources.getString("update.completion.infoDialog.deleted");
		return printReport(difference, defaultDeletedHeading);
	}

	/**
	 * Example: additions {"b", "a"} and nothing else produce the added heading, a newline, then "
	 * a" and "   b", each on its own line.
	 */
	public static String printReport(final SnapshotDifference difference, final String deletionHeading) {
		StringBuilder diffReport = new StringBuilder();
		if (!difference.getAdditions().isEmpty()) {
			diffReport.append(FileResources.getString("update.completion.infoDialog.added")).append("\n");
			print(difference.getAdditions(), diffReport);
		}

		if (!difference.getDeletions().isEmpty()) {
			diffReport.append(deletionHeading).append("\n");
			print(difference.getDeletions(), diffReport);
		}

		if (!difference.getModifications().isEmpty()) {
			diffReport.append(FileResources.getString("update.completion.infoDialog.modified")).append("\n");
			print(difference.getModifications(), diffReport);
		}
		return diffReport.toString();
	}

	private static void print(final Collection<String> additions, final StringBuilder diffReport) {
		List<String> paths = new ArrayList<String>(additions);
		// Sorting a copy leaves the caller's collection unchanged. The order is natural String
		// order, so uppercase letters sort before lowercase ones.
		Collections.sort(paths);
		String indent = "   ";
		if (additions.isEmpty()) {
			diffReport.append(indent).append(FileResources.getString("update.completion.infoDialog.none")).append("\n");
		}
		for (String string : paths) {
			diffReport.append(indent).append(string).append("\n");
		}
	}

}
