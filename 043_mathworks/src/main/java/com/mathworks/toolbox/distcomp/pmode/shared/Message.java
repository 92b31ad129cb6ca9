package com.mathworks.toolbox.distcomp.pmode.shared;

/*
 * Marker interface identifying PMODE messages sent between MATLAB and workers.
 */
public interface Message extends PmodeSerializable {
}
