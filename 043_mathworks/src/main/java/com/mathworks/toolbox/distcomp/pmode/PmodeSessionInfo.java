package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;

/**
 * Contains some useful information about the Pmode session.
 * Currently contains the number of labs in the pool, and this
 * lab's labindex in the pool.
 */
public class PmodeSessionInfo implements PmodeSerializable {
    /**
     * Both fields are public and mutable; the constructor stores the values without any range
     * check.
     */
    public int numlabs;
    public int labindex;

    public PmodeSessionInfo( int numlabs, int labindex ) {
        this.numlabs = numlabs;
        this.labindex = labindex;
    }
}
