/*
 * Base for a split toolbar toggle: one part runs a shortcut action, and the other shows or closes
 * the content in a shared popup bar. The action's "checked" property drives everything. Whenever
 * it changes, a listener shows or hides the popup and calls postActionPerformed. Closing the
 * content from inside resets the property through a close runnable. createManagedToggle builds the
 * button, attaches it, and mirrors the visible state into the button's client property. The
 * manager and content may both be null, in which case only the shortcut and toggle state remain.
 */
package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.app.PopupBarContent;
import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.nwfa.ToolbarComponent;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.core.PopupBarOptionPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Toggle action that shows or closes a popup bar.
 * 
 * @see PopupBarManager
 */
public abstract class PopupBarToggleAction extends MJAbstractAction {
    /**
     * Client property key under which the attached button receives the popup's visible flag as a
     * Boolean.
     */
    public static final String TOGGLE_STATE_KEY = "wfa.f2f.popupBar.toggleState";

    private final PopupBarManager fPopupBarManager;
    private final PopupBarContent fPopupBarContent;

    /**
     * Set once by createManagedToggle; until then, state updates are kept only in fVisible.
     */
    private JComponent fAttachedComponent;

    /**
     * The last visibility requested through setPopupVisible, copied onto the attached component.
     */
    private boolean fVisible;
    
    public PopupBarToggleAction(String name,
                                @Nullable Icon icon,
                                @Nullable PopupBarManager manager,
                                @Nullable PopupBarOptionPanel content) {
        super(name, icon);
        fPopupBarManager = manager;
        fPopupBarContent = content;

        addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the "checked" property drives the popup; every change, on or off, also
                // calls postActionPerformed(false).
                if (evt.getPropertyName().equals("checked")) {
                    setPopupVisible(isSelected());
                    postActionPerformed(false);
                }
            }
        });

        if (content != null) {
            // When the content asks to close, the action is unselected, which fires "checked" and
            // so hides the popup through the listener above.
            content.setCloseRunnable(new Runnable() {
                @Override
                public void run() {
                    setSelected(false);
                }
            });
        }
    }

    private Color getPopupBarRepresentativeColor() {
        return fPopupBarManager != null ? fPopupBarManager.getPopupBar().getRepresenativeColor() : null;
    }

    private void attachComponent(@NotNull JComponent component) {
        fAttachedComponent = component;
        updateComponentToggleState();
    }

    /**
     * Showing always hands this action's content to the manager. Hiding closes the popup only when
     * it currently holds this action's content, so another toggle's popup is not closed by
     * mistake.
     */
    protected void setPopupVisible(boolean visible) {
        fVisible = visible;
        if (visible) {
            if (fPopupBarManager != null) {
                fPopupBarManager.show(fPopupBarContent);
            }
        } else if (isContentCurrent()) {
            fPopupBarManager.closePopup();
        }
        updateComponentToggleState();
    }
    
    protected final void updateComponentToggleState() {
        if (fAttachedComponent != null) {
            fAttachedComponent.putClientProperty(TOGGLE_STATE_KEY, fVisible);
        }
    }
    
    /**
     * Returns false when there is no manager. Otherwise it is true when the popup bar's current
     * content is not reported as different from this action's content.
     */
    private boolean isContentCurrent() {
        return fPopupBarManager != null &&
               !Utilities.areValuesDifferent(fPopupBarManager.getPopupBar().getContent(),
                                             fPopupBarContent);
    }

    @NotNull
    public static ToolbarComponent createManagedToggle(ToolbarBuilder b,
                                                       final PopupBarToggleAction action) {
        // The split toggle routes clicks through fireShortcutActionIfReady rather than through
        // actionPerformed.
        ToolbarComponent toggle = b.addHeaderSplitToggle(action, new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                // Either toggle the popup or fire the shortcut action.
                action.fireShortcutActionIfReady(e);
            }
        });
        action.attachComponent((JComponent) toggle.getComponent());
        // When the popup bar has a representative color, the toggle's selection indicator uses it.
        if (action.getPopupBarRepresentativeColor() != null) {
            toggle.setProperty("selection-indicator-color",
                               action.getPopupBarRepresentativeColor());
        }
        return toggle;
    }

    /**
     * Intentionally empty, because clicks arrive through the listener registered in
     * createManagedToggle.
     */
    @Override public void actionPerformed(ActionEvent e) {

    }

    /**
     * When the shortcut is ready, it runs and then postActionPerformed(true) is called. Otherwise,
     * selecting the action fires "checked", which shows the popup and calls
     * postActionPerformed(false).
     */
    void fireShortcutActionIfReady(ActionEvent e) {
        if (isShortcutReady()) {
            shortcutActionPerformed(e);
            postActionPerformed(true);
        } else {
            setSelected(true);
        }
    }

    /**
     * Called when the shortcut action is triggered for the toggle.
     */
    protected abstract void shortcutActionPerformed(ActionEvent e);


    /**
     * Called after the action is performed, whether it is performed
     * by opening the popup or running the shortcut.
     */
    protected void postActionPerformed(boolean wasShortcutAction) {

    }

    /**
     * Checks whether the shortcut action can run; if not, the popup is shown instead.
     * Override this to include validation checks on the button action
     * @return If the {@link #shortcutActionPerformed(ActionEvent)} is enabled
     */
    protected boolean isShortcutReady() {
        // By default the shortcut always runs, so the popup opens only through the toggle's other
        // part.
        return true;
    }

}
