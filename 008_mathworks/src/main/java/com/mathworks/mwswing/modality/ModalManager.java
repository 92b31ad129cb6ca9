/*
 * Registers windows for modality handling, switches their modal state, and answers whether a
 * window may keep focus or input.
 */
package com.mathworks.mwswing.modality;

public interface ModalManager {

    void updateFocus(ModalParticipant participant);

    void addParticipant(ModalParticipant participant, boolean isModal);

    void removeParticipant(ModalParticipant participant);

    void setParticipantModal(ModalParticipant participant, boolean isModal);

    boolean isAcceptingInput(ModalParticipant participant);

    /**
    Makes all active modal participants non-modal.
    */

    void demodalizeAll();

}
