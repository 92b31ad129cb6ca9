/*
 * Package-private stack of modal levels; canKeepFocus reports whether a participant belongs to the
 * current top level.
 */
package com.mathworks.mwswing.modality;

interface ModalStack {

    int modalLevels();

    void push(ModalParticipant p, boolean isModal);

    void pop(ModalParticipant p);

    ModalParticipant peek();

    boolean canKeepFocus(ModalParticipant p);

    void modalize(ModalParticipant p);

    void demodalize(ModalParticipant p);
}
