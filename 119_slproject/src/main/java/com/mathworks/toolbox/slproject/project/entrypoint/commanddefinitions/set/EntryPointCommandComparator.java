/*
 * Orders commands with MATLAB-code definitions first, then by file name via case-sensitive
 * String.compareTo, so Setup.m comes before alpha.m.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;

import java.util.Comparator;

public class EntryPointCommandComparator implements Comparator<EntryPointCommand> {

    @Override
    public int compare(EntryPointCommand o1, EntryPointCommand o2) {
        // o2 is passed first so that true sorts before false.
        int i = Boolean.compare(isMatlabCodeDefinition(o2.getDefinition()), isMatlabCodeDefinition(o1.getDefinition()));
        if (i == 0) {
            // Only names are compared, so same-named files in different folders tie.
            return o1.getEntryPoint().getFile().getName().compareTo(o2.getEntryPoint().getFile().getName());
        }
        return i;
    }

    public static boolean isMatlabCodeDefinition(EntryPointCommandDefinition def) {
        return def.isMatlabCodeDefinition();
    }
}
