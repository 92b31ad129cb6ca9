/*
 * Holds one action's customization in one context: a flag for following the global bindings, and a
 * list of local bindings that starts out empty. hasNoCustomInfo is true only when both values
 * equal what the given default set reports, which means this entry changes nothing.
 */
package com.mathworks.mwswing.binding;

import java.util.Collections;
import java.util.List;

class CustomActionInfo {
    protected boolean fFollowsGlobal;
    protected List<KeyStrokeList> fLocalBindings;

    {
        fLocalBindings = Collections.emptyList();
    }

    List<KeyStrokeList> getLocalBindings() {
        return Collections.unmodifiableList(fLocalBindings);
    }

    boolean isFollowingGlobal() {
        return fFollowsGlobal;
    }

    boolean hasNoCustomInfo(final Context definingCtxt, final ActionDataID actionID, final KeyBindingSet defaultKBS) {
        return fLocalBindings.equals(defaultKBS.getNonGlobalKeyBindings(definingCtxt, actionID))
            && fFollowsGlobal == defaultKBS.followsGlobalContext(definingCtxt, actionID);
    }
}
