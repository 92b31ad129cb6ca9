/*
 * Decides which message the shared popup bar shows and when, using a small state machine.
 * enterReadyState shows the initial ranges hint when some proposed types are missing, and a model
 * change closes that hint once simulation or derived ranges exist. Each status change calls
 * updateHint, which shows the outdated-code or static-analysis-rerun hint or closes an earlier one
 * of those. A Block holds ordinary hints back until the last block is disposed, after which hints
 * are worked out again. Special hints and the find panel use the same bar, and updateHint does
 * nothing until setOutputPane has supplied a pane.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ReturnRunnable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

public final class PopupBarManager {

    private final ConversionModel fModel;
    private final ConversionStatusManager fStatus;
    private final FindPanel fFindPanel;
    private final Window fWindow;
    private final Component fComponent;
    private final ReturnRunnable<Point> fDataCollectionPositioner;

    private final PropertyChangeListener fModelListener;
    private final PropertyChangeListener fStatusListener;

    private final PopupBar fPopupBar;
    /**
     * Blocks not yet disposed; Block does not override equals, so each instance counts once and
     * disposing one twice is harmless because the second remove returns false.
     */
    private final Set<Block> fBlocks;

    private OutputPane fOutputPane;
    /**
     * Starts null, which updateHint treats like NO_HINT because it is neither the waiting nor the
     * special state.
     */
    private State fState;

    private enum State {
        WAITING_FOR_READY_STATE,
        INITIAL_HINT,
        NO_HINT,
        SPECIAL_HINT,
        HINT
    }

    public PopupBarManager(ConversionModel model,
                           ConversionStatusManager status,
                           Window window,
                           Component component,
                           FindAdapter findAdapter,
                           ReturnRunnable<Point> dataCollectionPositioner) {
        fModel = model;
        fStatus = status;
        fWindow = window;
        fFindPanel = new FindPanel(findAdapter);
        fComponent = component;
        fDataCollectionPositioner = dataCollectionPositioner;
        fPopupBar = new PopupBar();
        fBlocks = new HashSet<Block>();
        fModelListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Only the initial ranges hint closes on model changes; status hints, special
                // hints and the find panel stay.
                if (fState == State.INITIAL_HINT && (fModel.hasSimulationRanges() || fModel.hasDerivedRanges())) {
                    closePopup();
                }
            }
        };
        fModel.addPropertyChangeListener(fModelListener);
        fStatusListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                updateHint();
            }
        };
        fStatus.addPropertyChangeListener(fStatusListener);
    }

    public class Block {
        /**
         * An ordinary status hint is closed, but an initial or special hint or the find panel
         * stays on screen while blocked; the state becomes waiting in every case, so
         * hideSpecialHint no longer matches afterwards.
         */
        Block() {
            if (fState == State.HINT) {
                closePopup();
            }
            fState = State.WAITING_FOR_READY_STATE;
            fBlocks.add(this);
        }

        public void dispose() {
            // Hints resume only when this call removed the last outstanding block.
            if (fBlocks.remove(this) && fBlocks.isEmpty()) {
                // NO_HINT is set before updateHint so that its waiting-state guard lets the check
                // through.
                fState = State.NO_HINT;
                updateHint();
            }
        }
    }

    public void setOutputPane(OutputPane outputPane) {
        fOutputPane = outputPane;
    }

    public Block block() {
        return new Block();
    }

    /**
     * The outdated-code hint wins over the rerun hint: if both apply, the outdated message shows;
     * if code is outdated but a check is pending, the rerun condition is tried next. Extending an
     * already open bar only swaps its content.
     */
    public void updateHint() {
        if (fState != State.WAITING_FOR_READY_STATE &&
            fState != State.SPECIAL_HINT &&
            fOutputPane != null && !fOutputPane.isRunningTask() && !fOutputPane.hasBuildErrors()) {

            if (fStatus.isSourceCodeOutdated() && !fStatus.hasPendingCheck()) {
                fState = State.HINT;
                fPopupBar.update(new HintContent(CoderResources.getString("f2f.hint.outdatedCode")));
                fPopupBar.extend();
            } else if (fStatus.needsStaticAnalysisRerun() && fModel.hasDerivedRanges()) {
                fState = State.HINT;
                fPopupBar.update(new HintContent(CoderResources.getString("f2f.hint.needsStaticAnalysisRerun")));
                fPopupBar.extend();
            } else {
                // Only an ordinary status hint is closed here; an initial hint or the find panel
                // remains.
                if (fState == State.HINT) closePopup();
            }
        }
    }

    /**
     * Replaces whatever is shown, even while blocked, and updateHint then leaves it alone until
     * hideSpecialHint or closePopup.
     */
    public void showSpecialHint(String message) {
        fState = State.SPECIAL_HINT;
        fPopupBar.update(new HintContent(message));
        fPopupBar.extend();
    }

    public void hideSpecialHint() {
        if (fState == State.SPECIAL_HINT) closePopup();
    }

    public JComponent getPopupBarComponent() {
        return fPopupBar.getComponent();
    }

    public void doFind() {
        // The state is left as it was, so a later status change can replace the find panel with a
        // hint.
        fPopupBar.update(fFindPanel);
        fPopupBar.extend();
    }

    public boolean isFindOpen() {
        // Also true while the find panel is still opening or already closing.
        return fPopupBar.isExtended() && fPopupBar.getContent() == fFindPanel;
    }

    public void dispose() {
        fModel.removeChangeListener(fModelListener);
        fStatus.removePropertyChangeListener(fStatusListener);
    }

    /**
     * Collapses whatever content is shown, the find panel included, and clears any hint state.
     */
    public void closePopup() {
        fState = State.NO_HINT;
        fPopupBar.collapse();
    }

    public void enterReadyState() {
        // Skipped while the find panel is open so the ranges hint does not replace it.
        if (!fModel.hasAllProposedTypes() && !isFindOpen()) {
            fState = State.INITIAL_HINT;
            fPopupBar.update(new HintContent(CoderResources.getString(PlatformInfo.isMacintosh() ?
                                                                      "f2f.hint.ranges.mac" : "f2f.hint.ranges")));
            fPopupBar.extend();
        }
    }

    private class HintContent implements PopupBarContent {

        private final String fText;
        /**
         * Either the close button itself (Mac) or a flat toolbar wrapping it (elsewhere); doLayout
         * positions whichever it is.
         */
        private Component fCloseComponent;

        HintContent(String text) {
            fText = text;
        }

        public JComponent createComponent(final MJButton closeButton) {
            fCloseComponent = closeButton;
            if (!PlatformInfo.isMacintosh()) {
                final MJToolBar buttonBar = new MJToolBar();
                buttonBar.add(closeButton);
                buttonBar.setFloatable(false);
                buttonBar.setOpaque(false);
                fCloseComponent = buttonBar;
            }

            final MJLabel label = new MJLabel(fText);
            // With no layout manager, doLayout places the label 4 pixels from the left and the
            // close component 4 pixels from the right, both centred vertically: a 30-pixel-high
            // panel with a 16-pixel label puts the label at y = 7.
            final MJPanel updatePanel = new MJPanel(null) {
                @Override
                public void doLayout() {
                    super.doLayout();
                    final Dimension labelSize = label.getPreferredSize();
                    label.setBounds(4, getHeight()/2 - labelSize.height/2, labelSize.width, labelSize.height);

                    final Dimension buttonSize = fCloseComponent.getPreferredSize();
                    fCloseComponent.setBounds(getWidth() - buttonSize.width - 4, getHeight()/2 - buttonSize.height/2,
                                              buttonSize.width, buttonSize.height);
                }

                @Override
                public Dimension getPreferredSize() {
                    final Dimension labelSize = label.getPreferredSize();
                    final Dimension buttonSize = closeButton.getPreferredSize();
                    // Width is label plus button plus 16 pixels of padding; height is the larger
                    // of the button and the label plus 8. The button itself is measured, not the
                    // toolbar around it.
                    return new Dimension(labelSize.width + 8 + buttonSize.width + 8,
                                         Math.max(buttonSize.height, labelSize.height + 8));
                }
            };
            updatePanel.setOpaque(false);
            updatePanel.add(label);
            updatePanel.add(fCloseComponent);
            return updatePanel;
        }

        public void activate() {
        }

        public void close() {
        }

        @Override
        public String getCloseButtonText() {
            // Off Mac this text is not shown, because the close button there displays only the
            // icon.
            return BuiltInResources.getString("button.close");
        }
    }
}
