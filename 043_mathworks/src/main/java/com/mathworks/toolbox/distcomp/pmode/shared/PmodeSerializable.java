package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.Serializable;

/*
 * Marker interface used to determine which objects can be passed through PMODE
 * transport channels, i.e. which objects can be serialized and then deserialized by a
 * remote worker.
 */
public interface PmodeSerializable extends Serializable {
}
