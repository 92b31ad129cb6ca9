package com.mathworks.toolbox.coder.app;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.MatlabHyperlinkHandler;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.ProxyGraphics;
import com.mathworks.toolbox.coder.widgets.TooltipWindow;
import com.mathworks.util.Holder;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hint popup shown in a tooltip window positioned relative to a target component.
 * The popup follows the target when it moves or resizes, and is closed when the target
 * is no longer showing, when the parent window closes, or (depending on the close policy)
 * when focus leaves, Escape is pressed or the mouse is pressed outside the popup.
 */
public class HintPopupFrame {
    public static final String PLAIN_TEXT_CLIENT_PROPERTY = "coder.hintpopupframe.text";

    public enum ClosePolicy {
        /** Popup is closed automatically on focus loss, Escape or an outside mouse press. */
        AUTO,
        /** Popup is not closed on focus loss or outside input; a close button is shown. */
        EXPLICIT,
        /** Popup is closed automatically, and a close button is shown. */
        ANY
    }

    /**
     * Popups are added once they are shown and removed on their first effective close. This set is
     * what closeAllPopups iterates.
     */
    private static final Set<HintPopupFrame> ALL_FRAMES = new HashSet<HintPopupFrame>();
    private final Window fParentWindow;
    private final Component fParent;
    private final ReturnRunnable<Point> fPositioner;

    private final PropertyChangeListener fFocusListener;
    private final ComponentListener fComponentListener;
    private final WindowListener fWindowListener;
    private final HierarchyListener fHierarchyListener;
    private final HyperlinkTextLabel.HyperlinkHandler fHyperlinkDelegate;
    private final AWTEventListener fAwtListener;

    private Component fContent;
    private TooltipWindow fToolTip;
    private HyperlinkTextLabel.HyperlinkHandler fHyperlinkHandler;
    private int fAnchorX;
    private int fAnchorY;

    public static final Color
            BACKGROUND = new Color(254, 254, 216),
            BORDER = PlatformInfo.isMacintosh() ? new Color(120, 115, 40) : new Color(89, 75, 6);

    public HintPopupFrame(Window window, Component parent, String message, Icon icon, boolean above,
                          boolean noOverlap, ReturnRunnable<Point> positioner) {
        this(window, parent, message, icon, above, noOverlap, ClosePolicy.AUTO, positioner);
    }

    public HintPopupFrame(@Nullable Window window, Component parent, String message, Icon icon, boolean above,
                          ClosePolicy policy, ReturnRunnable<Point> positioner,
                          HyperlinkTextLabel.HyperlinkHandler handler) {
        this(window, parent, message, icon, above, false /*noOverlap*/, policy, positioner, handler);
    }

    public HintPopupFrame(@Nullable Window window, Component parent, String message, Icon icon,
                          boolean above, boolean noOverlap, ClosePolicy policy,
                          ReturnRunnable<Point> positioner) {
        this(window, parent, message, icon, above, noOverlap, policy, positioner, null/*handler*/);
    }

    public HintPopupFrame(@Nullable Window parentWindow, Component parent, Component content,
                          boolean above, boolean noOverlap, ClosePolicy policy,
                          ReturnRunnable<Point> positioner) {
        fParentWindow = parentWindow;
        fParent = parent;
        fPositioner = positioner;
        fHyperlinkDelegate = new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(final String href) {
                if (fHyperlinkHandler != null) {
                    fHyperlinkHandler.processHyperlink(href);
                }
            }
        };

        TooltipWindow.TooltipWindowStyle tooltipWindowStyle = createTooltipWindowStyle();
        if (tooltipWindowStyle != null) {
            final TooltipWindow.AnchorSide imageAnchorSide = above
                    ? TooltipWindow.AnchorSide.POPUP_ABOVE : TooltipWindow.AnchorSide.POPUP_BELOW;
            // createTooltipWindowStyle is called from the constructor, so an override runs before
            // subclass fields are initialized. The same applies to determinePosition, which
            // update() calls.
            fToolTip = new TooltipWindow(fParentWindow, parent, imageAnchorSide, tooltipWindowStyle, noOverlap, false, 2);
        } else {
            fToolTip = new TooltipWindow(fParentWindow, parent, above, noOverlap, false, 2, BACKGROUND, BORDER);
        }
        // EXPLICIT and ANY both get a close button; only AUTO shows the content unwrapped.
        fContent = (policy == ClosePolicy.AUTO) ? content : wrapWithCloseable(content);

        // update() sets fAnchorX and fAnchorY before showing, and the animated path below uses
        // those anchors.
        update();

        // On Mac the popup is animated in, unless overlap must be avoided.
        if (!PlatformInfo.isMacintosh() || noOverlap) {
            fToolTip.setVisible(true);
            fToolTip.setFocusableWindowState(false);
            if (policy != ClosePolicy.AUTO) {
                fToolTip.setFocusableWindowState(false);
            }

        } else {
            fToolTip.showWithAnimation(fContent, fAnchorX, fAnchorY);
        }

        ALL_FRAMES.add(this);

        // Closes the popup after a short delay once neither the parent window nor the
        // popup is active, unless closing must be explicit.
        fFocusListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (!fParentWindow.isActive()) {
                    // Ignore focus changes within the popup window
                    if (fToolTip.isActive()) {
                        return;
                    }

                    // Ignore focus loss when action is explicitly required
                    if (policy == ClosePolicy.EXPLICIT) {
                        return;
                    }

                    // The 100 ms delay lets focus settle before deciding. On Linux the close is
                    // not forced, so it is skipped if either window has become active by then.
                    Timer timer = new Timer(100, new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            close(!PlatformInfo.isLinux());
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();
                }
            }
        };

        // Close with the parent window, and re-show when its activation changes.
        fWindowListener = new WindowAdapter() {
            // Closing the parent window always force-closes the popup.
            public void windowClosed(WindowEvent e) {
                close();
            }

            public void windowActivated(WindowEvent e) {
                timerReshow();
            }

            public void windowDeactivated(WindowEvent e) {
                timerReshow();
            }
        };

        fToolTip.addWindowListener(new WindowAdapter() {
            public void windowDeactivated(WindowEvent e) {
                timerReshow();
            }
        });

        // Keep the popup positioned when the parent moves or resizes.
        fComponentListener = new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                update();
            }

            public void componentMoved(ComponentEvent e) {
                update();
            }
        };

        // Close the popup once the parent is no longer showing.
        fHierarchyListener = new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // The popup is force-closed as soon as any hierarchy change leaves the parent not
                // showing.
                if (!fParent.isShowing())
                    close();
            }
        };

        // Close the popup if the user presses Escape or the mouse outside the popup.
        fAwtListener = createAwtListener();
        // The global key and mouse listener is installed only for AUTO and ANY. EXPLICIT popups
        // ignore outside input.
        if (policy != ClosePolicy.EXPLICIT) {
            Toolkit.getDefaultToolkit().addAWTEventListener(fAwtListener, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        }

        // With no parent window, no focus, window, component or hierarchy listeners are added. The
        // popup then does not follow the parent and closes only through close(), closeAllPopups,
        // the AWT listener or the close button.
        if (fParentWindow == null) {
            return;
        }

        fParentWindow.addWindowListener(fWindowListener);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(fFocusListener);
        fParent.addComponentListener(fComponentListener);
        fParent.addHierarchyListener(fHierarchyListener);
        // The same listener is added to the parent window, so moving or resizing the whole window
        // also repositions the popup.
        fParentWindow.addComponentListener(fComponentListener);
    }

    public HintPopupFrame(@Nullable Window parentWindow, Component parent, String message, Icon icon,
                          boolean above, boolean noOverlap, ClosePolicy policy,
                          ReturnRunnable<Point> positioner, HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler) {
        // Text is wrapped to a scaled width of 660 and scrolls beyond a scaled height of 100.
        this(parentWindow, parent, createLabel(message, icon,
                ResolutionUtils.scaleSize(660), ResolutionUtils.scaleSize(100), hyperlinkHandler),
                above, noOverlap, policy, positioner);
    }

    public static JComponent createPopupContent(String message, Icon icon, boolean useHtmlCaption) {
        JComponent wrapper = new MJPanel();
        if (!useHtmlCaption) {
            wrapper.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = 0;
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 1.0;
            gc.weighty = 1.0;
            gc.insets = new Insets(8, 10, 4, 4);
            wrapper.add(createLabel(message, icon, null), gc);
        } else {
            wrapper.add(createLabel(message, icon, null));
        }
        wrapper.setName("wfa.message.popup");
        wrapper.setOpaque(false);
        return wrapper;
    }

    /**
     * Provides the anchor point for the popup. This is invoked whenever the popup's
     * display position needs to be updated.
     *
     * @return the location {@code (x, y)} the popup is anchored to
     */
    @NotNull
    protected Point determinePosition() {
        return fPositioner.run();
    }

    @Nullable
    protected TooltipWindow.TooltipWindowStyle createTooltipWindowStyle() {
        return null;
    }

    /**
     * Re-shows the popup after a short delay if the parent window or the popup is
     * active at that time, and brings the parent window to the front.
     */
    private void timerReshow() {
        Timer timer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The popup may already have been closed by the time the timer fires, which leaves
                // fToolTip null.
                if (fToolTip != null && ((fParentWindow != null && fParentWindow.isActive()) || fToolTip.isActive())) {
                    fToolTip.setVisible(true);
                    if (fParentWindow != null) {
                        fParentWindow.toFront();
                    }
                }
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    public static void closeAllPopups() {
        // ALL_FRAMES is a plain HashSet, so all access to it goes through the event dispatch
        // thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // The set is copied first because close() removes each frame from ALL_FRAMES, and
                // removing from a HashSet while iterating it directly would throw
                // ConcurrentModificationException.
                for (HintPopupFrame frame : new LinkedList<HintPopupFrame>(ALL_FRAMES)) {
                    frame.close();
                }
            }
        });
    }

    /**
     * Optionally provides a handler to process hyperlink events within our content.
     *
     * @param handler process to execute when the user activates a hyperlink (may be {@code null})
     * @deprecated Set this handler on content construction.
     */
    @Deprecated
    public void setHyperlinkHandler(HyperlinkTextLabel.HyperlinkHandler handler) {
        fHyperlinkHandler = handler;
    }

    /**
     * Repositions the popup.
     *
     * @param x new popup location x-coordinate
     * @param y new popup location y-coordinate
     */
    public void setLocation(int x, int y) {
        fToolTip.setLocation(x, y);
    }

    /**
     * First get the current popup position.  If the popup has moved then
     * update the popup.
     */
    private void update() {
        Point pos = determinePosition();
        // The tooltip is updated only when the anchor actually changes, so repeated resize or move
        // events at the same position cost nothing.
        if ((pos.getX() != fAnchorX) || (pos.getY() != fAnchorY)) {
            fAnchorX = (int) pos.getX();
            fAnchorY = (int) pos.getY();
            fToolTip.update(fContent, fAnchorX, fAnchorY);
        }
    }

    public void close() {
        close(true /*force*/);
    }

    public void repaint() {
        if (fToolTip != null)
            fToolTip.repaint();
    }

    public Component getContent() {
        return fContent;
    }

    public void close(boolean force) {
        // if this popup is not being forced closed - close it down only if both
        // the popupWindow is not active and the parentWindow is not either.
        boolean parentActive = ((fParentWindow != null) && fParentWindow.isActive());
        boolean toolTipActive = ((fToolTip != null) && fToolTip.isActive());
        boolean isInActive = (!parentActive && !toolTipActive);

        // A non-forced close does nothing while the parent window or the popup is active. A forced
        // close always proceeds.
        if (!force && !isInActive) {
            return;
        }

        // Removing a listener that was never added does nothing, so this is harmless when the
        // parent window was null. Calling close again removes nothing further.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(fFocusListener);
        if (fParentWindow != null) {
            fParentWindow.removeComponentListener(fComponentListener);
            fParentWindow.removeWindowListener(fWindowListener);
        }
        fParent.removeComponentListener(fComponentListener);
        fParent.removeHierarchyListener(fHierarchyListener);

        // fToolTip is nulled here, so dispose, AWT listener removal and deregistration from
        // ALL_FRAMES run at most once per frame.
        if (fToolTip != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(fAwtListener);
            fToolTip.dispose();
            fToolTip = null;
            ALL_FRAMES.remove(this);
        }
    }

    private static Component createLabel(String message, Icon icon, @Nullable HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler) {
        // A width of -1 means no wrapping width, and Integer.MAX_VALUE means no height cap.
        return createLabel(message, icon, -1, Integer.MAX_VALUE, hyperlinkHandler);
    }

    private static Component createLabel(String message, Icon icon, int width, int maxHeight,
                                         @Nullable HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler) {
        // Wrap the text in a scrollable whose viewport size can be capped.
        Holder scrollable = new Holder();

        final HyperlinkTextLabel messageLabel = new HyperlinkTextLabel(GuiUtils.convertNewlinesToLineBreaks(message),
                hyperlinkHandler != null ? hyperlinkHandler : new MatlabHyperlinkHandler()) {
            @Override
            protected JScrollPane makeScrollPane(JComponent scrollContent) {
                scrollable.set(new CappedSizeScrollable(scrollContent));
                return new TranslucentScrollPane((Component) scrollable.get());
            }
        };
        // The property keeps the message as passed in, before newlines are converted to line
        // breaks.
        messageLabel.getComponent().putClientProperty(PLAIN_TEXT_CLIENT_PROPERTY, message);

        // Compute width (and thus height) of the text, capped to our vertical maximum.
        Dimension textBounds = messageLabel.getHTMLPane().getPreferredSize();
        // A width of zero or less keeps the unwrapped preferred size. A positive width reflows the
        // HTML to that width, which changes the height.
        if (width > 0) {
            // If a preferred width has been specified, flow the text accordingly.
            textBounds = GuiUtils.getActualHtmlLabelSize(messageLabel.getHTMLPane(),
                    messageLabel.getText(), width);
        }
        // HyperlinkTextLabel calls makeScrollPane while it is being constructed, so the Holder is
        // already filled here. The Holder exists because the anonymous subclass cannot assign a
        // local variable.
        assert scrollable.get() != null;
        ((CappedSizeScrollable) scrollable.get()).setCappedSize(new Dimension(
                textBounds.width, Math.min(textBounds.height, maxHeight)));

        final Component text = messageLabel.getComponent();
        if (PlatformInfo.isMacintosh()) {
            text.setForeground(new Color(52, 52, 52));
        }
        text.setName("wfa.message.popup");

        // Lay out the icon next to the text; the text column is capped to the given width.
        final String columnSpec = (width > 0) ? String.format("fill:min(p;%d)", width) : "fill:p";

        CellConstraints cc = new CellConstraints();
        // Columns are a gap, the icon, a gap and the text. Rows are top padding, a vertically
        // centred content row and bottom padding.
        JComponent pane = new MJPanel(new FormLayout("3dlu, p, 6dlu, " + columnSpec,
                "4dlu, center:p, 3dlu"));
        pane.setOpaque(false);
        pane.add(new MJLabel(icon), cc.xy(2, 2));
        pane.add(text, cc.xy(4, 2));

        return pane;
    }

    private AWTEventListener createAwtListener() {
        return new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                // A press on a popup component that does not hold focus is ignored. Escape or a
                // mouse press anywhere else closes the popup.
                if (event.getID() == KeyEvent.KEY_PRESSED && event instanceof KeyEvent) {
                    KeyEvent keyEvent = (KeyEvent) event;
                    // Key events without a source component never close the popup.
                    if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE && keyEvent.getComponent() != null
                            && !isRelevantComponent(keyEvent.getComponent())) {
                        close(true);
                    }
                } else if (event.getID() == MouseEvent.MOUSE_PRESSED && event instanceof MouseEvent
                        && !isRelevantComponent(((MouseEvent) event).getComponent())) {
                    close(true);
                }
            }
        };
    }

    private boolean isRelevantComponent(Component c) {
        return SwingUtilities.isDescendingFrom(c, fToolTip) && !c.hasFocus();
    }

    private JComponent wrapWithCloseable(final Component content) {
        final int closeSize = GuiUtils.scaleForDPI(8);
        final JButton closeButton = new MJButton(GuiDefaults.createCloseIcon(closeSize, new Color(50, 50, 50, 120)));

        closeButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        closeButton.setContentAreaFilled(false);
        closeButton.setToolTipText(CoderResources.getString("wfa.popup.close"));
        closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        closeButton.setFocusPainted(false);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                close();
            }
        });

        JComponent wrapper = new MJPanel() {
            @Override
            public void doLayout() {
                // Layout is skipped until both the content and the close button have been added.
                if (getComponentCount() == 2) {
                    Dimension cbd = closeButton.getPreferredSize();
                    // The button sits at the top right, and the content is shifted down by half
                    // the button size. At an 8-pixel size, 200x50 content gives a 208x54 wrapper,
                    // with the button at x = 208 - 8 - 4 = 196.
                    closeButton.setBounds(getWidth() - closeSize - GuiUtils.scaleForDPI(4), 0, cbd.width, cbd.height);

                    Dimension cd = content.getPreferredSize();
                    content.setBounds(0, closeSize / 2, cd.width, cd.height);
                }
            }

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(content.getPreferredSize().width + closeSize,
                        content.getPreferredSize().height + closeSize / 2);
            }
        };

        wrapper.add(content);
        wrapper.add(closeButton);
        wrapper.revalidate();
        wrapper.setOpaque(false);
        return wrapper;
    }

    /**
     * A transparent scroll pane which, except on Linux, uses translucent scroll bars.
     */
    private static class TranslucentScrollPane extends MJScrollPane {
        TranslucentScrollPane(Component comp) {
            super(comp);
            setOpaque(false);
            getViewport().setOpaque(false);
            setBorder(null);
            getViewport().setBorder(null);
        }

        /**
         * On Linux the default scroll bars are used; elsewhere translucent ones are used.
         */
        public JScrollBar createVerticalScrollBar() {
            return !PlatformInfo.isLinux() ? new TranslucentScrollBar(JScrollBar.VERTICAL)
                    : super.createVerticalScrollBar();
        }

        public JScrollBar createHorizontalScrollBar() {
            return !PlatformInfo.isLinux() ? new TranslucentScrollBar(JScrollBar.HORIZONTAL)
                    : super.createHorizontalScrollBar();
        }

        private static class TranslucentScrollBar extends MJScrollBar {
            TranslucentScrollBar(int direction) {
                super(direction);
                setOpaque(false);
                putClientProperty("JScrollBar.fastWheelScrolling", true);
            }

            protected Graphics getComponentGraphics(Graphics graphics) {
                // Working on a copy keeps the changed composite from leaking into the caller's
                // Graphics.
                Graphics2D g2d = ((Graphics2D) graphics.create());
                if (g2d.getComposite() instanceof AlphaComposite) {
                    // Limit the 'max' alpha, and therefore visibility, of the scrollbar.
                    g2d.setComposite(AlphaComposite.SrcOver.derive(Math.min(0.65f,
                            ((AlphaComposite) g2d.getComposite()).getAlpha())));
                }
                return new CappedAlphaGraphics(g2d, 0.65f);
            }
        }

        private static class CappedAlphaGraphics extends ProxyGraphics {
            private final float fCappedAlpha;

            CappedAlphaGraphics(Graphics2D g2d, float cappedAlpha) {
                super(g2d);
                fCappedAlpha = cappedAlpha;
            }

            @Override
            @NotNull
            protected ProxyGraphics createChildGraphics(Graphics2D g2d) {
                // Child graphics created from this proxy keep the same cap, so painting through
                // create() is still limited.
                return new CappedAlphaGraphics(g2d, fCappedAlpha);
            }

            @Override
            public void setComposite(Composite comp) {
                super.setComposite(capComposite(comp));
            }

            @Override
            public Composite getComposite() {
                return super.getComposite();
            }

            @Nullable
            private Composite capComposite(@Nullable Composite comp) {
                if (comp != null && AlphaComposite.class.isInstance(comp)) {
                    AlphaComposite compSrc = (AlphaComposite) comp;
                    // Every alpha requested through this proxy is multiplied by the cap. With a
                    // cap of 0.65, alpha 1.0 becomes 0.65 and alpha 0.5 becomes 0.325.
                    return AlphaComposite.getInstance(compSrc.getRule(), compSrc.getAlpha() * fCappedAlpha);
                } else {
                    // A composite that is not an AlphaComposite is dropped, and the current
                    // composite is kept.
                    return getComposite();
                }
            }
        }
    }

    /**
     * Wraps a scrollable component and caps its preferred viewport size to a given size,
     * so that a scroll pane around it does not grow beyond that size.
     */
    private static class CappedSizeScrollable extends MJComponent implements Scrollable {
        private final Scrollable fDelegate;
        private Dimension fCappedSize;

        CappedSizeScrollable(Component delegate) {
            // Only Scrollable components are accepted, because scroll increments are forwarded to
            // them. Anything else throws IllegalArgumentException.
            if (!Scrollable.class.isInstance(delegate)) {
                throw new IllegalArgumentException("Component must be scrollable: " +
                        delegate.getClass());
            }
            fDelegate = (Scrollable) delegate;

            setLayout(new BorderLayout());
            add(delegate);
        }

        void setCappedSize(Dimension size) {
            fCappedSize = size;
            setMaximumSize(fCappedSize);
        }

        /**
         * Width is the smaller of the cap and the preferred width. If the text fits within the
         * capped width, height is the smaller of the cap and the preferred height; otherwise
         * height is the full capped height. With a cap of 660x100: preferred 500x240 gives
         * 500x100, 500x60 gives 500x60, and 700x40 gives 660x100.
         */
        public Dimension getPreferredScrollableViewportSize() {
            // Overrides the delegate's viewport size, which may be larger than
            // we actually want to be.
            if (fCappedSize == null) {
                // Before setCappedSize has run, the viewport simply uses the preferred size.
                return getPreferredSize();
            }

            final Dimension preferredSize = getPreferredSize();
            final int width = Math.min(fCappedSize.width, preferredSize.width);
            final int height = Math.min(fCappedSize.height, ((preferredSize.width < fCappedSize.width)) ?
                    preferredSize.height : Short.MAX_VALUE);
            return new Dimension(width, height);
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return fDelegate.getScrollableUnitIncrement(visibleRect, orientation, direction);
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return fDelegate.getScrollableBlockIncrement(visibleRect, orientation, direction);
        }

        /**
         * Neither dimension tracks the viewport, so content larger than the cap scrolls instead of
         * being squeezed.
         */
        public boolean getScrollableTracksViewportWidth() {
            return false;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
}
