/*
 * Base for Check objects that stand for final actions, so that final-action results can be
 * reported as check results. Equality and hash code depend only on getID(). As a result, every
 * instance with the same ID, including new ones, acts as one map key. getGenericRepresentation
 * supplies a fixed check: enhancement severity, not fixable, no compile needed, and applicable to
 * every file.
 */
package com.mathworks.toolbox.slproject.project.upgrade.finalAction;

import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.Severity;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public abstract class CheckRepresentationOfFinalActon implements Check {
    @Override
    public boolean equals(Object o) {
        // Matches any Check, not only this subclass, whose ID is equal; null or a non-Check gives
        // false through instanceof.
        return o instanceof Check && ((Check) o).getID().equals(getID());
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, so these objects work as HashMap keys, for example when
        // FinalActionToCheckConverter groups results by check.
        return getID().hashCode();
    }

    /**
     * Each call builds a new object, but all of them are equal by ID, so results grouped under
     * them merge into one entry.
     */
    public static CheckRepresentationOfFinalActon getGenericRepresentation() {
        return new CheckRepresentationOfFinalActon() {
            @Override
            public String getID() {
                return "upgrade.finalAction.checkRepresentation";
            }

            @Override
            public String getTaskID() {
                return "upgrade.finalAction.checkRepresentation";
            }

            @Override
            public String getTitle() {
                // Title and description use the same resource key, so both show the same text.
                return SlProjectResources.getUpgradeString("project.upgrade.finalAction.checkRepresentation");
            }

            @Override
            public String getDescription() {
                return SlProjectResources.getUpgradeString("project.upgrade.finalAction.checkRepresentation");
            }

            @Override
            public String getHelpHook() {
                return "";
            }

            @Override
            public String getFixName() {
                // Null fits isFixable returning false below; there is no fix to name.
                return null;
            }

            @Override
            public Severity getSeverity() {
                return Severity.ENHANCEMENT;
            }

            @Override
            public boolean isFixable() {
                return false;
            }

            @Override
            public boolean requiresCompile() {
                return false;
            }

            @Override
            public boolean isApplicable(File file) throws Exception {
                return true;
            }
        };
    }
}
