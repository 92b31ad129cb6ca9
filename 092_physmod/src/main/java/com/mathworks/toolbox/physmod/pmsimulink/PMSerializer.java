/*
 * Holds one static PMSerializerInterface; setSerializer keeps the first non-null one and ignores
 * later calls, and get returns null until one is set.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

public class PMSerializer {

    private static PMSerializerInterface sInterface = null;
    public static PMSerializerInterface get() { return sInterface; }

    public static void setSerializer(PMSerializerInterface si) {
        if (sInterface != null)
            return;

        sInterface = si;
    }
    
}
