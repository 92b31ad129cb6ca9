package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.toolstrip.plaf.ToolstripButtonUI;
import com.mathworks.util.Disposer;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * A button with a drop down part. A PopupListener can be given to the button, either directly or
 * through its action. Mouse releases and drags on the button are redirected to the component
 * stored under {@link #POPUP_COMPONENT_KEY} when they fall inside that component.
 */
public class TSDropDownButton extends TSButton {

    public static final String POPUP_LISTENER_KEY = "PopupListener";
    public static final String POPUP_COMPONENT_KEY = "PopupComponent";

    private PopupListener fPopupListenerFromAction;
    private boolean fHideArrow;

    public TSDropDownButton() {
        super();
        init();
    }

    public TSDropDownButton(Action action) {
        super(action);
        init();
    }

    public TSDropDownButton(Icon icon) {
        super(icon);
        init();
    }

    public TSDropDownButton(String text) {
        super(text);
        init();
    }

    public TSDropDownButton(String text, Icon icon) {
        super(text, icon);
        init();
    }

    /**
     * Sets whether this button should hide its drop down arrow.
     */
    public void setHideArrow(final boolean hideArrow) {
        fHideArrow = hideArrow;
    }

    /**
     * Gets whether this button should hide its drop down arrow.
     */
    public boolean getHideArrow() {
        return fHideArrow;
    }

    private void init() {
        PopupComponentMouseListener popupComponentMouseListener =
                new PopupComponentMouseListener(this);
        addMouseMotionListener(popupComponentMouseListener);
        addMouseListener(popupComponentMouseListener);
    }

    public PopupListener getPopupListener() {
        return getModel().getPopupListener();
    }

    /**
     * Sets a PopupListener to the button.
     *
     * @return the button itself
     */
    public TSDropDownButton setPopupListener(final PopupListener popupListener) {
        getModel().setPopupListener(popupListener);
        return this;
    }

    /**
     * Gets the PopupShower of this button. A popup shower manages the visibility of a popup.
     * 
     * @return the PopupShower of this button.
     */
    public PopupShower getPopupShower() {
        return getModel().getPopupShower();
    }

    /**
     * Sets a PopupShower of the button. A popup shower manages the visibility of a popup.
     * 
     * @return the button itself
     */
    public TSDropDownButton setPopupShower(final PopupShower popupShower) {
        getModel().setPopupShower(popupShower);
        return this;
    }

    @Override
    protected ButtonMnemonicsProvider createProvider() {
        return new DropDownButtonMnemonicsProvider();
    }

    @Override
    public void setModel(final ButtonModel newModel) {
        final ButtonModel safeModel;
        // Any model whose class is not exactly DropDownButtonModel (subclasses included) is
        // dropped, and a fresh DropDownButtonModel is installed instead. None of the passed
        // model's state carries over. This keeps the cast in getModel from failing.
        if (newModel.getClass() != DropDownButtonModel.class) {
            safeModel = new DropDownButtonModel();
        } else {
            safeModel = newModel;
        }
        superSetModel(safeModel);
    }

    /**
     * Installs the model through the superclass directly, without the replacement that setModel
     * performs.
     */
    protected void superSetModel(final ButtonModel newModel) {
        super.setModel(newModel);
    }

    @Override
    public DropDownButtonModel getModel() {
        return (DropDownButtonModel) super.getModel();
    }

    @Override
    public ToolstripButtonUI getUI() {
        return (ToolstripButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.DropDownButtonUI";
    }

    /**
     * Only a popup listener that came from the previous action is cleared. One set directly
     * through setPopupListener survives an action that has none, but is overwritten by an action
     * that provides one.
     */
    @Override
    public void setAction(Action action) {
        // set the new action (may be null)
        super.setAction(action);

        // check to see if we're swapping out an action that was using our popup listener
        if (fPopupListenerFromAction != null) {
            setPopupListener(null);
            fPopupListenerFromAction = null;
        }

        // check the new action to see if it provides a popup listener
        if (action != null) {
            // The value under POPUP_LISTENER_KEY must be a PopupListener or null; any other type
            // throws ClassCastException. The field remembers it so the next setAction knows to
            // remove it.
            fPopupListenerFromAction = (PopupListener) action.getValue(POPUP_LISTENER_KEY);
            if (fPopupListenerFromAction != null) {
                setPopupListener(fPopupListenerFromAction);
            }
        }
    }

    public class DropDownButtonMnemonicsProvider extends ButtonMnemonicsProvider {
        public DropDownButtonMnemonicsProvider() {}

        @Override
        @NotNull
        public Status<Component> select(@NotNull MnemonicPath path) {
            // The button is executed either way. Success is reported only when a popup listener is
            // set.
            execute();
            return TSDropDownButton.this.getPopupListener() != null ? (Status) new Status.Success()
                    : (Status) new Status.Fail();
        }

        @Override
        public Status<Component> cancel(@NotNull MnemonicPath path) {
            // Cancelling disposes the overlay stored under the "popup.overlay" client property, if
            // any. It reports success even when there was none.
            Overlay overlay = (Overlay) TSDropDownButton.this.getClientProperty("popup.overlay");
            if (overlay != null) {
                Disposer.dispose(overlay);
            }
            return (Status) new Status.Success();
        }
    }

    /**
     * Only releases and drags are forwarded; every other mouse event is ignored.
     */
    private class PopupComponentMouseListener implements MouseMotionListener, MouseListener {
        private TSDropDownButton fTSDB;

        private PopupComponentMouseListener(TSDropDownButton tsdb) {
            fTSDB = tsdb;
        }

        @Override
        public void mouseClicked(MouseEvent e) {}

        @Override
        public void mousePressed(MouseEvent e) {}

        @Override
        public void mouseReleased(MouseEvent e) {
            dispatchEvent(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {}

        @Override
        public void mouseExited(MouseEvent e) {}

        @Override
        public void mouseDragged(MouseEvent e) {
            dispatchEvent(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {}

        private void dispatchEvent(MouseEvent e) {
            // This reads the enclosing button's client property. A missing value, or one that is
            // not a JComponent, makes the dispatch a no-op.
            Object component = getClientProperty(POPUP_COMPONENT_KEY);
            if (component instanceof JComponent) {
                MouseEvent convertedEvent =
                        SwingUtilities.convertMouseEvent(fTSDB, e, (JComponent) component);
                // The event is converted into the popup component's coordinates and delivered only
                // when the converted point lies inside that component.
                if (((JComponent) component).contains(convertedEvent.getPoint())) {
                    ((JComponent) component).dispatchEvent(convertedEvent);
                }
            }
        }
    }
}
