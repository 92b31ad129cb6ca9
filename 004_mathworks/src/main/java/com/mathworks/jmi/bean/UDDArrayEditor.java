package com.mathworks.jmi.bean;

import com.mathworks.beans.editors.MWPropertyEditorSupport;

/**
 * The editor of a property whose value is an array of engine objects: shown as the number of
 * objects, and expanded into one indexed child per object.
 */
public class UDDArrayEditor extends MWPropertyEditorSupport {

    public String getAsText() {
        Object value = getValue();
        int n = value instanceof Object[] ? ((Object[]) value).length : 0;
        return "[" + n + " objects]";
    }

    public boolean canExpand() {
        return true;
    }
}
