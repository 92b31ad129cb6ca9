/*
 * Builds two DirLookup tables, one for the project before a change and one for after it, and hands
 * out the right table for a given change type. createDirLookUpFactory fills each table from that
 * side's project file snapshot and file snapshots. The private constructor keeps that factory
 * method as the only way to build an instance.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectFileDifferences;
import com.mathworks.toolbox.slproject.project.snapshot.file.DirLookup;
import com.mathworks.toolbox.slproject.project.snapshot.file.changetypes.SnapshotEntryDirLookup;

public class DirLookUpFactory {

    private final DirLookup fDirLookupBefore;
    private final DirLookup fDirLookupAfter;

    private DirLookUpFactory(DirLookup dirLookupBefore, DirLookup dirLookupAfter) {
        fDirLookupBefore = dirLookupBefore;
        fDirLookupAfter = dirLookupAfter;
    }

    /**
     * DELETED gets the before lookup because a deleted path exists only in the earlier snapshot.
     * ADDED, CHANGED and any other type get the after lookup.
     */
    public DirLookup provideFor(ChangeType changeType) {
        return changeType == ChangeType.DELETED ? fDirLookupBefore : fDirLookupAfter;
    }

    public static DirLookUpFactory createDirLookUpFactory(ProjectDiff projectDiff) throws ProjectException {
        // populate returns the lookup, which lets the two sources chain. The project file snapshot
        // goes in first, then the snapshot's file entries. getProjectBefore can throw
        // ProjectException, which leaves the factory unbuilt.
        DirLookup dirLookupBefore = new SnapshotEntryDirLookup()
                .populate(ProjectFileDifferences.getProjectFileSnapshot(projectDiff.getProjectBefore()))
                .populate(projectDiff.getProjectSnapshotBefore().getFileSnapshots());
        DirLookup dirLookupAfter = new SnapshotEntryDirLookup()
                .populate(ProjectFileDifferences.getProjectFileSnapshot(projectDiff.getProjectAfter()))
                .populate(projectDiff.getProjectSnapshotAfter().getFileSnapshots());
        return new DirLookUpFactory(dirLookupBefore, dirLookupAfter);
    }
}
