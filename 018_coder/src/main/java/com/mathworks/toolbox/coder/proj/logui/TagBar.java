package com.mathworks.toolbox.coder.proj.logui;

import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.proj.logui.TagSource.TagDescription;
import com.mathworks.toolbox.coder.proj.logui.TagSource.TagMarker;
import com.mathworks.toolbox.coder.proj.logui.TagSource.TagMarkingResult;
import com.mathworks.toolbox.coder.util.LeakableObject;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.Log;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a colored tag bar equivalent to that used to distinguish build log sections.  It
 * is regenerated automatically as the contents of a {@link JTextComponent}-derived
 * component changes.  Final paint ordering relative to the document must be managed
 * manually, but typically it will just be necessary to place the component in a
 * constant-width area to the right of the document within a
 * {@link javax.swing.JScrollPane} as the row headers of the text view's scrollpane.
 */
public final class TagBar extends LeakableObject implements ComponentBuilder {

    //========================================================
    // Fields

    /** Preferred width of the tag bar area. */
    private static final int PREF_WIDTH = GuiUtils.scaleForDPI(8);

    // Used for shutdown handling to ensure disposal of all instances prior to disposal of
    // embedded Java.
    private static final Collection<TagBar> sInstances = Collections.newSetFromMap(
            new WeakHashMap<TagBar,Boolean>());

    // HTML tag bars require an HTMLDocument beneath them to function.
    private final JTextComponent fTextPane;

    private final TagSource fTagSource;

    /** Handles mouse, document and property change events. */
    private final EventHandler fEventHandler;

    /**
     * Render rate-limiting timer -- traversing the document text and triggering
     * re-renders requires time proportional to the size of the document source.  In order
     * to avoid kicking off a flurry of operations during intense activity
     * (for example, when a document is first loaded or appended-to a large number of
     * times) we use a timer to enforce a short interval of quiescence prior to kicking off
     * the process of updating the bar area.
     */
    private final Timer fUpdateTimer;

    /** Tag marker-to-description converter. */
    private final Converter<TagMarker, TagDescription> fDescriptionConverter;

    /** Wraps a TagBarComponent along with its padding. */
    private final JComponent fComponent;

    /** Visual representation of tags */
    private final Component fTagBar;

    /** Watches for {@link #fComponent} becoming visible. */
    private final HierarchyListener fHierarchyListener;

    // Used to work around shutdown ordering issues in conjunction with sInstances.
    private final Runnable fShutdownCallback;

    // Tag context for each currently discovered tag marker, in document order.  When the
    // document changes, contexts of markers that still match a discovered marker are reused.
    private Map<TagMarker, TagContext> fTags;

    // Cached vertical extent of each tag (top stored as width, bottom as height).  A null
    // value means that the coordinates are out of date.
    private Map<TagMarker, Dimension> fCoords;

    // Most recently interacted-with tag, used to optimize performance during
    // mouse hovering.
    private TagMarker fLastMouseMarker;

    // Document underlying fTextPane (null if no document currently bound to pane).
    private HTMLDocument fDocument;

    // True when dispose has been called.
    private boolean fDisposed;

    // True when an update was requested while the component was not showing and should
    // be performed once it is shown.
    private boolean fUpdateWhenShowing;

    //========================================================
    // Static initializer.

    static {
        Utilities.addMatlabShutdownCallback(createSharedShutdownRunnable());
    }

    //========================================================
    // Interface

    /** @see #TagBar(JTextComponent, TagSource, Converter) */
    public TagBar(@NotNull final JTextComponent textPane, @NotNull Converter<TagMarker,TagDescription> descriptionConverter) {
        this(textPane, new DefaultTagSource(), descriptionConverter);
    }

    /**
     * Creates a {@code TagBar} for {@code textPane}.
     *
     * @param textPane                HTML pane to display tag bar for
     * @param tagSource               Tag marker detector
     * @param descriptionConverter    Tag marker-to-description converter
     */
    public TagBar(@NotNull final JTextComponent textPane, @NotNull final TagSource tagSource,
                  @NotNull final Converter<TagMarker,TagDescription> descriptionConverter) {
        fTextPane = textPane;
        fTagSource = tagSource;
        fDescriptionConverter = descriptionConverter;
        fEventHandler = new EventHandler();
        fUpdateTimer = createUpdateTimer();
        // fTags must be set before TagBarComponent is created, because its invalidate override
        // reads fTags and fTextPane.
        fTags = Collections.emptyMap();
        fTagBar = new TagBarComponent();
        fComponent = new TagBarPanel(fTextPane);
        // Components added without a constraint go to BorderLayout.CENTER, so the bar sits between
        // a 6 px left strut and an 8 px right strut (both DPI-scaled).
        fComponent.add(Box.createHorizontalStrut(GuiUtils.scaleForDPI(6)),BorderLayout.WEST);
        fComponent.add(fTagBar);
        fComponent.add(Box.createHorizontalStrut(GuiUtils.scaleForDPI(8)), BorderLayout.EAST);
        initToTextComponent(fTextPane);
        fShutdownCallback = new Runnable() {
            public void run() {
                // Force timer to stop now so that it isn't running during Java shutdown.
                fUpdateTimer.stop();
            }
        };
        // A weak set lets an instance that was never disposed still be garbage-collected.
        // dispose() removes it explicitly.
        sInstances.add(this);

        // Set up automation naming.
        fComponent.putClientProperty("mwjavaguitest.instance", this);
        fComponent.setName("wfa.output.tagBar");

        // Handle the case of the component being added to the view hierarchy while
        // not visible.
        fHierarchyListener = new HierarchyListener() {
            public void hierarchyChanged(final HierarchyEvent hierarchyEvent) {
                // This reacts to a showing change of fComponent or any ancestor, and only while a
                // deferred update is pending.
                if (fUpdateWhenShowing && (hierarchyEvent.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 &&
                        fComponent.isShowing()) {
                    requestUpdate(true);
                }
            }
        };
        fComponent.addHierarchyListener(fHierarchyListener);
    }

    /**
     * Returns the source responsible for identifying doc tags.
     *
     * @return  Doc tag source
     */
    public TagSource getTagSource() {
        return fTagSource;
    }

    /** Relinquish resources.  No event handling will occur after this point. */
    public void dispose() {
        // fDisposed is set first so that the requestUpdate inside initToDocument(null) returns at
        // once. Only the document listener is removed by that call.
        fDisposed = true;
        sInstances.remove(this);

        fUpdateTimer.stop();
        fTextPane.removePropertyChangeListener(fEventHandler);
        initToDocument(null);

        fComponent.removeHierarchyListener(fHierarchyListener);
        fComponent.removeAll();
        // This clears the automation reference set in the constructor.
        fComponent.putClientProperty("mwjavaguitest.instance", null);

        // Remove this instance's shutdown callback.
        Utilities.removeMatlabShutdownCallback(fShutdownCallback);
    }

    /** Create the timer used by this tag bar. */
    private Timer createUpdateTimer() {
        final Timer t = new Timer(200, new ActionListener() {
            public void actionPerformed(final ActionEvent event) { new Updater(); }
        });
        // A single shot per burst, since restarts rather than repeats drive further updates.
        t.setRepeats(false);
        return t;
    }

    /**
     * Recompute active tag values using the underlying document view.
     * This should be called (or will be called automatically) anytime the document
     * contents are changed.
     *
     * @param immediate true for immediate mode, where refresh is performed now, or
     *                  false for pulsed mode, where refresh happens on a delay (timer
     *                  is reset every time this method is called).
     */
    public void requestUpdate(final boolean immediate) {
        if (fDisposed) {
            return;
        }

        // A hidden component cannot be laid out, so modelToView would give no coordinates. The
        // flag is picked up by the hierarchy listener once fComponent is showing.
        if (!fComponent.isShowing()) {
            // If an update is requested, but the component is not showing, defer the
            // update until the component becomes visible.
            fUpdateWhenShowing = true;
            return;
        }

        // This is reached only while showing, so calls that are deferred are not checked for the
        // event dispatch thread.
        MJUtilities.assertEventDispatchThread();
        if (immediate) {
            fUpdateTimer.stop();
            new Updater();
        } else {
            // restart() pushes the deadline back on every call. For example, edits every 50 ms
            // produce a single update 200 ms after the last edit.
            fUpdateTimer.restart();
        }
        fUpdateWhenShowing = false;
    }

    /**
     * Helper method to return the document associated with {@link #fTextPane}.
     * Leverages the fact that a TagBar must always have a fDocument of type
     * {@link HTMLDocument}.
     */
    private HTMLDocument getDocument() {
        return (HTMLDocument) fTextPane.getDocument();
    }

    /**
     * Listens to the text component for document changes.
     *
     * @param nextTextComponent HTML pane to listen to.
     */
    private void initToTextComponent(final JTextComponent nextTextComponent) {
        nextTextComponent.addPropertyChangeListener(fEventHandler);
        initToDocument(nextTextComponent.getDocument());
    }

    /**
     * Initializes the document context and switches listener bindings.
     *
     * @param nextDocument  Next document to bind to (May be null).
     */
    private void initToDocument(final Document nextDocument) {

        if (fDocument != null) {
            fDocument.removeDocumentListener(fEventHandler);
        }
        fDocument = null;

        // Bind to document only if it is HTML-based.
        if (nextDocument instanceof HTMLDocument) {
            fDocument = (HTMLDocument) nextDocument;
            fDocument.addDocumentListener(fEventHandler);
        }

        // Update in immediate mode so the tag bar does not lag behind for up to the pulse
        // interval after switching to a new document.
        requestUpdate(true);
    }

    /**
     * Helper method, primarily for DRYness, to paint indivdiual tags
     * @param g2         Graphics to use for painting.
     * @param tagMarker  Tag that is being painted
     * @param tagContext The tag context for the specified tag.
     * @param barLeft    The left edge of the tag bar.
     * @param barWidth   The width of the tag bar, less padding.
     */
    private void paintTag(final Graphics2D g2, final TagMarker tagMarker,
                          final TagContext tagContext, final int barLeft, final int barWidth) {

        final Dimension coords = fCoords.get(tagMarker);
        if (coords != null) {
            final int top = coords.width;
            // Despite its name this is the tag's height, not its lower edge. For example, a top of
            // 40 and a bottom of 100 give a height of 60.
            final int bottom = coords.height - top;
            // The border that draw() paints covers one pixel past the rectangle's width and
            // height. The width is reduced by one scaled pixel so the right border edge stays
            // inside barWidth.
            final Rectangle paintRect = new Rectangle(barLeft, top, barWidth - GuiUtils.scaleForDPI(1), bottom);

            g2.setPaint(tagContext.getTagPaint(paintRect));
            g2.fill(paintRect);
            g2.setColor(tagContext.getBorderColor());
            g2.draw(paintRect);
        }
    }

    /**
     * Identifies the {@link TagMarker} that resides beneath the mouse.
     *
     * @param mouseEvent    Mouse event containing cursor coordinates.
     * @return The marked section under the mouse, or null if such a section can not be found.
     */
    @Nullable
    private TagMarker getMouseMarker(final MouseEvent mouseEvent) {
        TagMarker result = null;
        try {
            regenerateYPositions();
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        if (fCoords != null) {
            // First try the most recently hovered section, since the mouse is likely
            // still over it.
            if (fLastMouseMarker != null) {
                Dimension coords = fCoords.get(fLastMouseMarker);
                if (coords != null &&
                        mouseEvent.getY() >= coords.getWidth() && mouseEvent.getY() <= coords.getHeight()) {
                    result = fLastMouseMarker;
                }
            }

            // If the mouse isn't still in the last region, scan all region.
            if (result == null) {
                // HashMap order is unspecified, so when ranges overlap or share a boundary pixel,
                // either tag may be returned.
                for (Map.Entry<TagMarker, Dimension> positionEntry : fCoords.entrySet()) {
                    if (mouseEvent.getY() >= positionEntry.getValue().getWidth() &&
                            mouseEvent.getY() <= positionEntry.getValue().getHeight()) {
                        result = positionEntry.getKey();
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Update the cursor used for the tag bar based on the mouse event provided.
     *
     * @param event Mouse event to use to determine if a hover exists
     */
    private void updateCursor(final MouseEvent event) {
        Cursor nextCursor = null;
        // On exit the cursor becomes null, so the component inherits its parent's cursor.
        if (event.getID() != MouseEvent.MOUSE_EXITED) {
            final TagMarker nextMarker = getMouseMarker(event);
            if (nextMarker != null) {
                nextCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            }
        }

        // Setting the cursor only on change avoids redundant cursor updates on every mouse move.
        if (!Objects.equals(nextCursor, fTagBar.getCursor())) {
            fTagBar.setCursor(nextCursor);
        }
    }

    /**
     * @see com.mathworks.widgets.ComponentBuilder#getComponent()
     */
    @NotNull
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Returns the {@link TagMarker}s represented by this tag bar.
     *
     * @return List of tag markers, never null.
     */
    @NotNull
    public List<TagMarker> getCurrentTagMarkers() {
        MJUtilities.assertEventDispatchThread();
        return new ArrayList<TagMarker>(fTags.keySet());
    }

    /**
     * Returns the most-recent tagged section of text in the {@code TagBar}.
     *
     * @return String, or null if no sections can be found.
     * @throws BadLocationException Thrown if the request could not be satisfied
     * @see #getTaggedText(int)
     */
    @Nullable
    public String getTaggedText() throws BadLocationException {
        MJUtilities.assertEventDispatchThread();
        // fTags is a LinkedHashMap in document order, so the last index is the last tag in the
        // document.
        return !fTags.isEmpty() ? getTaggedText(fTags.size() - 1) : null;
    }

    /**
     * Returns the tagged section of text in the {@code TagBar}.
     *
     * @param index Index of the tagged section to return text for.
     * @return String, never null.
     * @throws BadLocationException     Thrown if the request could not be satisfied
     * @throws IllegalArgumentException Thrown if the supplied tag marker index is not in
     *                                  the range returned by {@link #getCurrentTagMarkers()}
     * @see #getTaggedText()
     */
    @NotNull
    public String getTaggedText(final int index) throws BadLocationException {
        MJUtilities.assertEventDispatchThread();
        if (index >= 0 && index < fTags.size()) {
            // For a marker with positions 10 and 19, this reads 8 characters starting at offset
            // 10.
            final TagMarker marker = getCurrentTagMarkers().get(index);
            return fTextPane.getDocument().getText(
                    marker.getStartOffset(), marker.getEndOffset() - 1 - marker.getStartOffset());
        } else {
            throw new IllegalArgumentException("Invalid tag index: " + index);
        }
    }

    //========================================================
    // Internals

    /**
     * Recomputes the {@link Dimension Y position coordinates} for all tags
     * contained in the fTags collection.
     *
     * @return True if at least one tag could be located in the fTextPane
     * @throws BadLocationException  Thrown if a coordinate couldn't be inferred.
     */
    private boolean regenerateYPositions() throws BadLocationException {

        // Full recompute of Y coordinates - compute position only for entries in fTags.
        fCoords = new HashMap<TagMarker,Dimension>((int) Math.ceil(fTags.size() / 0.75));
        boolean allMapped = false;
        for (final TagMarker marker : fTags.keySet()) {
            final int documentLength = fTextPane.getDocument().getLength() - 1;
            // The offsets are clamped to the last document offset so modelToView always gets an
            // offset inside the model. modelToView returns null while the pane has no size yet,
            // and such markers are left out of fCoords.
            final Rectangle start = fTextPane.modelToView(Math.min(marker.getStartOffset(), documentLength));
            final Rectangle end = fTextPane.modelToView(Math.min(marker.getEndOffset(), documentLength));

            if (start != null && end != null) {
                // The top y is stored as the width and the bottom y as the height. Readers must
                // decode them the same way.
                fCoords.put(marker, new Dimension((int) start.getY(), (int) end.getMaxY()));
                // Despite the name, this becomes true as soon as any single marker is mapped.
                allMapped = true;
            }
        }
        return allMapped;
    }

    /**
     * Creates a shared shutdown {@link Runnable} that disposes all existing
     * {@link TagBar} instances on the event dispatch thread.
     *
     * @return Runnable shared shutdown runnable.
     */
    private static Runnable createSharedShutdownRunnable() {
        return new Runnable() {
            public void run() {
                // dispose() touches Swing components, so it runs on the event dispatch thread
                // regardless of the thread running the shutdown callback.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // The set is copied because dispose() removes each instance from
                        // sInstances, which would otherwise break the iteration.
                        for (final TagBar tagBar : new LinkedList<TagBar>(sInstances)) {
                            tagBar.dispose();
                        }
                    }
                });
            }
        };
    }


    //========================================================
    // Inner classes

    /**
     * Specialized variant {@link MJComponent} that paints the tags and reacts to
     * mouse events over them.
     */
    private class TagBarComponent extends MJComponent {

        TagBarComponent() {
            // Add tooltips on mouse hover.
            addMouseListener(ToolTipManager.sharedInstance());

            // Add to enable tag checking on hover.
            addMouseListener(fEventHandler);
            addMouseMotionListener(fEventHandler);
        }

        @Override
        public String getToolTipText(final MouseEvent event) {
            final TagMarker marker = getMouseMarker(event);
            // getMouseMarker rebuilds fCoords from fTags keys, so a non-null marker always has a
            // context here.
            return marker != null ? fTags.get(marker).getTagDescription().getDescription() : null;
        }

        @Override
        protected void paintComponent(final Graphics g) {
            super.paintComponent(g);

            if (fTextPane.getVisibleRect() != null) {

                final Graphics2D g2 = (Graphics2D) g;

                // fCoords is null between reconciliation and coordinate regeneration. Painting is
                // skipped until the coordinates exist.
                if (fCoords != null) {
                    final Insets inset = getInsets();
                    final int barWidth = getWidth() - inset.left - inset.right;

                    // Draw each of the tagContexts in summary mode.
                    for (final Map.Entry<TagMarker,TagContext> blockEntry : fTags.entrySet()) {
                        paintTag(g2,blockEntry.getKey(),blockEntry.getValue(), inset.left, barWidth);
                    }
                }
            }
        }

        @Override
        public boolean isOpaque() {
            return false;
        }

        @Override
        public Dimension getPreferredSize() {
            // The width is fixed. The minimal height lets the enclosing layout decide the vertical
            // size.
            return new Dimension(PREF_WIDTH, 1);
        }

        /**
         * If the component is ever invalidated, recompute the tag coordinates.
         */
        public void invalidate() {
            // A layout change in the bar can move tag coordinates. A BadLocationException here is
            // ignored because the next update or invalidation recomputes them.
            super.invalidate();
            try {
                regenerateYPositions();
            } catch (BadLocationException e) {
                // Just ignore this and wait for another chance later. No harm.
            }
        }
    }

    /**
     * Handles mouse and document event subscription tasks for this class.
     */
    private class EventHandler extends MouseAdapter implements DocumentListener, PropertyChangeListener {

        @Override
        public void mouseClicked(final MouseEvent event) {
            final TagMarker marker = getMouseMarker(event);
            if (marker != null) {
                // Select the entire tag as a unit.
                if (fTextPane.getSelectionStart() == marker.getStartOffset() && fTextPane.getSelectionEnd() ==
                        marker.getEndOffset() - 1) {
                    // Currently selected, so deselect.
                    fTextPane.setSelectionEnd(fTextPane.getSelectionStart());
                } else {
                    // Select!
                    fTextPane.select(marker.getStartOffset(),marker.getEndOffset() - 1);
                    fTextPane.getCaret().setSelectionVisible(true);
                }
            }
        }

        @Override
        public void mouseEntered(final MouseEvent event) {
            // Make sure to update the cursor
            mouseMoved(event);
        }

        @Override
        public void mouseExited(final MouseEvent e) {
            // Make sure to update the cursor
            mouseMoved(e);
        }

        @Override
        public void mouseMoved(final MouseEvent event) {
            updateCursor(event);
        }
        /** Triggers a tag bar update. */
        public void insertUpdate(final DocumentEvent event) {
            requestUpdate(false);
        }

        public void removeUpdate(final DocumentEvent event) {
            // A removal can create, move or end tags just like an insertion, so it triggers the
            // same pulsed update.
            insertUpdate(event);
        }
        /** No-op.  Since properties of the text do not change the layout, this method method is ignored. */
        public void changedUpdate(final DocumentEvent event) {}

        /**
         * Registers an updated {@link Document}
         * @param event Property change event.
         */
        public void propertyChange(final PropertyChangeEvent event) {
            if (event.getPropertyName().equals("document")) {
                // When the pane swaps documents, the document listener moves to the new document.
                // A non-HTML document leaves no tags.
                initToDocument(fTextPane.getDocument());
            }
        }
    }

    /**
     * Runs the logic required to map document structure to tags.  The update is
     * performed as soon as the object is created.
     */
    private class Updater {

        /** Elements matching expected structure, in document order. */
        private final List<TagMarker> fDiscovered;

        /** Creates a new Updater object and executes the update logic. */
        Updater() {
            fDiscovered = new LinkedList<TagMarker>();
            doUpdate();
        }

        /** Immediately trigger tag bar update. */
        private void doUpdate() {

            // fDocument is null when the pane's document is not an HTMLDocument or after dispose.
            // Otherwise getDocument()'s cast below holds for the bound document.
            HTMLDocument document = fDocument;
            if (document == null) {
                // No HTML document is bound, so there are no tags.
                fTags = Collections.emptyMap();
                fCoords = null;
                fLastMouseMarker = null;
                return;
            }

            try {
                visitElement(getDocument().getDefaultRootElement(), new TagMarkingResult());
            } catch (BadLocationException e) {
                Log.logException(e);
            }

            // Update existing document tags with those discovered during traversal
            reconcileWithExisting();

            try {
                // regenerateYPositions returns false when no marker maps to view coordinates, for
                // example before the pane is laid out, and also when fTags is empty. In that case
                // a pulsed retry is scheduled.
                if (!regenerateYPositions()) {
                    requestUpdate(false);
                }
            } catch (BadLocationException e) {
                // The document was changed out from under us.
                fCoords = null;
                requestUpdate(false);
            }

            fTagBar.repaint();
        }

        /**
         * Test if an element should be considered a Tag.
         *
         * @param element Element to test.
         * @param result  Result buffer
         * @throws BadLocationException Thrown if the document contained by fDocument is invalid.
         */
        private void visitElement(final Element element, final TagMarkingResult result) throws BadLocationException {

            // One result buffer is reused for the whole traversal, so it is reset per element.
            // isVisitSubtree() is read at 693 before the recursive calls, because those calls
            // reset the buffer again.
            result.reset();
            final TagMarkingResult tagMarkingResult = fTagSource.examineElement(element, result);
            if (tagMarkingResult.isMatch()) {
                // The end position is taken one before the element end. getTaggedText and
                // mouseClicked then subtract one more from getEndOffset().
                final TagMarker tagMarker = new TagMarker(
                        fDocument.createPosition(element.getStartOffset()),
                        fDocument.createPosition(element.getEndOffset() - 1),
                        tagMarkingResult.getElementId(),
                        new HashSet<String>(tagMarkingResult.getElementClasses()));
                fDiscovered.add(tagMarker);
            }

            if (tagMarkingResult.isVisitSubtree()) {
                for (int i = 0; i < element.getElementCount(); i++) {
                    visitElement(element.getElement(i), result);
                }
            }
        }

        /**
         * Updates the tags in response to the most recent document change.
         */
        private void reconcileWithExisting() {

            // Reorganize fTags so that preexisting TagContexts are reused
            final Map<TagMarker, TagContext> next = new LinkedHashMap<TagMarker, TagContext>();

            for (final TagMarker marker : fDiscovered) {
                TagContext context = null;

                // Look for a tag context with a marker key which is equivalent to this new marker.
                for (final Iterator<Map.Entry<TagMarker,TagContext>> keyIterator = fTags.entrySet().iterator(); keyIterator.hasNext();) {
                    // Old markers are matched by start, end, id and class set, not by identity,
                    // because each pass creates new TagMarker objects. Removing the matched entry
                    // lets one old context be reused at most once, even when two new markers are
                    // equivalent.
                    final Map.Entry<TagMarker,TagContext> key = keyIterator.next();
                    if (key.getKey().getStartOffset() == marker.getStartOffset() &&
                            key.getKey().getEndOffset() == marker.getEndOffset() &&
                            Objects.equals(key.getKey().getElementId(), marker.getElementId()) &&
                            key.getKey().getElementClasses().equals(marker.getElementClasses())) {
                        context = key.getValue();
                        keyIterator.remove();
                        break;
                    }
                }

                // If there is no matching tag context in the last configuration, create one
                if (context == null) {
                    // A null description drops the marker entirely. It gets no context, is not
                    // painted and is absent from getCurrentTagMarkers.
                    final TagDescription tagDescription = fDescriptionConverter.convert(marker);
                    if (tagDescription != null) {
                        context = new TagContext(tagDescription);
                    } else {
                        // Don't bother showing the tag at all.
                        continue;
                    }
                }

                // Use this tag context for the given text range
                next.put(marker, context);
            }

            fTags = next;
            // Both caches are keyed by the old marker objects, so they are invalidated along with
            // the old map.
            fCoords = null;
            fLastMouseMarker = null;
        }
    }

    //========================================================
    // Static classes

    /**
     * Default tag source implementation.
     * <p/>
     * Matches non-leaf, non-head elements whose {@code class} attribute contains
     * {@code tagbar-section}.  The subtrees of {@code pre}, {@code span} and {@code div}
     * elements are not visited.
     */
    public static class DefaultTagSource implements TagSource {

        /**
         * @see com.mathworks.toolbox.coder.proj.logui.TagSource#examineElement(javax.swing.text.Element, com.mathworks.toolbox.coder.proj.logui.TagSource.TagMarkingResult)
         */
        @Override
        public TagMarkingResult examineElement(final Element element, final TagMarkingResult result) {
            // Visit the children of any non-leaf element unless decided otherwise below.
            result.setVisitSubtree(!element.isLeaf());

            // Only consider non-leaf tags
            if (!element.isLeaf()) {
                HTML.Tag elementTag = null;
                if (hasAttribute(element, StyleConstants.NameAttribute)) {
                    elementTag = (HTML.Tag) element.getAttributes().getAttribute(StyleConstants.NameAttribute);
                }

                // Don't match anything on head tags.
                if (elementTag != null && !elementTag.equals(HTML.Tag.HEAD)) {
                    final AttributeSet attribs = element.getAttributes();
                    if (attribs.isDefined(HTML.Attribute.CLASS)) {
                        // Classes are split on single spaces and empty parts are skipped. For
                        // example, "a  tagbar-section" yields {a, tagbar-section}.
                        final String elementClassDesc = (String) attribs.getAttribute(HTML.Attribute.CLASS);
                        final Set<String> elementClasses = parseClasses(elementClassDesc, result.getElementClasses());
                        // Only an exact class token matches. "tagbar-section-x" does not.
                        result.setMatch(elementClasses.contains("tagbar-section"));
                        if (result.isMatch()) {
                            result.setElementId(attribs.getAttribute(HTML.Attribute.ID));
                        }
                    }
                }

                // Don't descend into pre, span or div elements.
                if (elementTag != null && (elementTag.equals(HTML.Tag.PRE) || elementTag.equals(HTML.Tag.SPAN) || elementTag.equals(HTML.Tag.DIV))) {
                    // This overrides the default set above, so matches nested inside these
                    // elements are never found.
                    result.setVisitSubtree(false);
                }
            }

            return result;
        }

        //========================================================
        // Internals

        private Set<String> parseClasses(final String descriptor, final Set<String> classes) {
            // The set comes from the result buffer and relies on reset() having emptied it.
            assert classes.isEmpty();
            for (final String classPart : descriptor.split(" ")) {
                if (!classPart.isEmpty()) {
                    classes.add(classPart);
                }
            }
            return classes;
        }

        /** Tests whether the supplied attribute is defined on the element. */
        private static boolean hasAttribute(final Element element, final Object key) {
            return element.getAttributes().isDefined(key);
        }
    }

    /**
     * Visual settings for a single tag.
     */
    private static class TagContext {

        /**
         * LinearGradientPaint requires strictly increasing fractions within 0 to 1, and an equal
         * number of colors.
         */
        private static final float[] GRADIENT_RATIO = new float[]{0f, 0.75f, 0.9f};

        private final TagDescription fTagDescription;

        // Colors cached so that they don't need to be recalculated constantly.
        private final Color fBorderColor;
        private final Color[] fGradientColors;

        TagContext(@NotNull final TagDescription tagDescription) {
            fTagDescription = tagDescription;
            fBorderColor = tagDescription.getColor().darker();
            fGradientColors = createGradientColors(tagDescription.getColor());
            // A length mismatch would make LinearGradientPaint throw on every paint.
            assert fGradientColors.length == GRADIENT_RATIO.length;
        }

        /**
         * Returns the tag description associated with this tag context.
         *
         * @return Tag description, never null.
         */
        TagDescription getTagDescription() {
            return fTagDescription;
        }

        /**
         * Returns the color to use to draw a border around the painted background of the
         * tag.
         *
         * @return Tag border color.
         */
        Color getBorderColor() {
            return fBorderColor;
        }

        /**
         * Returns the paint to use to fill the tag bar under the specified bounds.
         *
         * @param bounds Region for which paint is requested
         * @return Paint to use to fill the tag
         */
        Paint getTagPaint(final Rectangle bounds) {
            // The gradient runs diagonally from the bottom edge at PREF_WIDTH to the top-left
            // corner. The base color is at the bottom, the 0.3 shade at 75% and the 0.5 shade at
            // 90%. The last color fills the remaining 10%.
            return new LinearGradientPaint(
                    bounds.x + PREF_WIDTH, bounds.y + bounds.height, bounds.x, bounds.y,
                    GRADIENT_RATIO, fGradientColors);
        }

        //========================================================
        // Internals

        /** Returns the set of colors to use to construct the desired gradient. */
        private static Color[] createGradientColors(final Color baseColor) {
            return new Color[] {
                    baseColor,
                    GuiDefaults.brightenOrDarken(baseColor, 0.3f),
                    GuiDefaults.brightenOrDarken(baseColor, 0.5f)};
        }
    }

    /** Blank panel that uses the background color of a 'Content' component. */
    private static class TagBarPanel extends MJPanel {

        private final Component fContent;

        TagBarPanel(final Component content) {
            super(new BorderLayout());
            this.fContent = content;
        }

        @Override
        public Color getBackground() {
            // getBackground can be called from the superclass constructor while installing
            // look-and-feel colors, before fContent is assigned.
            return fContent != null ? fContent.getBackground() : super.getBackground();
        }

        @Override
        public boolean isOpaque() {
            // The panel fills with the text pane's background, and the non-opaque bar paints on
            // top of it.
            return true;
        }
    }
}
