package com.mathworks.mwswing.modality;

import java.util.Stack;

/**
 * The ownerless bottom level is never removed. Each modal participant owns one level above it, and
 * only the top level is enabled.
 */
class ModalStackImpl implements ModalStack {

    private Stack<ModalLevel> fLevelStack = new Stack<ModalLevel>();
    private ModalLevel fCurrentLevel = null;

    public ModalStackImpl() {
        // initialize a level stack with a single nil level
        addNewLevel(null);
    }

    public int modalLevels() {
        return fLevelStack.size();
    }

    public void push(ModalParticipant p, boolean isModal) {
        if (isModal) {
            // A modal participant opens a new top level; non-modal ones join the current top
            // level.
            assert(fCurrentLevel != null);
            addNewLevel(p);
        }
        else {
            fCurrentLevel.add(p);
        }
    }

    /**
     * Finds the lowest level containing p. If p owns that level, its remaining members drop into
     * the level below. Unknown participants are ignored.
     */
    public void pop(ModalParticipant p) {
        // find ModalLevel that contains the modal participant
        int n = fLevelStack.size();
        ModalLevel level = null;
        int i = 0;
        for (i=0; i<n; i++) {
            ModalLevel intermediateLevel = fLevelStack.elementAt(i);
            if (intermediateLevel.contains(p)) {
                level = intermediateLevel;
                break;
            }
        }
        if (level != null) {
            if (p == level.getOwner()) {
                // p owns this level, so the level is merged into the one below
                assert(i > 0);
                level.remove(p);
                removeLevel(i);
            }
            else {
                // not a modal participant -- just remove
                level.remove(p);
            }
        }
    }

    public ModalParticipant peek() {
        return fCurrentLevel.getOwner(); //might be "null" if the nil level is current
    }

    public boolean canKeepFocus(ModalParticipant p) {
        // the participant can keep focus iff it belongs to the set of the current modal level.
        return fCurrentLevel.contains(p);
    }

    public void modalize(ModalParticipant p) {
        // return immediately if the participant is already modal, else add a new level to the stack
        if (isCurrentlyModal(p)) {
            return;
        }
        // p leaves the level that held it and opens a new top level; a participant found in no
        // level is not made modal.
        ModalLevel lowerLevel = getParticipantLevel(p);
        if (lowerLevel != null) {
            lowerLevel.remove(p);
            addNewLevel(p);
        }
    }

    public void demodalize(ModalParticipant p) {
        // return immediately if p does not own a level
        boolean isModal = false;
        int i, n = fLevelStack.size();
        for (i=0; i<n; i++) {
            ModalLevel level = fLevelStack.elementAt(i);
            if (level.getOwner() == p) {
                isModal = true;
                break;
            }
        }
        if (!isModal) {
            return;
        }
        assert(i > 0);
        // Merging the owned level down keeps its non-modal members registered. If it was the top
        // level, the one below becomes current and is enabled again.
        removeLevel(i);     // i is the index of the level owned by p
    }

    //
    // Private helper methods
    //

    private void addNewLevel(ModalParticipant p) {
        // Disabling comes first, so that only the new level accepts input.
        if (fCurrentLevel != null) {
            // disable the current level
            fCurrentLevel.setEnabled(false);
        }
        // add a new level with p as the owner
        fCurrentLevel = new ModalLevel(p);
        fLevelStack.push(fCurrentLevel);
        fCurrentLevel.setEnabled(true);
    }

    private void removeLevel(int level) {
        assert(level > 0);
        // add all of level's contents to its parent level (one below), and remove it from the stack
        ModalLevel bottomLevel = fLevelStack.elementAt(level);
        ModalLevel lowerLevel = fLevelStack.elementAt(level-1);
        lowerLevel.addAll(bottomLevel);
        fLevelStack.remove(bottomLevel);
        // A level below the top can also be removed; the current level then stays, and the moved
        // members keep their disabled state.
        if (fCurrentLevel == bottomLevel) {
            fCurrentLevel = lowerLevel;
            fCurrentLevel.setEnabled(true);
        }
    }

    private boolean isCurrentlyModal(ModalParticipant p) {
        boolean result = false;
        for (ModalLevel level : fLevelStack) {
            if (p == level.getOwner()) {
                result = true;
                break;
            }
        }
        return result;
    }

    private ModalLevel getParticipantLevel(ModalParticipant p) {
        ModalLevel foundLevel = null;
        for (ModalLevel level : fLevelStack) {
            if (level.contains(p)) {
                foundLevel = level;
                break;
            }
        }
        return foundLevel;
    }

}
