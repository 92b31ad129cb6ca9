/*
 * Receives a loading notice and, separately, a new proposed-types model.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

public interface ProposedTypesListener {
    public void updateData (final ProposedTypesModel __data);
    public void notifyLoading ();
}
