package com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed message (BO_) with its signals in file order. Bit 31 of the id marks an extended id.
 */
public class ASTMessage {
    public long id;
    public int dlc;
    public String name;
    final List<ASTSIGNAL> signals = new ArrayList<ASTSIGNAL>();
}
