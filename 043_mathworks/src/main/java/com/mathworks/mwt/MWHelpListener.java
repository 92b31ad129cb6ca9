package com.mathworks.mwt;

import java.util.EventObject;

/** Asked for context-sensitive help on the component an event came from. */
public interface MWHelpListener {
    void doCSHelp(EventObject e);
}
