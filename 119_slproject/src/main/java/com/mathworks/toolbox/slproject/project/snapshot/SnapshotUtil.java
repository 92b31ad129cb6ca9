/*
 * Reformats a snapshot's stored date text through SystemServices for display. If Date.parse cannot
 * read the text, the stored text is returned unchanged.
 */
package com.mathworks.toolbox.slproject.project.snapshot;

import com.mathworks.services.SystemServices;

import java.sql.Date;

public class SnapshotUtil
{
    public static String getCorrectlyFormattedDate(ProjectSnapshot snapshot)
    {
        String originalDate = snapshot.getDate();

        try
        {
            long l = Date.parse(originalDate);
            Date date = new Date(l);

            return SystemServices.formatDateTime(date);
        }
        catch (IllegalArgumentException ex)
        {
            return originalDate;
        }
    }
}
