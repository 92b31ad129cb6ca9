package com.mathworks.jmi.bean;

import com.mathworks.beans.editors.MWPropertyEditorSupport;

/** The editor of one element of an array of engine objects: expanded into its properties. */
public class UDDArrayIndexedEditor extends MWPropertyEditorSupport {

    public boolean canExpand() {
        return true;
    }
}
