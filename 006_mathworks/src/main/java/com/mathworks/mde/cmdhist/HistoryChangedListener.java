package com.mathworks.mde.cmdhist;

/**
 * Told by CmdHistory when its list of commands changes.
 */
interface HistoryChangedListener {

    /**
     * @param index index of the new command in the history
     * @param addToModel whether the view's model is to be told of the new node
     */
    void commandAdded(int index, boolean addToModel);

    void commandRemoved(int index);

    void allCommandsRemoved();
}
