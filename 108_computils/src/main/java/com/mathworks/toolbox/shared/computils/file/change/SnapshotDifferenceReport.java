/*
 * Turns a SnapshotDifference into plain text with one section per non-empty category, in the order
 * added, deleted, modified. Each section is a heading from FileResources followed by its paths. An
 * empty difference yields an empty string, which ChangeReportingDialog treats as nothing to show.
 */
package com.mathworks.toolbox.shared.computils.file.change;

import com.mathworks.toolbox.shared.computils.file.resources.FileResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A simple utility for formatting a {@link SnapshotDifference} into a printable format.
 *
 */
public class SnapshotDifferenceReport {

    /**
     * Uses the provided SnapshotDifference instance to pretty print the report.
     */
    public static String printReport(SnapshotDifference snapshotDifference) {
        StringBuilder message = new StringBuilder();
        if (!snapshotDifference.getAdditions().isEmpty()) {
            message.append(FileResources.getString("update.completion.infoDialog.added")).append("\n");
            print(snapshotDifference.getAdditions(), message);
        }

        if (!snapshotDifference.getDeletions().isEmpty()) {
            message.append(FileResources.getString("update.completion.infoDialog.deleted")).append("\n");
            print(snapshotDifference.getDeletions(), message);
        }

        if (!snapshotDifference.getModifications().isEmpty()) {
            message.append(FileResources.getString("update.completion.infoDialog.modified")).append("\n");
            print(snapshotDifference.getModifications(), message);
        }
        return message.toString();
    }

    private static void print(Collection<String> changeList, StringBuilder buffer) {
        // Sorting a copy leaves the caller's collection untouched and lists paths in natural
        // String order.
        final List<String> sortedList = new ArrayList<String>(changeList);
        Collections.sort(sortedList);

        final String indentation = "   ";
        if (changeList.isEmpty()) {
            buffer.append(indentation).append(FileResources.getString("update.completion.infoDialog.none")).append("\n");
        }

        // Each path goes on its own line after three spaces, and a blank line closes the section;
        // additions {b, a} print as the heading, then a, then b, then an empty line.
        for (String entry : sortedList) {
            buffer.append(indentation).append(entry).append("\n");
        }
        buffer.append("\n");
    }
}
