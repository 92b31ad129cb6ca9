/*
 * Keeps a mutable string in a StringBuffer and tells registered StringSequenceListener objects
 * about each change. insert and both append forms fire an INSERT event that is built after the
 * text is added, so the event's captured section is the new text. clear builds its REMOVE event
 * before deleting, so that section holds the text being removed. Each listener is registered at
 * most once.
 */
package com.mathworks.toolbox.coder.util;

import javax.swing.event.EventListenerList;

/**
 * A String-like data structure, which is a wrapper for the StringBuffer. In this wrapper, however,
 * listeners are notified of changes. Also there is facility to logically differentiate inserted
 * characters from removed ones for the benefit of the listeners.
 * 
 */
public class StringSequence {
    private final StringBuffer concurrentBuffer;
    private final EventListenerList listenerList;

    public StringSequence() {
        concurrentBuffer = new StringBuffer();
        listenerList = new EventListenerList();
    }

    @Override
    public String toString() {
        return concurrentBuffer.toString();
    }

    /**
     * Takes a start and a length rather than an end: for "hello", (1, 3) gives "ell". A range past
     * the current end makes StringBuffer.subSequence throw.
     */
    public CharSequence getSubSequence(final int beginOffset, final int length) {
        return concurrentBuffer.subSequence(beginOffset, beginOffset + length);
    }

    public void insert(final int offset, final CharSequence charSequence) {
        concurrentBuffer.insert(offset, charSequence);
        fireStringSequenceInserted(new StringSequenceEvent(this, offset, charSequence.length(),
            StringSequenceEvent.EnumEventType.INSERT));
    }

    public void append(final CharSequence charSequence) {
        concurrentBuffer.append(charSequence);
        // The event offset is the length after appending minus the appended length: appending "de"
        // to "abc" gives length 5, so offset 3 and length 2.
        fireStringSequenceInserted(new StringSequenceEvent(this, concurrentBuffer.length()
            - charSequence.length(), charSequence.length(), StringSequenceEvent.EnumEventType.INSERT));
    }

    public void append(final char[] charArray, final int arrayOffset, final int arrayLength) {
        concurrentBuffer.append(charArray, arrayOffset, arrayLength);
        // The offset is derived from arrayLength, the count of chars taken from the array, not
        // from the array's full size.
        fireStringSequenceInserted(new StringSequenceEvent(this, concurrentBuffer.length()
            - arrayLength, arrayLength, StringSequenceEvent.EnumEventType.INSERT));
    }

    public void clear() {
        // Built before the delete because the event copies the affected text in its constructor;
        // built afterwards, offset 0 with the old length would be out of range. An empty sequence
        // still fires a REMOVE event of length 0.
        final StringSequenceEvent stringSequenceEvent =
            new StringSequenceEvent(this, 0, concurrentBuffer.length(),
                StringSequenceEvent.EnumEventType.REMOVE);
        concurrentBuffer.delete(0, concurrentBuffer.length());
        fireStringSequenceRemoved(stringSequenceEvent);
    }

    public int length() {
        return concurrentBuffer.length();
    }

    public void addStringSequenceListener(final StringSequenceListener sequenceListener) {
        // Check if sequence listener exists or not.
        boolean listenerExists = false;
        final StringSequenceListener[] sequenceListeners =
            listenerList.getListeners(StringSequenceListener.class);

        // Compares by identity, so an equal but distinct listener is still added; setting the
        // index to the array length ends the loop at the first match.
        for (int listenerIndex = 0; listenerIndex < sequenceListeners.length; listenerIndex++) {
            listenerExists |= (sequenceListeners[listenerIndex] == sequenceListener);
            if (listenerExists) {
                // Listener already exists.
                listenerIndex = sequenceListeners.length;
            }
        }

        // Add the new string sequence listener.
        if (!listenerExists) {
            listenerList.add(StringSequenceListener.class, sequenceListener);
        }
    }

    public void removeStringSequenceListener(final StringSequenceListener sequenceListener) {
        listenerList.remove(StringSequenceListener.class, sequenceListener);
    }

    private void fireStringSequenceInserted(final StringSequenceEvent stringSequenceEvent) {
        // getListeners returns a new array, so listeners that add or remove themselves while being
        // notified do not disturb this loop.
        final StringSequenceListener[] stringSequenceListeners =
            listenerList.getListeners(StringSequenceListener.class);
        for (final StringSequenceListener sequenceListener : stringSequenceListeners) {
            sequenceListener.insertedSequence(stringSequenceEvent);
        }
    }

    private void fireStringSequenceRemoved(final StringSequenceEvent stringSequenceEvent) {
        final StringSequenceListener[] stringSequenceListeners =
            listenerList.getListeners(StringSequenceListener.class);
        for (final StringSequenceListener sequenceListener : stringSequenceListeners) {
            sequenceListener.removedSequence(stringSequenceEvent);
        }
    }
}
