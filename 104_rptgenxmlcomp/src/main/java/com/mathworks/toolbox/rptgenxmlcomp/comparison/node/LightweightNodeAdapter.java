/*
 * Listener with empty callbacks, so subclasses override only the events they need.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import java.util.List;
import java.util.Map;

public class LightweightNodeAdapter implements LightweightNodeListener {

    public void nodeModified() { }

    public void partnerChanged() { }

    public void childrenRemoved(final Map<Integer, LightweightNode> children) { }

    public void childrenAdded(final List<LightweightNode> children) { }
}
