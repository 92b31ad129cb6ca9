/*
 * Serves as the base for snapshot differences between two Unique items. It works out ADDED,
 * DELETED or CHANGED from which side is null and passes that to the superclass. Subclasses read
 * the relevant side through getActiveEntry.
 */
package com.mathworks.toolbox.slproject.project.snapshot.label.changetypes;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.snapshot.file.changetypes.TypedProjectChange;

public abstract class UniqueChange<T extends Unique> extends TypedProjectChange {
    protected final T fBefore;
    protected final T fAfter;

    public UniqueChange(T before, T after) {
        super(inferChangeType(before, after));
        fBefore = before;
        fAfter = after;
    }

    private static ChangeType inferChangeType(Unique before, Unique after) {
        // A null before means ADDED, and this is checked first, so two null sides also count as
        // ADDED.
        if (before == null) {
            return ChangeType.ADDED;
        } else if (after == null) {
            return ChangeType.DELETED;
        }
        return ChangeType.CHANGED;
    }

    /**
     * Only a DELETED change uses the before side; ADDED and CHANGED both use the after side.
     */
    protected T getActiveEntry() {
        return ((getChangeType() == ChangeType.DELETED)) ? fBefore : fAfter;
    }

    /**
     * Uses the after UUID first, then the before UUID, then the literal string "null" when both
     * sides are null.
     */
    public String getChangeID() {
        return (fAfter != null) ? fAfter.getUUID() : ((fBefore != null) ? fBefore.getUUID() : "null");
    }
}
