package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * Manages the activation, extension, and collapsing of a {@link PopupBar}.
 * <p/>
 * Pops up a hint at the right point in the workflow. The popup bar is
 * dismissed when a block begins, a new hint arrives, etc.  The user
 * may also collapse the popup bar manually
 */
public final class PopupBarManager {
    /**
     * WAITING_FOR_READY_STATE holds while any Block lives. SPECIAL_HINT keeps regular hints from
     * replacing it.
     */
    public enum State {
        WAITING_FOR_READY_STATE,
        INITIAL_HINT,
        NO_HINT,
        SPECIAL_HINT,
        HINT,
    }

    @Nullable private final FindPanel fFindPanel;

    private final PopupBar fPopupBar;
    private final Set<Block> fBlocks;
    private final MulticastChangeListener fMulticastChangeListener;
    private final ChangeListener fChangeListener;

    private PopupBarContent fContent;
    private boolean fOpen;
    private PopupHintProvider fHintProvider;
    private OutputPane fOutputPane;
    private State fState;

    /**
     * Construct a popup bar manager without Find capabilities
     *
     * @param animator an animator for the popup bar
     */
    public PopupBarManager(Animator animator) {
        this(animator, null);
    }

    /**
     * Construct a popup bar manager using Find callback {@code doFind}.
     *
     * @param animator an animator for the popup bar
     * @param adapter  a {@link FindAdapter} or null if doFind should result in {@link UnsupportedOperationException}
     */
    public PopupBarManager(final Animator animator, @Nullable final FindAdapter adapter) {
        fFindPanel = adapter != null ? new FindPanel(adapter) : null;
        fPopupBar = new PopupBar(animator);
        fBlocks = new HashSet<>();
        fMulticastChangeListener = new MulticastChangeListener();

        fChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateHint();
            }
        };
    }

    /**
     * @return the {@link PopupBar} managed by this manager
     */
    public PopupBar getPopupBar() {
        return fPopupBar;
    }

    /**
     * A blocking reason for the manager.
     */
    public class Block {
        Block() {
            // A new block closes a showing hint or special hint. Content shown through show or
            // doFind is left open.
            if (fState == State.HINT || fState == State.SPECIAL_HINT) {
                closePopup();
            }

            fState = State.WAITING_FOR_READY_STATE;
            fBlocks.add(this);
        }

        public void dispose() {
            // Only removing the last outstanding block resets to NO_HINT and re-queries the hint
            // provider. A repeated dispose changes nothing.
            final boolean changed = fBlocks.remove(this) && fBlocks.isEmpty();
            if (changed) {
                fState = State.NO_HINT;
                updateHint();
            }
        }
    }

    /**
     * Register a change listener.
     *
     * @param listener a listener
     */
    public void addChangeListener(ChangeListener listener) {
        fMulticastChangeListener.addChangeListener(listener);
    }

    /**
     * Unregister a change listener.
     *
     * @param listener a listener
     */
    public void removeChangeListener(ChangeListener listener) {
        fMulticastChangeListener.removeChangeListener(listener);
    }

    /**
     * Publish the current state.
     *
     * @param open is this manager now active?
     */
    private void fireChange(boolean open) {
        // Listeners hear only transitions, so repeated show calls notify once.
        if (fOpen != open) {
            fOpen = open;
            fMulticastChangeListener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Are we showing the popup bar now?
     *
     * @return true iff we're showing a hint or content in the popup bar
     */
    public boolean isPopupBarOpen() {
        return fOpen;
    }

    public State getState() {
        return fState;
    }

    /**
     * Set the output pane this manager supports.
     *
     * @param outputPane an {@link OutputPane}
     */
    public void setOutputPane(OutputPane outputPane) {
        fOutputPane = outputPane;
    }

    /**
     * Set the manager's hint provider
     *
     * @param provider a {@link PopupHintProvider} or null if no hints should be provided
     */
    public void setHintProvider(PopupHintProvider provider) {
        // Moves the listener to the new provider, so the old one no longer triggers updateHint.
        if (fHintProvider != null) {
            fHintProvider.removeChangeListener(fChangeListener);
        }

        fHintProvider = provider;

        if (fHintProvider != null) {
            fHintProvider.addChangeListener(fChangeListener);
        }
    }

    public Block block() {
        return new Block();
    }

    /**
     * Updates the manager with the current hint provider.
     */
    public void updateHint() {
        if (fState != State.WAITING_FOR_READY_STATE) {
            if (fState != State.SPECIAL_HINT) {
                // Regular hints need an output pane that is not running a task and whose
                // hasBuildErrors(WARNING) is false. Otherwise nothing changes.
                if (fOutputPane != null && !fOutputPane.isRunningTask() && !fOutputPane.hasBuildErrors(BuildErrorSeverity.WARNING)) {
                    final String hint = fHintProvider == null ? null : fHintProvider.getCurrentHint();

                    if (hint != null) {
                        fState = State.HINT;
                        fPopupBar.update(new HintContent(hint));
                        fPopupBar.extend();
                        fireChange(true);
                    } else if (fState == State.HINT) {
                        closePopup();
                    }

                }
            }
        }
    }

    public PopupBarContent getContent() {
        return fContent;
    }

    /**
     * Show popup bar content, displacing the current content if present.
     *
     * @param content the content to show
     */
    public void show(PopupBarContent content) {
        // fState is not changed here, so a later updateHint may replace this content with a hint.
        fContent = content;
        fPopupBar.update(content);
        fPopupBar.extend();
        fireChange(true);
    }

    /**
     * Show a special hint, which supersedes regular and initial hints until it's
     * closed with {@link #hideSpecialHint}.
     *
     * @param message hint text
     */
    public void showSpecialHint(String message) {
        // Stays until hideSpecialHint, closePopup or a new Block. updateHint skips this state.
        fState = State.SPECIAL_HINT;
        fPopupBar.update(new HintContent(message));
        fPopupBar.extend();
        fireChange(true);
    }

    /**
     * Hide the special hint shown with {@link #showSpecialHint}.
     */
    public void hideSpecialHint() {
        if (fState == State.SPECIAL_HINT) {
            closePopup();
        }
    }

    /**
     * @return the popup bar swing's component
     */
    public JComponent getPopupBarComponent() {
        return fPopupBar.getComponent();
    }

    /**
     * Invoke a Find user interface.
     */
    public void doFind() {
        if (fFindPanel != null) {
            // The Find panel is shown without fireChange, so isPopupBarOpen does not reflect it.
            fPopupBar.update(fFindPanel);
            fPopupBar.extend();
        } else {
            throw new UnsupportedOperationException("Find not supported in this widget configuration");
        }

    }

    /**
     * Is the Find user interface open?
     *
     * @return true iff the Find user interface is open
     */
    public boolean isFindOpen() {
        return fFindPanel != null && fPopupBar.isExtended() && fPopupBar.getContent().equals(fFindPanel);
    }


    /**
     * Release resources.
     */
    public void dispose() {
        // Only the hint provider is released; the popup bar is left as it is.
        if (fHintProvider != null) {
            fHintProvider.removeChangeListener(fChangeListener);
            fHintProvider.dispose();
            fHintProvider = null;
        }
    }

    /**
     * Close the bar.
     */
    public void closePopup() {
        // The state changes at once, but listeners hear "closed" only after the collapse animation
        // completes.
        fState = State.NO_HINT;
        fPopupBar.collapse(new Runnable() {
            public void run() {
                fireChange(false);
            }
        });
    }

    /**
     * Show the initial hint, if there is one and Find is not open.
     */
    public void enterReadyState() {
        final String initialHint = fHintProvider == null ? null : fHintProvider.getInitialHint();
        if (initialHint != null && !isFindOpen()) {
            // No fireChange here, so isPopupBarOpen is not set by an initial hint.
            fState = State.INITIAL_HINT;
            fPopupBar.update(new HintContent(initialHint));
            fPopupBar.extend();
        }
    }

    /**
     * {@link PopupBarContent} for text hints.
     */
    private class HintContent implements PopupBarContent {
        private final String fText;

        private Component fCloseComponent;

        HintContent(String text) {
            fText = text;
        }

        public JComponent createComponent(final MJButton close) {
            fCloseComponent = close;

            // Off the Mac, the button sits in a transparent, non-floatable toolbar, and that
            // wrapper is what gets laid out.
            if (!PlatformInfo.isMacintosh()) {
                MJToolBar toolBar = new MJToolBar();
                toolBar.add(close);

                toolBar.setFloatable(false);
                toolBar.setOpaque(false);
                fCloseComponent = toolBar;
            }

            final MJLabel label = new MJLabel(fText);
            final MJPanel panel = new MJPanel(null) {
                public void doLayout() {
                    super.doLayout();

                    final Dimension size = label.getPreferredSize();
                    // Label sits 4 pixels from the left, centred vertically. For example, a
                    // 30-pixel panel with a 16-pixel label puts it at y 7.
                    label.setBounds(4,
                            getHeight() / 2 - size.height / 2,
                            size.width,
                            size.height);

                    final Dimension toolBarSize = fCloseComponent.getPreferredSize();
                    // The close component sits 4 pixels in from the right edge, centred
                    // vertically.
                    fCloseComponent.setBounds((getWidth() - toolBarSize.width - 4),
                            getHeight() / 2 - toolBarSize.height / 2,
                            toolBarSize.width,
                            toolBarSize.height);
                }

                public Dimension getPreferredSize() {
                    final Dimension labelSize = label.getPreferredSize();
                    final Dimension closeSize = close.getPreferredSize();

                    // Adds 8 pixels of padding after each part. For example, a 100x16 label and a
                    // 20x20 button give 136 x max(20, 24) = 136x24.
                    return new Dimension(labelSize.width + 8 + closeSize.width + 8, Math.max(closeSize.height, labelSize.height + 8));
                }
            };

            panel.setOpaque(false);
            panel.add(label);
            panel.add(fCloseComponent);
            return panel;
        }


        @Override
        public void activate() {

        }

        public void close() {

        }

        public String getCloseButtonText() {
            return BuiltInResources.getString("button.close");
        }


    }
}
