package com.mathworks.mde.editor;

/**
 * What the editor's syntax text panes (single pane and split multi-view) have in common.
 */
interface EditorSTPInterface {

    void setDataTipsEnabled(boolean on);
}
