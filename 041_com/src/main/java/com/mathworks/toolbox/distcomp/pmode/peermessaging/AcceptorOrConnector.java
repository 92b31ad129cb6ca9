/*
 * Common close operation shared by peer acceptors and connectors.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

public interface AcceptorOrConnector {
    
    void close();

}
