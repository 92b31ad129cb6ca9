package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * <code>DefaultDialogPanel</code> is the default
 * <code>DialogPanel</code>. It displays a single component in its
 * center, which is replaced through <code>setDialog</code>. When the
 * tree selection is cleared, an empty panel is shown.
 */
public class DefaultDialogPanel
    extends AbstractDialogPanel
    implements TreeSelectionListener {

    /** The utilities object for message reporting etc. **/
    private final ExplorerUtilities utils = ExplorerUtilities.getInstance();

/**
 * Constructor
 */
public DefaultDialogPanel() {
}

///////////////////////////////////////////////////////////////////////////
// Methods required to implement the DialogPanelInterface
///////////////////////////////////////////////////////////////////////////

/**
 * Set the component displayed in the <code>MJPanel</code>, replacing
 * any component shown before.
 */
public void setDialog(final JComponent panel) {
    // Swap the content on the event dispatching thread.
    Runnable runner = new Runnable() {
        public void run() {
            // removeAll first keeps a single component in the panel. revalidate redoes the layout
            // before repaint draws it.
            removeAll();
            add(panel, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
    };
    // The swap is run through invokeInEventThread so Swing is touched from the event dispatch
    // thread.
    utils.invokeInEventThread(runner);
}

/**
 * A tree selection event has been sent to this <code>DialogPanel</code>.
 * When nothing is selected any more, an empty panel is shown.
 */
public void valueChanged(TreeSelectionEvent event) {
    // Only a cleared selection is handled here. A new selection leaves the shown dialog unchanged
    // until setDialog is called.
    if ( event.getNewLeadSelectionPath() == null ) {
        setDialog( new MJPanel() ); // Use empty panel
    }
}
}
