/*
 * Extends the JUNG picked state with bulk picking and with replacing the whole selection in one
 * call.
 */
package com.mathworks.toolbox.slproject.project.util.graph.util;

import edu.uci.ics.jung.visualization.picking.PickedState;

import java.util.Collection;

public interface PickedGroup<T> extends PickedState<T> {

    public void pick(final Collection<T> vertices, final boolean set);

    public void setPicked(final Collection<T> vertices);
}
