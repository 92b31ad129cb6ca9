/*
 * Records every insertion and deletion made to an editor's document since a file was first seen,
 * so that offsets can be translated between that first snapshot and the live text. setTextPane
 * attaches the listeners and turns monitoring on. setCurrent snapshots the pane's text and parse
 * tree the first time a file is made current. After that, each document event appends an Edit to
 * that file's context. mapToCurrent replays the recorded edits oldest first, and mapToOriginal
 * replays them newest first. Tags are keyed by the edit count, and invalidated files stop both
 * recording and mapping until a reset.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.toolbox.coder.app.ide.EditorLoadContext;
import com.mathworks.toolbox.coder.app.ide.EditorView;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.screener.MTreeUtils;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MTree;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseDocumentEvent;

/**
 * {@code StaleTextMapper} is responsible for monitoring a {@link SyntaxTextPane}
 * for changes, so that it can maintain a mapping between the current text and
 * the text as it was when a file was first seen; e.g.,
 *
 * <ul>
 *   <li>Identify whether the current document is "valid". (For the exact
 *   definition of validity, see {@link #isValid(EditorLoadContext)}.)</li>
 *
 *   <li>Map between positions in the original text and the current text,
 *   even if edits have been made in between those two states.</li>
 *
 *   <li>Tag the state of a file's text with particular content, so that
 *   clients can tell whether the text has changed since it was tagged.</li>
 * </ul>
 */
public final class StaleTextMapper {

    /**
     * The {@code UnmappablePositionPolicy} allows an end-user to decide how
     * the process of mapping a position should handle a case when the position
     * cannot be mapped (as a result of it lying within a deleted or inserted
     * range of text).
     */
    public enum UnmappablePositionPolicy {
        /**
         * Identify the ambiguity by returning {@code 0} - the start of a code
         * document.
         */
        RETURN_ZERO,
        /**
         * Identify the ambiguity by returning {@code -1}.
         */
        RETURN_NEGATIVE_ONE,
        /**
         * Identify the ambiguity by returning the original argument.
         */
        RETURN_ARGUMENT
    }

    /**
     * ADD is recorded from insertUpdate and DELETE from removeUpdate; the type decides which
     * direction of mapping shifts offsets up or down.
     */
    private static enum EditType {
        ADD,
        DELETE
    }

    /*
     * Holds the original parse tree and text of a file, the edits made to it
     * since, and the tags keyed by the number of edits at the time of tagging.
     */
    private static class MappableContext {
        /**
         * Kept in arrival order, since each edit's offsets are relative to the text as it stood
         * just before that edit.
         */
        private final List<Edit> fEdits;
        private final MTree fOriginalParseTree;
        /**
         * A private copy of the text as first seen; parse-tree positions are resolved against it,
         * so node offsets are always in original coordinates.
         */
        private final BaseDocument fOriginalCode;
        private final Map<Integer, Set<String>> fTags;
        private final EditorLoadContext fLoadContext;

        MappableContext(final MTree originalParseTree,
                        final BaseDocument originalCode,
                        final EditorLoadContext loadContext) {
            fOriginalParseTree = originalParseTree;
            fOriginalCode = originalCode;
            fLoadContext = loadContext;
            fEdits = new ArrayList<>(50);
            // Orders keys from the highest edit count to the lowest; lookups elsewhere use exact
            // keys, so only iteration order is affected.
            fTags = new TreeMap<>(new Comparator<Integer>() {
                @Override
                public int compare(final Integer integer1, final Integer integer2) {
                    return integer2.compareTo(integer1);
                }
            });
        }

        Map<Integer, Set<String>> getTags() {
            return fTags;
        }

        MTree getOriginalParseTree() {
            return fOriginalParseTree;
        }

        BaseDocument getOriginalCode() {
            return fOriginalCode;
        }

        List<Edit> getEdits() {
            return fEdits;
        }

        EditorLoadContext getLoadContext() {
            return fLoadContext;
        }
    }

   /*
    * The Edit class records the type of edit (deletion or addition), the start
    * position of the edit, and the end position of the edit. The range is
    * closed on the left and open on the right.
    */
    private static class Edit {

        private final EditType fEditType;
        private final int fStart;
        private final int fEnd;

        Edit(final EditType editType, final int start, final int end) {
            fEditType = editType;
            fStart = start;
            fEnd = end;
        }

        /**
         * Undoes this edit for an offset in the text after it. For ADD 5..8, offset 10 becomes 7,
         * 6 becomes -1 because it lies inside inserted text, and 4 is unchanged. For DELETE 5..8,
         * offset 5 becomes 8, because everything from the start onward moves right by the removed
         * length.
         */
        int mapToOriginal(final int absoluteOffset) {
            int position = absoluteOffset;
            if (position >= getStart()) {
                if (position < getEnd() && getEditType() == EditType.ADD) {
                    position = -1;
                } else {
                    position += getEditType() == EditType.DELETE ? 1 * (getEnd() - getStart()) : -1 * (getEnd() - getStart());
                }
            }
            return position;
        }

        /**
         * Applies this edit to an offset in the text before it. For DELETE 5..8, offset 6 becomes
         * -1 because its text is gone, and 10 becomes 7. For ADD 5..8, offset 5 becomes 8, so text
         * at the insertion point moves past the inserted text.
         */
        int mapToCurrent(final int absoluteOffset) {
            int position = absoluteOffset;
            if (position >= getStart()) {
                if (position < getEnd() && getEditType() == EditType.DELETE) {
                    position = -1;
                } else {
                    position += getEditType() == EditType.ADD ? 1 * (getEnd() - getStart()) : -1 * (getEnd() - getStart());
                }
            }
            return position;
        }

        private EditType getEditType() {
            return fEditType;
        }

        private int getEnd() {
            return fEnd;
        }

        private int getStart() {
            return fStart;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Edit)) return false;

            final Edit edit = (Edit) o;

            return getEnd() == edit.getEnd() && getStart() == edit.getStart() && getEditType() == edit.getEditType();

        }

        /**
         * Combines the same three fields that equals compares, so equal edits hash alike.
         */
        @Override
        public int hashCode() {
            int result = getEditType().hashCode();
            result = 31 * result + getStart();
            result = 31 * result + getEnd();
            return result;
        }
    }

    /**
     * A single shared instance, so that setTextPane and the document property listener can detach
     * exactly what was attached.
     */
    private final DocumentListener fDocumentListener;
    private final PropertyChangeListener fWidgetListener;
    private final UnmappablePositionPolicy fPositionPolicy;
    /**
     * One context per file, created lazily by setCurrent and discarded by reset.
     */
    private final Map<File, MappableContext> fContexts;
    /**
     * Files listed here make isValid false, which both stops recording edits and makes mapping
     * return -1.
     */
    private final Set<File> fInvalids;
    private final EditorView fEditor;

    /**
     * Null when no file is loaded or when the snapshot failed; most queries then return -1 or
     * null.
     */
    private MappableContext fCurrentContext;
    private SyntaxTextPane fTextPane;
    /**
     * False until setTextPane runs; while false, document events are ignored.
     */
    private boolean fMonitoring;

    public StaleTextMapper(final EditorView editor) {
        // A null policy falls back to RETURN_ZERO.
        this(editor, null);
    }

    public StaleTextMapper(final EditorView editor,
                           final @Nullable UnmappablePositionPolicy positionPolicy) {
        fEditor = editor;
        fContexts = new HashMap<>();
        fInvalids = new HashSet<>();
        fDocumentListener = createDocumentListener();
        fWidgetListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Runs only on a replacement, not on the first assignment of a document. It moves
                // the listener to the new document and then re-snapshots the current file, because
                // recorded edits no longer describe the new text.
                if (event.getPropertyName().equals("document") && event.getOldValue() != null) {
                    ((Document) event.getOldValue()).removeDocumentListener(fDocumentListener);
                    ((Document) event.getNewValue()).addDocumentListener(fDocumentListener);
                    reset(false);
                }
            }
        };

        fPositionPolicy = positionPolicy != null ? positionPolicy : UnmappablePositionPolicy.RETURN_ZERO;
        // No context exists yet, so this just clears both collections and leaves no current file.
        resetAll();
    }

    private DocumentListener createDocumentListener() {
        return new DocumentListener() {

            @Override
            public void insertUpdate(final DocumentEvent documentEvent) {
                processDocumentEvent(documentEvent, EditType.ADD);
            }

            @Override
            public void removeUpdate(final DocumentEvent documentEvent) {
                processDocumentEvent(documentEvent, EditType.DELETE);
            }

            @Override
            public void changedUpdate(final DocumentEvent documentEvent) {}

            private void processDocumentEvent(final DocumentEvent documentEvent, final EditType editType) {
                // Edits are recorded only while monitoring, with the editor loaded, a current
                // context present and the file not invalidated; changes made while any guard fails
                // are not tracked.
                if (fMonitoring && fEditor.isLoaded() && fCurrentContext != null && isValid()) {
                    final List<Edit> edits = fCurrentContext.getEdits();
                    // The event is cast to the NetBeans event type, so the document must be a
                    // NetBeans document. An undo pops the last edit instead of recording an
                    // inverse, so the edit count drops back and tags marked at that count match
                    // again.
                    if (!((BaseDocumentEvent) documentEvent).isInUndo()) {
                        // The offset plus the length gives the exclusive end of the changed range.
                        edits.add(new Edit(
                            editType,
                            documentEvent.getOffset(),
                            documentEvent.getOffset() + documentEvent.getLength()));
                    } else {
                        // An undo reverts the most recently recorded edit
                        if (!edits.isEmpty()) {
                            edits.remove(edits.size() - 1);
                        }
                    }
                }
            }
        };
    }

    public boolean isValid() {
        // With no current file there is nothing to contradict, so this reports valid.
        return fCurrentContext == null || isValid(fCurrentContext.getLoadContext());
    }

    public boolean isValid(final EditorLoadContext loadContext) {
        // A load context without a file is never valid.
        return loadContext.hasFile() && !fInvalids.contains(loadContext.getFile());
    }

    public void mark(final File file, final String marker) {
        if (fContexts.containsKey(file)) {
            final MappableContext context = fContexts.get(file);
            // Tags are stored under the current edit count. After 3 edits, mark "built" files it
            // under key 3; one more edit makes getTags empty, and an undo back to 3 returns
            // "built" again. Files without a context are ignored.
            Set<String> tags = context.getTags().get(context.getEdits().size());
            if (tags == null) {
                tags = new HashSet<>();
                context.getTags().put(context.getEdits().size(), tags);
            }
            tags.add(marker);
        }
    }

    /*
     * Returns the tags marked while the file had its current number of edits.
     */
    @NotNull
    public Set<String> getTags(final File file) {
        // Returns a fresh set, which is empty for an unknown file or for a count with no tags.
        final Set<String> tags = new HashSet<>();
        if (fContexts.containsKey(file)) {
            final MappableContext context = fContexts.get(file);
            if (context.getTags().containsKey(context.getEdits().size())) {
                tags.addAll(context.getTags().get(context.getEdits().size()));
            }
        }
        return tags;
    }

    /**
     * Reuses an existing context. Otherwise it copies the text of the editor's pane, not
     * fTextPane, into a new document and parses it, so the first call for a file fixes its
     * original text.
     */
    public void setCurrent(final EditorLoadContext loadContext) {
        if (loadContext == null || !loadContext.hasFile()) {
            fCurrentContext = null;
        } else {
            if (fContexts.containsKey(loadContext.getFile())) {
                fCurrentContext = fContexts.get(loadContext.getFile());
            } else {
                final BaseDocument document = new BaseDocument(
                    MLanguage.INSTANCE.createDefaultKit().getClass(), false);
                final String text = fEditor.getTextPane().getText();
                try {
                    document.insertString(0, text, null);
                    final MTree parseTree = MTree.parse(text, true);
                    fCurrentContext = new MappableContext(parseTree, document, loadContext);
                    fContexts.put(loadContext.getFile(), fCurrentContext);
                } catch (final BadLocationException e) {
                    // A failed insert leaves no current context and stores nothing for the file.
                    fCurrentContext = null;
                }
            }
        }
    }

    public void invalidate(final File file) {
        // Recorded edits are kept; only reset removes the file from this set.
        fInvalids.add(file);
    }

    public void resetCurrent() {
        reset(false);
    }

    public void resetAll() {
        reset(true);
    }

    /**
     * With all set, every file is dropped; otherwise only the current file is dropped. Re-entering
     * the same load context then snapshots the live text as the new original, with no edits.
     */
    private void reset(final boolean all) {
        if (all) {
            fInvalids.clear();
            fContexts.clear();
        } else {
            if (fCurrentContext != null) {
                fInvalids.remove(fCurrentContext.getLoadContext().getFile());
                fContexts.remove(fCurrentContext.getLoadContext().getFile());
            }
        }
        setCurrent(fCurrentContext != null ? fCurrentContext.getLoadContext() : null);
    }

    public void setMonitoring(final boolean monitoring) {
        fMonitoring = monitoring;
    }

    /**
     * sourcePosition is an offset in the original text; a current offset must go through
     * mapToOriginal first.
     */
    public MTree.Node getNodeAtPosition(final int sourcePosition) {
        return fCurrentContext != null ?
            MTreeUtils.getNodeAtPosition(fCurrentContext.getOriginalParseTree(),
                                         sourcePosition,
                                         fCurrentContext.getOriginalCode(),
                                         false) :
            null;
    }

    /**
     * Returns -1 when there is no current file.
     */
    public int getMinimumPosition(final MTree.Node node) {
        return fCurrentContext != null ?
            MTreeUtils.getMinimumPosition(node, fCurrentContext.getOriginalCode()):
            -1;
    }

    public int getMaximumPosition(final MTree.Node node) {
        return fCurrentContext != null ?
            MTreeUtils.getMaximumPosition(node, fCurrentContext.getOriginalCode()) :
            -1;
    }

    /**
     * Example: edits ADD 0..2 and then DELETE 10..12. Original offset 20 becomes 22 and then 20.
     * Original offset 9 becomes 11, which falls inside the deletion, so the loop stops at -1 and
     * the policy decides the result. With no context or an invalid file, this returns -1 whatever
     * the policy.
     */
    public int mapToCurrent(final int absoluteOffset) {
        if (fCurrentContext == null || !isValid()) {
            return -1;
        } else {
            int adjustedOffset = absoluteOffset;
            for (final Edit edit : fCurrentContext.getEdits()) {
                adjustedOffset = edit.mapToCurrent(adjustedOffset);
                if (adjustedOffset < 0) {
                    break;
                }
            }
            return validatePosition(absoluteOffset, adjustedOffset);
        }
    }

    public int mapToOriginal(final int absoluteOffset) {
        if (fCurrentContext == null || !isValid()) {
            return -1;
        } else {
            int adjustedOffset = absoluteOffset;
            // Runs newest first, since each edit can only be undone from the text that immediately
            // followed it.
            for (int i = fCurrentContext.getEdits().size() - 1; i >= 0; i--) {
                adjustedOffset = fCurrentContext.getEdits().get(i).mapToOriginal(adjustedOffset);
                if (adjustedOffset < 0) {
                    break;
                }
            }
            return validatePosition(absoluteOffset, adjustedOffset);
        }
    }

    public Interval mapToCurrent(final Interval interval) {
        // Each endpoint is mapped on its own, so an endpoint inside changed text takes the policy
        // value, which may give an interval whose start is not before its end.
        return new Interval(mapToCurrent(interval.getStart()), mapToCurrent(interval.getEnd()));
    }

    public Interval mapToOriginal(final Interval interval) {
        return new Interval(mapToOriginal(interval.getStart()), mapToOriginal(interval.getEnd()));
    }

    /**
     * Only -1 means unmappable; Edit mapping yields either -1 or a non-negative offset, and the
     * RETURN_NEGATIVE_ONE case leaves the value as it is.
     */
    private int validatePosition(final int originalPosition, final int oldPosition) {
        int adjustedCandidate = oldPosition;
        if (adjustedCandidate == -1) {
            switch (fPositionPolicy) {
                case RETURN_ARGUMENT: adjustedCandidate = originalPosition; break;
                case RETURN_NEGATIVE_ONE: adjustedCandidate = -1; break;
                case RETURN_ZERO: adjustedCandidate = 0; break;
            }
        }
        return adjustedCandidate;
    }

    /**
     * The new pane must not be null, since it is dereferenced right away. Listeners are moved from
     * the old pane and its document.
     */
    public void setTextPane(final SyntaxTextPane pane) {
        if (fTextPane != null) {
            fTextPane.removePropertyChangeListener("document", fWidgetListener);
            fTextPane.getDocument().removeDocumentListener(fDocumentListener);
        }
        fTextPane = pane;
        fTextPane.addPropertyChangeListener("document", fWidgetListener);
        fTextPane.getDocument().addDocumentListener(fDocumentListener);
        // Offsets recorded against the old pane mean nothing for the new one, so every context is
        // discarded before monitoring starts.
        resetAll();
        setMonitoring(true);
    }
}
