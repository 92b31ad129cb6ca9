package com.mathworks.toolbox.coder.wfa.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.toolbox.coder.app.PopupBarContent;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Base implementation for popup bar content panel with an optional "Run" button.
 */
public abstract class PopupBarOptionPanel implements PopupBarContent {

    /**
     * fComponent is the outer panel returned to the popup bar. fContentPane holds the subclass
     * content.
     */
    private final MJPanel fComponent;
    private final MJPanel fContentPane;
    private final PropertyChangeListener fBoundListener;

    private Runnable fCloseRunnable;
    private Action fBoundAction;
    private boolean fInitialized;

    /**
     * Construct a new configuration panel.
     */
    protected PopupBarOptionPanel() {
        fContentPane = new MJPanel();
        fContentPane.setOpaque(false);
        fComponent = new MJPanel();
        fComponent.setOpaque(false);
        // Mirrors the bound action's enabled state. Other property changes are ignored.
        fBoundListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("enabled")) {
                    // The listener is only ever registered while fBoundAction is non-null.
                    assert fBoundAction != null;
                    setEnabled(fBoundAction.isEnabled());
                }
            }
        };
    }

    /**
     * Construct a new configuration panel whose toggle button will be deselected when closing. The
     * button should be the popup's associated action button.
     *
     * @param button The toggle button.
     */
    protected PopupBarOptionPanel(final MJToggleButton button) {
        // By default, closing deselects the popup's toggle button. A later setCloseRunnable call
        // replaces this behavior.
        this();
        setCloseRunnable(new Runnable() {
            @Override
            public void run() {
                button.setSelected(false);
            }
        });
    }

    /**
     * Set the runnable for the panel to perform when it is closed.
     *
     * @param runnable The runnable.
     */
    public void setCloseRunnable(Runnable runnable) {
        fCloseRunnable = runnable;
    }

    /**
     * Bind the panel to a particular action state. Synchronizes the enabled state of the panel
     * to that of the action.
     *
     * @param action The bound action.
     */
    public void bindToActionState(Action action) {
        // Detaches from the previous action first so it no longer drives this panel. Passing null
        // unbinds and leaves the current enabled state as it is.
        if (fBoundAction != null) {
            fBoundAction.removePropertyChangeListener(fBoundListener);
        }
        fBoundAction = action;
        if (fBoundAction != null) {
            fBoundAction.addPropertyChangeListener(fBoundListener);
            setEnabled(fBoundAction.isEnabled());
        }
    }

    /**
     * @return The "content pane" for the GUI
     */
    protected MJPanel getContentPane() {
        return fContentPane;
    }

    @Override
    public void close() {
        // With no close runnable set, close does nothing.
        if (fCloseRunnable != null) {
            fCloseRunnable.run();
        }
    }

    @Override
    public JComponent createComponent(MJButton closeButton) {
        // The component is built only once. Later calls return the same panel and ignore the
        // closeButton argument.
        if (!fInitialized) {
            JComponent buttonHeader;
            if (PlatformInfo.isMacintosh()) {
                // On Mac the button is used directly
                buttonHeader = closeButton;
            } else {
                // Elsewhere the button is wrapped in a fixed, transparent toolbar
                MJToolBar toolbar = new MJToolBar();
                toolbar.setFloatable(false);
                toolbar.setOpaque(false);
                toolbar.add(closeButton);
                buttonHeader = toolbar;
            }

            layoutComponent(fComponent, buttonHeader);
            fInitialized = true;
        }
        return fComponent;
    }

    protected void layoutComponent(JComponent target, JComponent buttonHeader) {
        // The first column grows only when shouldStretch() is true. The first row is centered and
        // the second row absorbs extra height.
        target.setLayout(new FormLayout(
                shouldStretch() ? "fill:d:grow, 3dlu, fill:d, 3dlu" : "fill:d, 3dlu, fill:d, 3dlu",
                "center:d, 0dlu:grow"));

        CellConstraints cc = new CellConstraints();
        fComponent.add(fContentPane, cc.xy(1, 1));
        if (buttonHeader != null) {
            fComponent.add(buttonHeader, cc.xy(3, 1));
        }
    }

    protected MJButton createRunButton() {
        MJButton button;
        // Both platforms use the same label; Mac also applies the round-rect button style.
        if (PlatformInfo.isMacintosh()) {
            button = new MJButton(BuiltInResources.getString("button.run"));
            button.putClientProperty("JButton.buttonType", "roundRect");
        } else {
            button = new MJButton(BuiltInResources.getString("button.run"));
        }
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runAction();
            }
        });
        return button;
    }

    protected abstract void runAction();

    protected boolean shouldStretch() {
        return false;
    }

    /**
     * No-op by default. Subclasses override it to react to the bound action's enabled state.
     */
    protected void setEnabled(boolean enabled) {
    }
}
