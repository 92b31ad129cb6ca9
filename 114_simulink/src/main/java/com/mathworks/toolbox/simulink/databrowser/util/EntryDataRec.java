/*
 * Holds one Data Browser entry as a mutable record of public fields. The constructor stores each
 * argument in its matching field without checks, so a null name or mask is kept as given.
 */
package com.mathworks.toolbox.simulink.databrowser.util;

/**
 *  Class for holding Data Browser object entry information.
 */

public class EntryDataRec {
    public int     Id;
    public int     ParentId;

    public double  Handle;
    public String  Name;
    public String  Mask;
    public boolean Empty;

    public EntryDataRec(int id, int parentId, double handle, String name, String mask, boolean empty) {
        Id = id;
        ParentId = parentId;

        Handle = handle;
        Name = name;
        Mask = mask;
        Empty = empty;
    }
}
