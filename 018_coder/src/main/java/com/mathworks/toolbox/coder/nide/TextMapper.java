package com.mathworks.toolbox.coder.nide;

import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.util.MulticastChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocumentEvent;

/**
 * {@link TextMapper} is a simple mechanism for mapping between an original snapshot of a
 * {@link Document}'s text and whatever the current text of that {@link Document} happens to be at
 * the time of the call.
 * <p>
 * This class is <i>not</i> instantiated with an original version of {@link #fSourceArtifact}'s
 * text. Therefore, for data integrity purposes, the owning {@link TextMapper} <i>must</i> be
 * instantiated c.a. time {@code t} and reset (c.f. {@link #reset()}), when the original version of
 * {@link #fSourceArtifact}'s text is loaded. Failure to do so will lead to indeterminate
 * consequences.
 *
 * {@link TextMapper} recomputes the mapping between original text and current text on demand, and
 * when a particular document offset cannot be mapped, it returns a value chosen by its
 * {@link UnmappablePositionPolicy} rather than {@code null}.
 *
 * @see com.mathworks.toolbox.coder.nide.TextMapper.UnmappablePositionPolicy
 */
final class TextMapper
{
    /**
     * Edits are appended in the order they are recorded, and each is stamped when created, so
     * timestamps never decrease along the list. The binary search in getFirstIndexPost and the
     * early stop in mapToOriginal both rely on that order.
     */
    private final List<Edit> fEdits = new ArrayList<Edit>(50);
    private final UnmappablePositionPolicy fPositionPolicy;
    private final MulticastChangeListener fChangeMulticaster;
    private final NideSourceArtifact fSourceArtifact;
    /**
     * Set by the pre-change observer so that the next document event is dropped instead of
     * recorded. The first event processed afterwards clears it.
     */
    private boolean fIgnoreCurrentEdit;

    enum UnmappablePositionPolicy {RETURN_ZERO, RETURN_NEGATIVE_ONE, RETURN_ARGUMENT}


    /**
     * Constructs an instance of this {@link TextMapper} class to use the behavioral policy
     * specified by {@code positionPolicy} for operational undefined behavior.
     *
     * @param sourceArtifact the underlying {@link NideSourceArtifact} subject to mapping behavior; must not be {@code null}
     * @param positionPolicy the operational undefined behavior policy to be exercised in the event
     * of an unmappable character offset request; may be {@code null}
     *
     * @throws NullPointerException when {@code sourceArtifact} is {@code null}
     * @see TextMapper.UnmappablePositionPolicy
     */
    TextMapper(final NideSourceArtifact sourceArtifact, @Nullable final UnmappablePositionPolicy positionPolicy)
    {
        fSourceArtifact = sourceArtifact;
        // A null policy falls back to RETURN_ZERO.
        fPositionPolicy = (positionPolicy != null)
            ? positionPolicy
            : UnmappablePositionPolicy.RETURN_ZERO;
        fChangeMulticaster = new MulticastChangeListener();

        // The observer runs while a change is underway and sets fIgnoreCurrentEdit. The document
        // listener reads that flag when the resulting event arrives, so both must be registered
        // for the add-back and identical-replacement handling to work.
        fSourceArtifact.addDocumentListener(createDocumentListener());
        fSourceArtifact.addDocumentChangingObserver(createPreChangeObserver());
    }

    /**
     * Constructs an instance of this {@link TextMapper} class to use the default
     * {@link TextMapper.UnmappablePositionPolicy}, {@link UnmappablePositionPolicy#RETURN_ZERO}.
     *
     * @param sourceArtifact the underlying {@link NideSourceArtifact} subject to mapping behavior; must not be {@code null}
     */
    TextMapper(final NideSourceArtifact sourceArtifact)
    {
        this(sourceArtifact, null);
    }

    /** One-stop shopping for creation of a {@link javax.swing.text.Document} listener that records
     * insertions and removals as edits. */
    private DocumentListener createDocumentListener()
    {
        return new DocumentListener()
        {
            /** {@inheritDoc} */
            public void insertUpdate(final DocumentEvent documentEvent)
            {
                processDocumentEvent(documentEvent, EditType.ADD);
            }

            /** {@inheritDoc} */
            public void removeUpdate(final DocumentEvent documentEvent)
            {
                processDocumentEvent(documentEvent, EditType.DELETE);
            }

            /** {@inheritDoc} */
            public void changedUpdate(final DocumentEvent documentEvent)
            {
                // No-op
            }
        };
    }

    /** One-stop shopping for creation of a {@link NideSourceArtifact#addDocumentChangingObserver(NideSourceArtifact.DocumentChangingObserver)}
     * observer to carry out state tracking during a Document insertion or removal. */
    private NideSourceArtifact.DocumentChangingObserver createPreChangeObserver()
    {
        final NideSourceArtifact.DocumentChangingObserver preChangeObserver = new NideSourceArtifact.DocumentChangingObserver()
        {
            /** Used to track the state of the {@link javax.swing.text.Document} immediately before
             * a removal of its whole text, so that re-inserting the same text can be ignored. */
            private String fPreText;

            /** {@inheritDoc} */
            public void documentInsertionUnderway(final int offset,
                                                  final String insertedText,
                                                  final Document document)
            {
                // Check for the "add back" condition - lie if applicable.
                if (offset == 0 &&
                    fPreText != null && insertedText.equals(fPreText) &&
                    !fEdits.isEmpty())
                {
                    // The whole text was just removed and the same text is now being inserted back
                    // at offset 0. The removal edit is dropped and the upcoming insertion ignored,
                    // so the pair leaves the history as it was. The non-empty check matters
                    // because the last element is removed.
                    treatPriorTwoEditsAsNoOpSet();
                }
                fPreText = null;

                // Change listeners hear of every insertion, removal and replacement from here,
                // including ones whose edit is then ignored or undone.
                fireChange();
            }

            /** {@inheritDoc} */
            public void documentRemovalUnderway(final int offset,
                                                final int length,
                                                final Document document)
            {
                try
                {
                    // Text is remembered only when the removal covers the whole document (offset
                    // 0, length equal to the document length). Any partial removal clears it, so
                    // only a full clear can be matched by a later add-back.
                    fPreText = offset == 0 && length == document.getLength()
                        ? document.getText(offset, length)
                        : null;
                }
                catch (final BadLocationException e)
                {
                    // Unreadable text counts as nothing remembered, so no add-back can match.
                    fPreText = null;
                }

                fireChange();
            }

            /** {@inheritDoc} */
            public void documentReplacementUnderway(final int offset,
                                                    final int length,
                                                    final String insertedText,
                                                    final Document document)
            {
                // A replacement ends any pending add-back match.
                fPreText = null;

                try
                {
                    // Replacing the whole document with identical text at offset 0 is not
                    // recorded; the next document event is skipped instead.
                    fIgnoreCurrentEdit = offset == 0 &&
                        length == document.getLength() &&
                        insertedText.equals(document.getText(0, document.getLength()));
                }
                catch (final BadLocationException e)
                {
                    // If the text cannot be read, the replacement is recorded as usual.
                    fIgnoreCurrentEdit = false;
                }

                fireChange();
            }
        };
        return preChangeObserver;
    }

    private void fireChange()
    {
        // The event source is the source artifact, not this mapper.
        fChangeMulticaster.stateChanged(new ChangeEvent(fSourceArtifact));
    }

    private void treatPriorTwoEditsAsNoOpSet()
    {
        // Callers must check that fEdits is non-empty themselves, since assertions only run when
        // enabled.
        assert fEdits.size() >= 1 && !fIgnoreCurrentEdit : "should only be called prior to a 'second' edit";
        // Drops the whole-text removal. With the flag set below, the following insertion event is
        // skipped too.
        fEdits.remove(fEdits.size() - 1);
        fIgnoreCurrentEdit = true;
    }

    private void processDocumentEvent(final DocumentEvent docEvent,
                                      final EditType editType)
    {
        // Exactly one event is skipped per flag, whatever its type.
        if (fIgnoreCurrentEdit)
        {
            fIgnoreCurrentEdit = false;
        }
        else
        {
            // An undo from the NetBeans editor document pops the most recent edit instead of
            // recording an inverse edit. With no history left, the undo is ignored.
            if (docEvent instanceof BaseDocumentEvent &&
                ((BaseDocumentEvent)docEvent).isInUndo())
            {
                if (!fEdits.isEmpty())
                {
                    fEdits.remove(fEdits.size() - 1);
                }
            }
            else
            {
                // The range is half-open [offset, offset + length): in the new text for ADD and in
                // the old text for DELETE. Inserting 3 characters at offset 10 records ADD [10,
                // 13).
                fEdits.add(new Edit(editType,
                                    docEvent.getOffset(),
                                    docEvent.getOffset() + docEvent.getLength()));
            }
        }
    }

    /**
     * Adds the specified {@code listener} to the queue of {@link ChangeListener}s to be notified
     * when a {@link #fSourceArtifact} edit transaction occurs.
     *
     * @param listener the {@link ChangeListener} to be added to the notify queue
     */
    void addChangeListener(final ChangeListener listener)
    {
        fChangeMulticaster.addChangeListener(listener);
    }

    /**
     * Removes the specified {@code listener} from the queue of {@link ChangeListener}s notified when
     * a {@link #fSourceArtifact} edit transaction occurs.
     *
     * @param listener the {@link ChangeListener} to be removed from the notify queue
     */
    void removeChangeListener(final ChangeListener listener)
    {
        fChangeMulticaster.removeChangeListener(listener);
    }

    /**
     * Clears the internal state this {@link TextMapper}, enabling the effective creation of a new
     * document snapshot and mapping regime. This method <i>must</i> be called each time the
     * underlying document is created or loaded and before any mapping methods are called.
     */
    void reset()
    {
        // Must run once the original text is loaded, before any mapping. It does not clear the
        // text remembered by the pre-change observer.
        fEdits.clear();
        fIgnoreCurrentEdit = false;
    }

    /**
     * Maps the specified document {@code position}, as seen at c.a. time {@code timestamp}, to the
     * analogous position in the session where {@link #fSourceArtifact} is currently loaded.
     * <p>
     * In the absence of operational undefined behavior, the invariant {@code position >= 0} holds.
     *
     * @param position {@code int} character offset in the underlying {@link #fSourceArtifact} that
     * is to be mapped
     * @param timestamp c.a. position-to-map viewpoint time, seen as the milliseconds elapsed from
     * January 1, 1970 00:00:00.000 GMT (c.f.  {@link Edit#getTimestamp()})
     *
     * @return the presumed current session character offset corresponding to {@code position}; the
     * value return is subject to {@link #fPositionPolicy} in the event the position is unmappable
     */
    int mapToCurrent(final int position, final long timestamp)
    {
        // Replays, oldest first, only the edits stamped strictly after timestamp. With ADD [5, 8)
        // then DELETE [0, 2), position 10 becomes 13, then 11. Position 1 becomes -1 in the
        // deletion, and replay stops there.
        int mappedPosition = position;

        final int index = getFirstIndexPost(timestamp);
        if (index >= 0)
        {
            for (int i = index; i < fEdits.size(); ++i)
            {
                mappedPosition = fEdits.get(i).mapToCurrent(mappedPosition);
                // A negative value means the position fell inside deleted text and cannot be
                // carried further.
                if (mappedPosition < 0)
                {
                    break;
                }
            }
        }
        else
        {
            mappedPosition = -1;
        }

        return validatePosition(position, mappedPosition);
    }

    /**
     * Equivalent to a call of {@code mapToCurrent(offset, 0L)}.
     *
     * @see TextMapper#mapToCurrent(int, long)
     */
    int mapToCurrent(final int offset)
    {
        // Timestamp 0 replays every recorded edit, mapping from the text as of the last reset.
        return mapToCurrent(offset, 0L);
    }

    /**
     * Maps the specified current-session document {@code position} at c.a. time {@code timestamp}
     * to the analogous position in {@link #fSourceArtifact}'s <i>original</i> document. Remember
     * that "original" here simply means the version of the document's text that is loaded first
     * into the editor for {@link #fSourceArtifact}.
     * <p>
     * In the absence of operational undefined behavior, the invariant {@code position >= 0} holds.
     *
     * @param position {@code int} character offset in the current version of {@link #fSourceArtifact}'s
     * document that is to be mapped
     * @param timestamp c.a. position-to-map viewpoint time, seen as the milliseconds elapsed from
     * January 1, 1970 00:00:00.000 GMT (c.f.  {@link Edit#getTimestamp()}); only edits made after
     * this time are rolled back
     *
     * @return the presumed <i>original</i> character offset corresponding to {@code position}; the
     * value return is subject to {@link #fPositionPolicy} in the event the position is unmappable
     */
    int mapToOriginal(final int position, final long timestamp)
    {
        int mappedPosition = position;

        if (!fEdits.isEmpty())
        {
            // Walks from the newest edit backwards, undoing each edit stamped after timestamp, and
            // stops at the first one that is not; this relies on the list's time order. With a
            // single ADD [5, 8), current 9 maps to 6, current 6 to -1 (inserted text), and current
            // 4 stays 4.
            final ListIterator<Edit> reverseIterator = fEdits.listIterator(fEdits.size());
            while (reverseIterator.hasPrevious())
            {
                final Edit nextRoundingAlgorithm = reverseIterator.previous();
                if (nextRoundingAlgorithm.getTimestamp() > timestamp)
                {
                    mappedPosition = nextRoundingAlgorithm.mapToOriginal(mappedPosition);
                    if (mappedPosition < 0)
                    {
                        break;
                    }
                }
                else
                {
                    break;
                }
            }
        }

        return validatePosition(position, mappedPosition);
    }

    /**
     * Equivalent to a call of {@code mapToOriginal(offset, 0L)}.
     *
     * @see #mapToOriginal(int, long)
     */
    int mapToOriginal(final int offset)
    {
        // Timestamp 0 rolls back every recorded edit, mapping to the text as of the last reset.
        return mapToOriginal(offset, 0L);
    }

    /**
     * Maps the specified document offset {@code interval}, as seen at c.a. time {@code timestamp},
     * to the analogous position interval in the session where {@link #fSourceArtifact} is currently
     * loaded.
     *
     * @param interval the character offset {@link Interval} in the underlying
     * {@link #fSourceArtifact} that is to be mapped
     * @param timestamp point in time during which the {@code interval} is presumed to have been
     * relevant, seen as the milliseconds elapsed from January 1, 1970 00:00:00.000 GMT (c.f.
     * {@link Edit#getTimestamp()})
     *
     * @return the presumed current session character offset interval corresponding to {@code
     * interval}, with the value subject to the {@link com.mathworks.toolbox.coder.nide.TextMapper#fPositionPolicy}
     * when the interval endpoints are unmappable
     */
    @Nullable
    Interval mapToCurrent(final Interval interval, final long timestamp)
    {
        // The endpoints are mapped independently. The result is null when the mapped start or
        // length is negative.
        return validateInterval(new Interval(mapToCurrent(interval.getStart(), timestamp),
                                             mapToCurrent(interval.getEnd(), timestamp)));
    }

    /**
     * Maps the specified {@code interval} in {@link #fSourceArtifact}'s <i>original</i> document to
     * the analogous position in the current-session document.
     *
     * @see #mapToCurrent(int, long)
     */
    @Nullable
    Interval mapToCurrent(final Interval interval)
    {
        return validateInterval(new Interval(mapToCurrent(interval.getStart()),
                                             mapToCurrent(interval.getEnd())));
    }

    /**
     * Maps the specified document offset {@code interval}, as seen at c.a. time {@code timestamp},
     * to the analogous {@link #fSourceArtifact} original document interval.
     *
     * @param interval the character offset {@link Interval} to seek a previous position mapping for
     * @param timestamp point in time during which the {@code interval} is presumed to have been
     * relevant, seen as the milliseconds elapsed from January 1, 1970 00:00:00.000 GMT (c.f.
     * {@link Edit#getTimestamp()})
     *
     * @return the presumed original character offset {@link Interval} corresponding to {@code
     * interval}, with the value subject to the {@link com.mathworks.toolbox.coder.nide.TextMapper#fPositionPolicy}
     * when the interval endpoints are unmappable
     */
    @Nullable
    Interval mapToOriginal(final Interval interval, final long timestamp)
    {
        return validateInterval(new Interval(mapToOriginal(interval.getStart(), timestamp),
                                             mapToOriginal(interval.getEnd(), timestamp)));
    }

    /**
     * Maps the specified {@code interval} in {@link #fSourceArtifact}'s current document to the
     * analogous interval in the <i>original</i> document.
     *
     * @see #mapToOriginal(int, long)
     */
    @Nullable
    Interval mapToOriginal(final Interval interval)
    {
        return validateInterval(new Interval(mapToOriginal(interval.getStart()),
                                             mapToOriginal(interval.getEnd())));
    }

    /**
     * Acquires the {@link #fEdits} index of the first edit carried out after {@code
     * timestamp} time.
     *
     * @param timestamp temporal endpoint, seen as the milliseconds elapsed from January 1, 1970
     * 00:00:00.000 GMT
     *
     * @return the {@link #fEdits} index of the first edit observed strictly after {@code
     * timestamp} point in time, or the number of edits if there is none
     */
    private int getFirstIndexPost(final long timestamp)
    {
        // Upper-bound binary search for the first index whose timestamp is strictly greater. With
        // timestamps [100, 200, 200, 300], timestamp 200 gives 3, 50 gives 0 and 300 gives 4. An
        // empty list gives 0, and the result is never negative.
        int result = 0;

        if (!fEdits.isEmpty())
        {
            int head = 0;
            int tail = fEdits.size() - 1;

            while (head <= tail)
            {
                final int pivot = head + ((tail - head) / 2);
                if (fEdits.get(pivot).getTimestamp() <= timestamp)
                {
                    head = pivot + 1;
                }
                else
                {
                    tail = pivot - 1;
                }
            }
            result = Math.min(Math.max(0, head),
                              fEdits.size());
        }

        return result;
    }

    /** @return {@code interval} if both the interval {@link Interval#getStart() start} and
     * {@link Interval#getLength() length} satisfy {@code x >= 0}, {@code null} otherwise */
    private Interval validateInterval(final Interval interval)
    {
        // This is why the interval mapping methods are @Nullable.
        return interval.getStart() >= 0 && interval.getLength() >= 0
            ? interval
            : null;
    }

    /**
     * Validates {@code positionToValidate} according to {@link #fPositionPolicy}.
     * <p>
     * If {@code positionToValidate} is {@code -1}, the position is unmappable and
     * {@link #fPositionPolicy} is applied.
     *
     * @param originalRequest char offset originally requested, to be used in the case where {@link
     * #fPositionPolicy} is set to {@link UnmappablePositionPolicy#RETURN_ARGUMENT}
     * @param positionToValidate offset that the system claims is the analogous char offset in the
     * alternative document; to be checked for correctness guarantees
     *
     * @return the validated position, subject to {@link #fPositionPolicy} if {@code
     * positionToValidate} is {@code -1}
     */
    private int validatePosition(final int originalRequest,
                                 final int positionToValidate)
    {
        int validPosition = positionToValidate;

        // Only exactly -1 marks an unmappable position; other values pass through untouched.
        if (validPosition == -1)
        {
            switch (fPositionPolicy)
            {
                case RETURN_ARGUMENT:
                    // The unmapped offset is returned as if no edit had occurred.
                    validPosition = originalRequest;
                    break;

                case RETURN_NEGATIVE_ONE:
                    validPosition = -1;
                    break;

                case RETURN_ZERO:
                    validPosition = 0;
                    break;

                default:
            }
        }

        return validPosition;
    }


    /**
     * A single recorded document insertion or deletion, together with the time it was recorded,
     * able to map character offsets across itself in either direction.
     *
     * @see TextMapper
     */
    private static class Edit
    {
        private final EditType fEditType;
        private final long fTimestamp;
        /**
         * [fStart, fEnd) is half-open, and fEnd - fStart is the edit's length.
         */
        private final int fStart;
        private final int fEnd;

        /** Instantiates an {@link Edit} object capable of performing edit mapping; note the {@link
         * #getTimestamp() timestamp} is affixed as soon as an {@link TextMapper.Edit Edit}
         * object is created. */
        Edit(final EditType editType, final int start, final int end)
        {
            fEditType = editType;
            fStart = start;
            fEnd = end;
            // Stamped with the wall-clock time at which the document event is recorded.
            fTimestamp = System.currentTimeMillis();
        }

        /** Computes the char offset before this edit which is mapped to {@code currentOffset}.
         *
         * @return the corresponding rolled-back character offset, or {@code -1}
         * if the subject position lies in inserted text
         */
        int mapToOriginal(final int currentOffset)
        {
            int mappedPosition = currentOffset;

            // Positions before fStart are untouched. Inside an insertion they are unmappable; at
            // or after its end they shift left by its length, and past a deletion they shift
            // right. ADD [5, 8) maps 9 to 6; DELETE [5, 8) maps 5 to 8.
            if (mappedPosition >= getStart())
            {
                if (mappedPosition < getEnd() && getEditType() == EditType.ADD)
                {
                    mappedPosition = -1;
                }
                else
                {
                    mappedPosition += (getEditType() == EditType.DELETE ? 1 : -1) *
                        (getEnd() - getStart());
                }
            }

            return mappedPosition;
        }

        /** Computes the char offset after this edit which is mapped to {@code historicalOffset}.
         *
         * @return the corresponding current character offset, or {@code -1} if
         * the subject position lies in deleted text
         */
        int mapToCurrent(final int historicalOffset)
        {
            int mappedPosition = historicalOffset;

            // An offset equal to fStart of an insertion moves right with it: ADD [5, 8) maps 5 to
            // 8. DELETE [5, 8) maps 6 to -1 and 9 to 6.
            if (mappedPosition >= getStart())
            {
                if (mappedPosition < getEnd() && getEditType() == EditType.DELETE)
                {
                    mappedPosition = -1;
                }
                else
                {
                    mappedPosition += (getEditType() == EditType.ADD ? 1 : -1) *
                        (getEnd() - getStart());
                }
            }

            return mappedPosition;
        }

        EditType getEditType()
        {
            return fEditType;
        }

        int getEnd()
        {
            return fEnd;
        }

        int getStart()
        {
            return fStart;
        }

        long getTimestamp()
        {
            return fTimestamp;
        }

        @Override
        public boolean equals(Object obj) {
            // The timestamp is ignored by equals and hashCode.
            boolean equal = this == obj;
            if (!equal && obj instanceof Edit) {
                Edit edit = (Edit)obj;
                equal = this.getEnd() == edit.getEnd() &&
                            this.getStart() == edit.getStart() &&
                            this.getEditType() == edit.getEditType();
            }
            return equal;
        }

        @Override
        public int hashCode() {
            return 31*(31*this.getEditType().hashCode() + this.getStart()) + this.getEnd();
        }
    }

    /**
     * Flag enum used to indicate whether a logged edit represents either a text addition or
     * deletion.
     */
    private enum EditType
    {
        /** Describes a document edit involving a character insertion. */
        ADD,

        /** Describes a document edit involving character removal. */
        DELETE
    }
}
