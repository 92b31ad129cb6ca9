package com.mathworks.toolbox.distcomp.pmode;

/**
 * Thrown when a transfer is already in progress.
 */
class TransferInProgressException extends Exception {
}
