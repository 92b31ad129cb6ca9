package com.mathworks.mlservices;

import com.mathworks.mde.cmdhist.CmdHistory;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLCommandHistoryServices (not
 * in any part). Called members only. It hands each call on to the Command History,
 * com.mathworks.mde.cmdhist.CmdHistory: save writes history.m (the desktop calls it when it
 * closes), removeAll clears the history.
 */
public class MLCommandHistoryServices {
    public static void save() {
        CmdHistory.getInstance().save();
    }

    public static void removeAll() {
        CmdHistory.getInstance().removeAll();
    }
}
