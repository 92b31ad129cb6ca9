package com.mathworks.mwswing.modality;

/**
 * Implemented by components registered with the modal manager.
 */
public interface ModalParticipant {

    /**
     * The participant's own flag; the manager tracks modality in its own stack.
     */
    boolean isModal();

    /**
     * Sets whether this participant is modal.
     */
    void setModal(boolean isModal);

    /**
     * Enables or disables input to this participant.
     */
    void setEnabled(boolean b);

}
