/*
 * Holds one shared transfer constant; the private constructor blocks instantiation.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

public final class TransferConstants {

    public static final int sMAX_BLOCKS_IN_TRANSFER_WITHOUT_ACK = 10;

    // Prevent external instantiation.
    private TransferConstants() {
    }
}
