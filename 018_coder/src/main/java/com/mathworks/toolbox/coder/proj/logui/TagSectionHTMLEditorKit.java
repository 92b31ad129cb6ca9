/*
 * Builds the Swing views that display an HTML log document. The root html element gets a block
 * view that tracks section headers, and text runs get left-aligned inline views colored by message
 * type. Any other element the TagSource marks as a match is wrapped in a section view that adds a
 * header with a title, previous and next arrow buttons and a rule; elements that don't match fall
 * through to the default HTML view factory. Each arrow walks the view tree to the neighbouring
 * section and scrolls the editor to it. The root restarts a 150 ms one-shot timer on each
 * forwarded update so that every registered header then asks the subclass's getNavigability which
 * buttons to show.
 */
package com.mathworks.toolbox.coder.proj.logui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.MatlabPrefWatcher;
import com.mathworks.util.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HTMLEditorKit subclass which handles {@link TagSource coloring and adorning certain element
 * ranges in the document}.
 */
abstract class TagSectionHTMLEditorKit extends HTMLEditorKit implements ViewFactory {
    /**
     * DPI-scaled empty margin around each section header panel.
     */
    private static final Border PANEL_MARGIN = GuiUtils.createEmptyDPIScaledBorder(0, 5, 8, 5);

    /**
     * Thickness of each of the two strokes that make up the header rule; the rule component is
     * twice this tall.
     */
    private static final int LINE_THICKNESS = GuiUtils.scaleForDPI(1);

    /**
     * Decides which elements are wrapped as sections and which id they carry.
     */
    private final TagSource fTagSource;
    /**
     * One result object is shared by all calls to create; it is reset before each examination, so
     * its contents only describe the most recent element.
     */
    private final TagSource.TagMarkingResult fReusableResult;

    /**
     * Supplies the header title for the id the tag source reported; a null return gives an empty
     * label.
     */
    protected abstract @Nullable String getTitleByElementId(final @NotNull Object aElementId);
    /**
     * Returns whether the previous and next buttons should show for the header whose element has
     * this HTML id; the id may be null, and a null pair hides both buttons.
     */
    protected abstract @Nullable Pair<Boolean, Boolean>
        getNavigability(final Object aElementId);

    TagSectionHTMLEditorKit(final @NotNull TagSource aTagSource) {
        fTagSource = aTagSource;
        fReusableResult = new TagSource.TagMarkingResult();
    }

    /**
     * Returning the kit itself routes every view creation through create below, which delegates to
     * the stock factory for the elements it does not handle.
     */
    public final @NotNull ViewFactory getViewFactory() {
        return this;
    }

    /**
     * The html and content tags are checked before the tag source, so those elements are never
     * wrapped in sections; for a match, a title is only looked up when an id was reported.
     */
    public final @NotNull View create(final @NotNull Element aElement) {
        final Object elementTag = aElement.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (HTML.Tag.HTML.equals(elementTag)) {
            return new InterceptingBlockView(aElement);
        }
        if (HTML.Tag.CONTENT.equals(elementTag)) {
            return new LeftAlignedInlineView(aElement);
        }

        // Clears the previous element's match flag, id and classes so they cannot leak into this
        // examination.
        fReusableResult.reset();
        final TagSource.TagMarkingResult result = fTagSource.examineElement(aElement, fReusableResult);
        return result.isMatch() ?
            new SectionView(aElement, getViewFactoryDelegate(),
                result.getElementId() != null ? getTitleByElementId(result.getElementId()) : null) :
            getViewFactoryDelegate().create(aElement);
    }

    /**
     * The stock HTMLEditorKit factory, reached through super because getViewFactory is overridden
     * to return this.
     */
    private @NotNull ViewFactory getViewFactoryDelegate() {
        return super.getViewFactory();
    }

    /**
     * Finds this view's slot in its parent by asking for the child at its start offset; the
     * assertion states that the lookup must land on the view itself.
     */
    private static int getOwnIndex(final @NotNull View aView) {
        final int index = aView.getParent().getViewIndex(aView.getStartOffset(),
            Position.Bias.Forward);
        assert aView.equals(aView.getParent().getView(index));
        return index;
    }

    /**
     * Scans the siblings after (or before) aView, descending into each with findSection; if none
     * holds a section, the search repeats from the parent, climbing until a view with no parent.
     * Example: going forward from index 2 of 5 checks siblings 3 and 4, then the parent's later
     * siblings.
     */
    private static @Nullable SectionView getAdjacentSection(final @NotNull View aView,
            final boolean aForward) {
        if (aView.getParent() == null) {
            return null;
        }

        int index = getOwnIndex(aView);
        final int inc = aForward ? 1 : -1;
        // Forward continues while a next index exists; backward continues while the index is above
        // 0.
        while (aForward ? index + 1 < aView.getParent().getViewCount() : index > 0) {
            index += inc;
            final SectionView sectionView = findSection(aView.getParent().getView(index), aForward);
            if (sectionView != null) {
                return sectionView;
            }
        }

        // No section among these siblings, so the search widens to the parent's siblings.
        if (aView.getParent() != null) {
            return getAdjacentSection(aView.getParent(), aForward);
        }
        return null;
    }

    /**
     * Depth-first search for the first SectionView in the subtree, scanning children front to back
     * when going forward and back to front otherwise, so the match is the one nearest the start
     * point; a SectionView is returned without looking inside it.
     */
    private static @Nullable SectionView findSection(final @NotNull View aView,
                                                     final boolean aForward) {
        if (aView instanceof SectionView) {
            return (SectionView) aView;
        }

        final int inc = aForward ? 1 : -1;
        for (int i = aForward ? 0 : aView.getViewCount() - 1;
                aForward ? i < aView.getViewCount() : i >= 0; i += inc) {
            final SectionView sectionView = findSection(aView.getView(i), aForward);
            if (sectionView != null) {
                return sectionView;
            }
        }
        return null;
    }

    /**
     * Builds a borderless, transparent, unfocusable arrow button for the header view aView; the
     * search starts from aView's parent, the enclosing SectionView, so the section itself is
     * excluded.
     */
    private static @NotNull JButton createNavButton(final @NotNull View aView,
                                                    final boolean aForward) {
        // The icon is a square 10 pixels a side before DPI scaling.
        final int s = GuiUtils.scaleForDPI(10);
        final Shape tri = GuiDefaults.createTriangle(aForward ? 3 : 1, 0, s, s);
        final Icon arrowIcon = new Icon() {
            public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
                // Paints on a copy of the graphics, so the antialiasing hint and color don't carry
                // over to the caller; the copy is disposed afterwards.
                Graphics2D g2d = (Graphics2D) g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                // The arrow takes the button's foreground, which the header sets to the editor's
                // foreground.
                g2d.setColor(c.getForeground());
                g2d.fill(tri);
                g2d.dispose();
            }

            public int getIconWidth() {
                return s;
            }

            public int getIconHeight() {
                return s;
            }
        };

        final Action action = new MJAbstractAction("", arrowIcon) {
            public void actionPerformed(final ActionEvent e) {
                final SectionView sectionView =
                    getAdjacentSection(aView.getParent(), aForward);
                if (sectionView != null) {
                    // The container of a view is the text component that hosts it.
                    final JTextComponent editor =
                        (JTextComponent) aView.getContainer();

                    // Scroll so the target section starts at the top of the visible area
                    final Rectangle targetRect =
                        sectionView.getBounds();
                    // Bounds stay null until the target section has been laid out once; until then
                    // a click does nothing.
                    if (targetRect != null) {
                        // A target as tall as the viewport forces its top to the top of the view:
                        // a section at y=900 with a 300-pixel viewport becomes 900..1200, and
                        // showing all of it puts 900 at the top.
                        targetRect.height = editor.getVisibleRect().height;
                        editor.scrollRectToVisible(targetRect);
                    }
                }
            }
        };
        final JButton button = new MJButton(action);
        // Unfocusable buttons leave keyboard focus in the text component when clicked.
        button.setFocusable(false);
        button.setFocusPainted(false);
        button.setBorder(null);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }

    /**
     * Root block view which keeps track of the section headers below it and notifies them on
     * changes to the backing element tree, so that their adjacency navigation buttons reflect
     * which other {@link SectionView section views} exist in the document.
     */
    private class InterceptingBlockView extends BlockView {
        /**
         * Headers currently attached below this root; they add and remove themselves from
         * SectionHeaderView.setParent.
         */
        private final Collection<SectionHeaderView> fHeaders = new LinkedList<SectionHeaderView>();
        /**
         * Restarting this one-shot timer on each update folds a burst of edits into a single
         * header refresh 150 ms after the last one.
         */
        private final Timer fUpdateTimer;

        InterceptingBlockView(final @NotNull Element aElement) {
            super(aElement, View.Y_AXIS);

            // Swing timers fire on the event dispatch thread, so the buttons are updated there.
            fUpdateTimer = new Timer(150, new ActionListener() {
                public void actionPerformed(final ActionEvent aActionEvent) {
                    updateSectionHeaders();
                }
            });
            fUpdateTimer.setRepeats(false);
        }

        @Override
        protected void forwardUpdate(final DocumentEvent.ElementChange aChange,
                                     final DocumentEvent aEvent, final Shape aShape,
                                     final ViewFactory aFactory) {
            // Once the superclass has passed the change on to its children, the set of sections
            // may differ, so navigability has to be recomputed.
            super.forwardUpdate(aChange, aEvent, aShape, aFactory);
            fUpdateTimer.restart();
        }

        /**
         * Has each header ask the kit again which neighbours exist.
         */
        private void updateSectionHeaders() {
            for (final SectionHeaderView header : fHeaders) {
                header.updateNavigationState();
            }
        }

        void registerSectionHeader(final @NotNull SectionHeaderView aView) {
            fHeaders.add(aView);
        }
        void unregisterSectionHeader(final @NotNull SectionHeaderView aView) {
            fHeaders.remove(aView);
        }

        @Override
        public void setParent(final View parent) {
            super.setParent(parent);
            // When the root is detached, the pending refresh is cancelled and the headers are
            // dropped so that nothing runs against views outside a hierarchy.
            if (parent == null) {
                fUpdateTimer.stop();
                fHeaders.clear();
            }
        }
    }

    /**
     * Vertical block with exactly two children, a header and the view the default factory builds
     * for the same element; it keeps its last allocation as the scroll target and maps positions
     * to the body.
     */
    private class SectionView extends BlockView {
        private final SectionHeaderView fHeader;
        private final View fActualView;
        private Rectangle fBounds;

        SectionView(final @NotNull Element aElement, final @NotNull ViewFactory aFactory,
                    final @Nullable String aTitle) {
            super(aElement, View.Y_AXIS);
            // The body is built by the delegate factory, so the element renders as it would
            // without decoration.
            fActualView = aFactory.create(aElement);
            fHeader = new SectionHeaderView(aElement, aTitle);
        }

        @Override
        protected void loadChildren(final ViewFactory f) {
            // Fixed children: the header at index 0 and the body at index 1; the factory argument
            // is not used.
            replace(0, 0, new View[] { fHeader, fActualView });
        }

        @Override
        protected Rectangle getInsideAllocation(final Shape aShape) {
            final Rectangle rect = aShape.getBounds();
            // Saves the allocation each time the superclass computes it, for the navigation
            // buttons to scroll to.
            fBounds = rect;

            return super.getInsideAllocation(aShape);
        }

        public int getViewIndex(final int aPos, final Position.Bias aBias) {
            // Any position the block resolves maps to the body at index 1, since the header has
            // zero length; -1 stays -1.
            return super.getViewIndex(aPos, aBias) != -1 ? 1 : -1;
        }

        @Override
        protected int getViewIndexAtPosition(int pos) {
            // Offset-based child lookup follows the same rule and always yields the body.
            return 1;
        }

        protected boolean updateChildren(final DocumentEvent.ElementChange aChange,
                                         final DocumentEvent aEvent, final ViewFactory aFactory) {
            // Returning false keeps the header and body pair unchanged and passes the update on to
            // the children as if this element had no structural change.
            return false;
        }

        @Nullable
        Rectangle getBounds() {
            return fBounds;
        }

        @NotNull
        SectionHeaderView getHeader() {
            return fHeader;
        }
    }

    /**
     * Zero-length component view that shows the title, the navigation buttons and the rule at the
     * start of a section.
     */
    private class SectionHeaderView extends ComponentView {
        private final String fTitle;
        /**
         * These components are created in createComponent and stay null until then, which
         * updateNavigationState checks.
         */
        private JComponent fLine;
        private JLabel fSectionLabel;
        private JButton fPrevButton;
        private JButton fNextButton;

        SectionHeaderView(final @NotNull Element aElement, final @Nullable String aTitle) {
            super(aElement);
            // A null title becomes an empty label.
            fTitle = aTitle != null ? aTitle : "";
        }

        @Override
        protected Component createComponent() {
            final Font boldCodeFont = MatlabPrefWatcher.getCodeFont();
            // The title is the code font at 1.2 times its size, for example 10 point becomes 12
            // point.
            final Font bigBoldCodeFont = boldCodeFont.deriveFont(boldCodeFont.getSize() * 1.2f);

            fSectionLabel = new MJLabel(fTitle) {
                @Override
                public Color getForeground() {
                    // Read from the hosting text component on every paint, so the title follows
                    // the editor's color.
                    return getContainer().getForeground();
                }

                @Override
                public Font getFont() {
                    return bigBoldCodeFont;
                }
            };

            fLine = new JComponent() {
                @Override
                protected void paintComponent(final Graphics g) {
                    // Draws a full-foreground stroke offset by one thickness down and right, then
                    // a stroke at the origin brightened or darkened by a factor of 0.7, so the
                    // rule has two tones.
                    g.setColor(getContainer().getForeground());
                    g.fillRect(LINE_THICKNESS, LINE_THICKNESS, getWidth() - LINE_THICKNESS,
                        LINE_THICKNESS);
                    g.setColor(GuiDefaults.brightenOrDarken(
                        getContainer().getForeground(), 0.7f));
                    g.fillRect(0, 0, getWidth()- LINE_THICKNESS, LINE_THICKNESS);
                }
            };
            // Width 1 is only a minimum; the layout stretches the rule across every column, and
            // the height fits both strokes.
            fLine.setPreferredSize(new Dimension(1, LINE_THICKNESS * 2));

            fPrevButton = createNavButton(this, false);
            // The buttons take the editor foreground once, at creation; their icons paint in this
            // color.
            fPrevButton.setForeground(getContainer().getForeground());
            fNextButton = createNavButton(this, true);
            fNextButton.setForeground(getContainer().getForeground());

            // Columns: margin, title, a growing gap of at least 12dlu, previous button, 2dlu gap,
            // next button, margin; rows: header line, 1dlu gap, rule.
            final FormLayout layout = new FormLayout("3dlu, d, 12dlu:grow, d, 2dlu, d, 3dlu",
                "p, 1dlu, p");
            final JComponent cmp = new MJPanel(layout);
            final CellConstraints cc = new CellConstraints();

            // Hidden buttons keep their cells, so the title and the other button don't move when
            // visibility changes.
            layout.setHonorsVisibility(false);

            cmp.setBorder(PANEL_MARGIN);
            cmp.setOpaque(false);

            cmp.add(fSectionLabel, cc.xy(2, 1));
            cmp.add(fPrevButton, cc.xy(4, 1));
            cmp.add(fNextButton, cc.xy(6, 1));
            cmp.add(fLine, cc.xyw(1, 3, layout.getColumnCount()));

            // Sets the first button state now; later changes come from the root's timer.
            updateNavigationState();
            return cmp;
        }

        void updateNavigationState() {
            // Before createComponent has run there are no buttons to update.
            if (fPrevButton == null || fNextButton == null) {
                return;
            }
            // Navigability is keyed by the element's HTML id attribute, which may be absent.
            final Object elementId = getElement().getAttributes()
                .getAttribute(HTML.Attribute.ID);
            final Pair<Boolean, Boolean> navigability = getNavigability(elementId);
            fPrevButton.setVisible(navigability != null && navigability.getFirst());
            fNextButton.setVisible(navigability != null && navigability.getSecond());
        }

        @Override
        public void setParent(final View parent) {
            /*
             * Register after attaching and unregister before detaching, so that the custom
             * root is reachable through the parent chain in both cases.
             */
            if (parent != null) {
                super.setParent(parent);
                // getCustomRoot throws if no InterceptingBlockView is above this view, so headers
                // must sit beneath the view made for the html tag.
                getCustomRoot().registerSectionHeader(this);
            } else {
                getCustomRoot().unregisterSectionHeader(this);
                super.setParent(null);
            }
        }
        
        @Override
        public float getMaximumSpan(int axis) {
            // Horizontally the header may stretch to the full width; vertically it never grows
            // past its preferred height.
            return (axis == View.X_AXIS) ? super.getMaximumSpan(axis) : getPreferredSpan(axis);
        }

        /**
         * Zero length gives the header no document offsets of its own, so the section's positions
         * resolve to the body.
         */
        @Override
        public int getEndOffset() {
            return getStartOffset();  // This view should be treated as zero length
        }

        /**
         * Follows parent links upward and returns the first InterceptingBlockView found, throwing
         * IllegalStateException if the chain ends without one.
         */
        private @NotNull InterceptingBlockView getCustomRoot() {
            View curr = this;
            while (curr.getParent() != null) {
                curr = curr.getParent();
                if (curr instanceof InterceptingBlockView) {
                    return (InterceptingBlockView) curr;

                }
            }
            throw new IllegalStateException(
                "SectionHeaderView requires a InterceptingBlockView in its hierarchy");
        }
    }

    /**
     * Inline view which is left-aligned along the X axis and colored according to its message
     * type or hyperlink state.
     */
    private static class LeftAlignedInlineView extends InlineView {
        /**
         * True when the run's attributes include an A tag entry, that is, when the text lies
         * inside a link.
         */
        private final boolean fHyperlink;
        /**
         * Worked out on first use and cached for the life of the view.
         */
        private MessageType fMessageType;
        /**
         * Set in setPropertiesFromAttributes, which the superclass calls when attributes are
         * loaded.
         */
        private Color fColor;

        LeftAlignedInlineView(final @NotNull Element aElement) {
            super(aElement);
            fHyperlink = aElement.getAttributes().getAttribute(HTML.Tag.A) != null;
        }

        @Override
        public float getAlignment(final int aAxis) {
            // An X alignment of 0 pins runs to the left edge; the Y axis keeps the default.
            return aAxis == X_AXIS ? 0.0f : super.getAlignment(aAxis);
        }

        @Override
        protected void setPropertiesFromAttributes() {
            super.setPropertiesFromAttributes();
            // Links use the preference hyperlink color except in error messages, where the message
            // type color wins; every link is underlined, errors included.
            fColor =
                ! isUseHyperlinkColor() ? getMessageType().getTextColor()
                    : MatlabPrefWatcher.getHyperlinkColor();
            setUnderline(fHyperlink);
        }

        @Override
        public Color getForeground() {
            return fColor;
        }

        /**
         * Always the code font, whatever the HTML font attributes say.
         */
        @Override
        public Font getFont() {
            return MatlabPrefWatcher.getCodeFont();
        }

        @NotNull
        private MessageType getMessageType() {
            // Looks for a class in this order: the element's own class attribute, then the
            // attributes stored under SPAN, then under DIV; if none has a class, the element's tag
            // name is used instead.
            if (fMessageType == null) {
                AttributeSet aset = null;
                if (getElement().getAttributes().isDefined(HTML.Attribute.CLASS)) {
                    aset = getElement().getAttributes();
                } else if (getElement().getAttributes().isDefined(HTML.Tag.SPAN)) {
                    aset = (AttributeSet)getElement().getAttributes().getAttribute(HTML.Tag.SPAN);
                } else if (getElement().getAttributes().isDefined(HTML.Tag.DIV)) {
                    aset = (AttributeSet)getElement().getAttributes().getAttribute(HTML.Tag.DIV);
                }
                if (aset != null && aset.isDefined(HTML.Attribute.CLASS)) {
                    fMessageType = MessageType.messageTypeFromClass(
                        (String) aset.getAttribute(HTML.Attribute.CLASS));
                } else {
                    fMessageType = MessageType.messageTypeFromClass(
                        (String) getAttributes().getAttribute(StyleConstants.NameAttribute));
                }
            }
            return fMessageType;
        }
        
        private boolean isUseHyperlinkColor() {
            // An error message type overrides the link color.
            return fHyperlink && !getMessageType().equals(MessageType.ERROR);
        }
    }
}
