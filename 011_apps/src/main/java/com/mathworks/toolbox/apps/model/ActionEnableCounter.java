/*
 * Tracks which disablers are currently blocking an action and keeps a BlockableComponent blocked
 * while any of them remain registered.
 */
package com.mathworks.toolbox.apps.model;

import java.util.HashSet;
import java.util.Set;

public class ActionEnableCounter {

    private Set<ActionDisabler> fActionDisablers = new HashSet<ActionDisabler>();
    private BlockableComponent fComponent;


    public ActionEnableCounter(final BlockableComponent pComponent) {
        fComponent = pComponent;
    }

    public synchronized void blockAction(final ActionDisabler pActionDisabler,
                                         final boolean pEnableAction) {
        // A true flag adds a disabler not yet held and a false flag removes one that is held; a
        // repeated add or a removal of an absent disabler leaves the set unchanged.
        if (fActionDisablers.contains(pActionDisabler) || !pEnableAction) {
            if (fActionDisablers.contains(pActionDisabler) && !pEnableAction) {
                fActionDisablers.remove(pActionDisabler);
            }
        } else {
            fActionDisablers.add(pActionDisabler);
        }

        // Runs on every call: adding A then B blocks, removing A keeps the component blocked, and
        // removing B unblocks it.
        if (getNumberOfBlockers() > 0) {
            fComponent.block();
        } else {
            fComponent.unblock();
        }
    }

    private int getNumberOfBlockers() {
        return fActionDisablers.size();
    }
}
