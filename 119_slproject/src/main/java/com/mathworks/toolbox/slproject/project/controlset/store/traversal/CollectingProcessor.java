/*
 * Processor that is itself a list and appends each loaded project it is handed, so the list holds
 * them in the order the traverser delivers them. The traversal order is chosen at construction.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.traversal;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;

import java.util.ArrayList;

public class CollectingProcessor extends ArrayList<LoadedProject> implements Processor {

    private final Order fIsDepthFirst;

    public CollectingProcessor(Order dfFlag) {
        fIsDepthFirst = dfFlag;
    }

    @Override
    public void process(LoadedProject lp) throws ProjectException {
        add(lp);
    }

    @Override
    public boolean isDepthFirst() { return fIsDepthFirst.equals(Order.DEPTH_FIRST); }
}
