/*
 * Keeps the participants of one modal level through weak references, so a listed window can still
 * be garbage collected, plus an optional owner that is also added to its own set. The Collection
 * methods unwrap each reference and compare participants by identity. Iteration, toArray and
 * setEnabled skip references whose participant is gone. findReference also drops cleared
 * references it passes while searching, so contains and remove can shrink the set as a side
 * effect. ModalStackImpl merges levels with addAll and enables or disables a whole level with
 * setEnabled.
 */
package com.mathworks.mwswing.modality;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class ModalLevel implements Collection<ModalParticipant> {

    /**
     * Null when constructed without an owner, as for the stack's base level, or after clear.
     */
    private WeakReference<ModalParticipant> fModalOwner = null;
    /**
     * One reference per add call, so adding the same participant twice gives two entries; cleared
     * entries stay until findReference passes them.
     */
    private Vector<WeakReference<ModalParticipant>> fParticipants = new Vector<WeakReference<ModalParticipant>>();

    /**
     * A null owner gives an ownerless level with an empty set.
     */
    public ModalLevel(ModalParticipant modalOwner) {
        if (modalOwner != null) {
            fModalOwner = new WeakReference<ModalParticipant>(modalOwner);
            // don't forget to add the modal window to its own set.
            add(modalOwner);
        }
    }

    public ModalParticipant getOwner() {
        // null if there is no owner or the owner has been garbage collected
        return (fModalOwner == null) ? null : fModalOwner.get();
    }

    //
    // Collection<ModalParticipant> implementation
    //

    public boolean add(ModalParticipant p) {
        // Vector.add always returns true, so this reports a change even for a participant already
        // present.
        return fParticipants.add(new WeakReference<ModalParticipant>(p));
    }

    /**
     * When c is another ModalLevel, its iterator yields only live participants, so cleared
     * references are not copied and the other level's owner becomes a plain member here; an empty
     * c returns false.
     */
    public boolean addAll(Collection<? extends ModalParticipant> c) {
        boolean result = false;
        for (ModalParticipant p : c) {
            result |= fParticipants.add(new WeakReference<ModalParticipant>(p));
        }
        return result;
    }

    /**
     * The owner is dropped too, so getOwner returns null afterwards.
     */
    public void clear() {
        fModalOwner = null;
        fParticipants.clear();
    }

    /**
     * Matching is by identity through findReference, so the participant's equals is never
     * consulted.
     */
    public boolean contains(Object o) {
        if (o instanceof ModalParticipant) {
            return (findReference((ModalParticipant)o) != null);
        }
        else {
            // only ModalParticipant objects can be contained by this collection, as per Collection.contains JDoc
            return false;
        }
    }

    /**
     * Returns false at the first element that is not a live member; an empty c returns true.
     */
    public boolean containsAll(Collection<?> c) {
        for (Object o : c) {
            if (o instanceof ModalParticipant) {
                if (findReference((ModalParticipant)o) == null) {
                    return false;
                }
            }
            else {
                // only ModalParticipant objects can be contained by this collection, as per Collection.contains JDoc
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object o) {
        return (this == o);
    }

    /**
     * The hash is built from the reference objects themselves, so it changes whenever entries are
     * added, removed or pruned.
     */
    public int hashCode() {
        return fParticipants.hashCode();
    }

    /**
     * Cleared references still count, so this can be false while iteration yields nothing.
     */
    public boolean isEmpty() {
        return fParticipants.isEmpty();
    }

    /**
     * Returns an iterator over a snapshot of live participants; removing through it changes only
     * the copy.
     */
    public Iterator<ModalParticipant> iterator() {
        Vector<ModalParticipant> strongRefs = new Vector<ModalParticipant>();
        for (WeakReference<ModalParticipant> ref : fParticipants) {
            ModalParticipant p = ref.get();
            if (p != null) {
                strongRefs.add(p);
            }
        }
        return strongRefs.iterator();
    }

    public boolean remove(Object o) {
        if (o instanceof ModalParticipant) {
            // When o is absent findReference returns null, and removing null from a vector that
            // holds no nulls returns false.
            return fParticipants.remove(findReference((ModalParticipant)o));
        }
        else {
            // only ModalParticipant objects can be contained by this collection, as per Collection.contains JDoc
            return false;
        }
    }

    public boolean removeAll(Collection<?> c) {
        boolean result = false;
        for (Object o : c) {
            if (o instanceof ModalParticipant) {
                // Elements that are not participants are skipped; the result is true if any
                // element was found and removed.
                result |= fParticipants.remove(findReference((ModalParticipant)o));
            }
        }
        return result;
    }

    public boolean retainAll(Collection<?> c) {
        // Gathers the references of the listed participants; the Vector then keeps only those, so
        // cleared entries and unlisted members go. With members A, B and a cleared entry,
        // retainAll of [A] leaves A only and returns true.
        Vector<WeakReference<ModalParticipant>> refsToRetain = new Vector<WeakReference<ModalParticipant>>();
        for (Object o : c) {
            if (o instanceof ModalParticipant) {
                refsToRetain.add(findReference((ModalParticipant)o));
            }
        }
        return fParticipants.retainAll(refsToRetain);
    }

    public int size() {
        return fParticipants.size();
    }

    public Object[] toArray() {
        Vector<ModalParticipant> strongRefs = new Vector<ModalParticipant>();
        for (WeakReference<ModalParticipant> ref : fParticipants) {
            ModalParticipant p = ref.get();
            if (p != null) {
                strongRefs.add(p);
            }
        }
        return strongRefs.toArray();
    }

    public <T> T[] toArray(T[] a) {
        Vector<ModalParticipant> strongRefs = new Vector<ModalParticipant>();
        for (WeakReference<ModalParticipant> ref : fParticipants) {
            ModalParticipant p = ref.get();
            if (p != null) {
                strongRefs.add(p);
            }
        }
        // Follows Vector's rule: a is filled when large enough, otherwise a new array of a's
        // runtime type is returned.
        return strongRefs.toArray(a);
    }

    //
    // Other methods
    //

    public void setEnabled(boolean enabled) { // called from ModalStackImpl
        // loop through the set and make frames enabled or disabled depending on the current modal level
        for (WeakReference<ModalParticipant> ref : fParticipants) {
            // Cleared references are skipped.
            ModalParticipant p = ref.get();
            if (p != null) {
                p.setEnabled(enabled);
            }
        }
    }

    /**
     * Linear identity search; a null p never matches, because cleared entries are removed rather
     * than compared.
     */
    private WeakReference<ModalParticipant> findReference(ModalParticipant p) {
        for (Iterator<WeakReference<ModalParticipant>> iter = fParticipants.iterator(); iter.hasNext();) {
            WeakReference<ModalParticipant> ref = iter.next();
            if (ref.get() == null) {
                // Removing through the iterator keeps the loop valid; removing from the vector
                // directly would make the next call to next throw ConcurrentModificationException.
                iter.remove();
                continue;   // drop the cleared reference and check the next one
            }
            else {
                if (ref.get() == p) {
                    return ref;
                }
            }
        }
        return null;
    }

}
