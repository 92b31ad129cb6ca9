package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.pmode.Labs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A label that can display the selected labs for a particular OutputWindow
 * and can be used to display a pop-up menu for setting the labs that
 * the displayed OutputWindow is showing.
 */
class OutputSelector extends MJLabel {
    private final Labs fLabs;

    /** Window which currently being controlled by this selector */
    private OutputWindow fOutputWindow;

    /** Listener to receive notification of any source changes for the currently
     * selected OutputWindow */
    private final OutputWindow.SourcesListener fListener;


    /**
     * Create a label that will display the selected labs for
     * the supplied OutputWindow.  If a null OutputWindow is supplied, then
     * this label will be empty.  You may later change the OutputWindow
     * you are controlling by using setSelectorFor().
     * @param labs the labs of the parallel job
     * @param outputWindow the output window for which the selected labs
     * will be displayed
     */
    OutputSelector(final Labs labs, final OutputWindow outputWindow) {
        // The text is computed from the constructor arguments because fields cannot be used before
        // super. A null window gives an empty label.
        super(outputWindow == null ? ""
                                   : Utilities.labsToString(
                                        outputWindow.getSources(),
                                        Utilities.allLabs(labs)),
              Utilities.DOWN_ARROW_ICON,
              SwingConstants.LEADING);

        fLabs = labs;
        fOutputWindow = outputWindow;

        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        setHorizontalTextPosition(SwingConstants.LEADING);
        setToolTipText(ParallelUI.sRes.getString("tip.SelectDisplayedLabs"));
        // A new popup is built on every press, so its range follows the current number of labs.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                // Setup the IntSetPopup so that it represents the range of
                // available labs and the currently selected labs for this display
                final IntSetPopup popup
                    = new IntSetPopup(1, fLabs.getNumLabs(),
                            ParallelUI.sRes.getString("label.ThisLab"),
                            ParallelUI.sRes.getString("title.SelectTargetLabs"));
                // Without a window the popup starts with an empty selection.
                if (fOutputWindow != null) {
                    popup.setValue(fOutputWindow.getSources());
                }

                // Update the displayed selection when a change is made
                popup.show(OutputSelector.this,
                           0,
                           OutputSelector.this.getHeight(),
                           new ChangeListener() {
                                // This only pushes the choice to the window. The label text
                                // changes when the window reports the change back through
                                // fListener.
                                public void stateChanged(ChangeEvent ce) {
                                    if (fOutputWindow != null) {
                                        fOutputWindow.setSources(popup.getValue());
                                    }
                                }
                            });
            }
        });

        // Create a listener to catch any changes made to the sources of
        // whichever OutputWindow we are currently supervising
        fListener = new OutputWindow.SourcesListener() {
            // This uses the window that sent the change rather than fOutputWindow.
            public void sourcesChanged(final OutputWindow window) {
                setText(Utilities.labsToString(window.getSources(),
                                               Utilities.allLabs(fLabs)));
            }
        };

        // Add ourselves to the list of people interested in source changes
        if (fOutputWindow != null) {
            fOutputWindow.addSourcesListener(fListener);
        }
    }

    /**
     * Controls the details shown by this OutputSelector, i.e. which output
     * window it reports details about.  This is useful to switch the windows
     * managed when the current pane is switched or when you swap output panels.
     *
     * @param window the output window for which the selected labs will be displayed
     */
    void setSelectorFor(final OutputWindow window) {
        // The listener is detached first, so later source changes in the old window no longer
        // rewrite this label.
        if (fOutputWindow != null) {
            fOutputWindow.removeSourcesListener(fListener);
        }

        fOutputWindow = window;

        if (fOutputWindow != null) {
            fOutputWindow.addSourcesListener(fListener);
            // Switching windows fires no source change, so the label is refreshed here. With a
            // null window the old text stays on the label.
            fListener.sourcesChanged(fOutputWindow);
        }
    }
}
