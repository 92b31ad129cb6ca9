package com.mathworks.toolbox.coder.proj.logui;

import java.awt.Color;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.Element;
import javax.swing.text.Position;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Source of element ranges tagged for decoration.
 */
interface TagSource {
    /**
     * Class name that marks an element as a tagged section.
     */
    final String HTML_SECTION_CLASS = "tagbar-section";

    /**
     * Implementations of {@link TagSource} should use this method to examine {@link Element elements}
     * in the document and return in {@link TagMarkingResult aOutResult}:
     * <ul>
     *     <li><strong>Whether to visit the passed-in element subtree</strong> </li>
     *     <li><strong>Whether the passed in element is a match and what its id is</strong> </li>
     *     <li><strong>Set of class names associated with the passed in element</strong> </li>
     * </ul>
     * @param aElement Element to examine of type {@link Element}
     * @param aOutResult Non-null instance of type {@link TagMarkingResult} which will be returned
     * to the caller.
     * @return Outcome of examination as a {@link TagMarkingResult} typed instance.
     */
    TagMarkingResult examineElement(final @NotNull Element aElement,
                                                   final @NotNull TagMarkingResult aOutResult);

    /**
     * Holds information about a matching element:
     * <ul>
     *     <li>Start {@link Position} of element</li>
     *     <li>End {@link Position} of element</li>
     *     <li>A unique identifier of element</li>
     *     <li>A set of class names for the element.</li>
     * </ul>
     */
    final class TagMarker {
        /**
         * Positions follow document edits, so the offsets reported always match the current text.
         */
        private final Position fStart;
        private final Position fEnd;
        private final Object fElementId;
        private final Set<String> fElementClasses;

        public TagMarker(final @NotNull Position aStart, final @NotNull Position aEnd,
                         final @NotNull Object aElementId,
                         final @Nullable Set<String> aElementClasses) {
            fStart = aStart;
            fEnd = aEnd;
            fElementId = aElementId;
            // A null class set becomes an empty set. A non-null set is stored as given, so later
            // changes to it by the caller are visible here.
            fElementClasses = aElementClasses != null ? aElementClasses :
                Collections.<String>emptySet();
        }

        public int getStartOffset() {
            return fStart.getOffset();
        }
        public int getEndOffset() {
            return fEnd.getOffset();
        }
        public @NotNull Object getElementId() {
            return fElementId;
        }
        public @NotNull Set<String> getElementClasses() {
            return fElementClasses;
        }
    }

    /**
     * Mutable and reusable. Callers reset it before each examineElement call so that values from
     * the previous element do not remain.
     */
    final class TagMarkingResult {
        private final Set<String> fElementClasses;
        private boolean fVisitSubtree;
        private boolean fMatch;
        private Object fElementId;

        public TagMarkingResult() {
            fElementClasses = new HashSet<String>();
            reset();
        }

        /**
         * Defaults: visit the subtree, no match, no id, no classes.
         */
        public void reset() {
            setVisitSubtree(true);
            setMatch(false);
            setElementId(null);
            getElementClasses().clear();
        }
        public boolean isVisitSubtree() {
            return fVisitSubtree;
        }
        /**
         * Setters return this so calls can be chained; setElementId is the exception.
         */
        public @NotNull TagMarkingResult setVisitSubtree(final boolean aVisitSubtree) {
            fVisitSubtree = aVisitSubtree;
            return this;
        }
        public boolean isMatch() {
            return fMatch;
        }
        public @NotNull TagMarkingResult setMatch(final boolean aIsMatch) {
            fMatch = aIsMatch;
            return this;
        }
        public @NotNull Set<String> getElementClasses() {
            return fElementClasses;
        }
        public Object getElementId() {
            return fElementId;
        }
        public void setElementId(final Object aElementId) {
            fElementId = aElementId;
        }
    }

    /**
     * Describes a particular tag element class (e.g. a particular tag) for displaying this tag in
     * tag boxes and document highlights.
     */
    final class TagDescription {
        private final Color fColor;
        private final String fDescription;

        /**
         * The description may be null; the colour may not.
         */
        public TagDescription(final @NotNull Color aColor, final @Nullable String aDescription) {
            fColor = aColor;
            fDescription = aDescription;
        }

        public @NotNull Color getColor() {
            return fColor;
        }

        public @Nullable String getDescription() {
            return fDescription;
        }
    }
}
