/*
 * Collapses the auto-collapsing floaters held by a container's MWBorderLayout and tells each
 * collapsed floater's owner; does nothing unless the container is an AWT Container with that
 * layout.
 */
package com.mathworks.mwt.floater;

import com.mathworks.mwt.MWBorderLayout;

import java.awt.Container;
import java.util.Vector;

public class FloaterContainerSupport
{
    public static void hideFloaters(FloaterContainer fc, FloaterOwner owner) {
	if (!(fc instanceof Container)) {
	    return;
	}
	Container c = (Container)fc;
	if (!(c.getLayout() instanceof MWBorderLayout)) {
	    return;
	}
        MWBorderLayout layout = (MWBorderLayout)c.getLayout();
        Vector floaters = layout.getFloaters();
	for(int i=0; i < floaters.size(); i++) {
	    if (floaters.elementAt(i) instanceof Floater) {
		Floater f = (Floater)floaters.elementAt(i);
		// A null owner collapses every auto-collapsing floater; otherwise floaters belonging to
		// that owner stay open.
		if ((f.getAutoCollapse()) &&
		    ((owner == null) || (f.getFloaterOwner() != owner))) {
		    f.collapse();
		    if (f.getFloaterOwner() != null) {
			f.getFloaterOwner().floaterAutoCollapsed(f);
		    }
		}
	    }
	}
    }
}
