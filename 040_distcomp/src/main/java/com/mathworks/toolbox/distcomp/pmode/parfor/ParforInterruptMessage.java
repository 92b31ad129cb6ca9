/*
 * Asks the executor to cancel one loop ID and ignore earlier ones.
 */
package com.mathworks.toolbox.distcomp.pmode.parfor;

class ParforInterruptMessage extends AbstractParforMessage {
    
    ParforInterruptMessage(final long parforID) {
        super(parforID);
    }
}
