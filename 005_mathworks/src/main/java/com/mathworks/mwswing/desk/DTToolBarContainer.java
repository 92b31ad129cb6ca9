package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.SimpleElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The strip above a frame's or a client's content that holds its tool bars, one to a row, with
 * an optional component at the left or right corner of the first row (the frame's maximize
 * buttons). Each tool bar can be hidden and shown; its state (whether it is visible) is reported
 * to listeners and saved in the desktop layout as a ToolBar element.
 */
public class DTToolBarContainer extends MJPanel {
    static final String TOOLBAR_TAG = "ToolBar";
    private static final String VISIBLE_ATTRIBUTE = "Visible";

    /**
     * Told when a tool bar's state changes, so that the state can be kept for the layout.
     */
    public static interface Listener {
        void toolBarStateChanged(Component container, int index, Object state);
    }

    private final List<Component> fToolBars = new ArrayList<Component>();
    private final List<String> fNames = new ArrayList<String>();
    private final List<Listener> fListeners = new ArrayList<Listener>();
    private final MJPanel fRows = new MJPanel();
    private final MJPanel fCorner = new MJPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    private boolean fCornerIsLeft;
    private JComponent fCornerComponent;
    private boolean fOfferToggles = true;
    // A popup trigger on the strip, a tool bar or one of its components shows the items of the
    // clicked component and its ancestors (DTMenuContributor), then the tool bars' toggles.
    private final MouseAdapter fPopupListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }
    };
    private final ContainerAdapter fChildListener = new ContainerAdapter() {
        public void componentAdded(ContainerEvent e) {
            listen(e.getChild(), true);
        }
        public void componentRemoved(ContainerEvent e) {
            listen(e.getChild(), false);
        }
    };

    public DTToolBarContainer() {
        super(new BorderLayout());
        fRows.setLayout(new BoxLayout(fRows, BoxLayout.Y_AXIS));
        add(fRows, BorderLayout.CENTER);
        addMouseListener(fPopupListener);
    }

    public void addListener(Listener listener) {
        fListeners.add(listener);
    }

    public void addToolBar(Component toolBar, String name) {
        fToolBars.add(toolBar);
        fNames.add(name);
        ((JComponent) toolBar).setAlignmentX(LEFT_ALIGNMENT);
        fRows.add(toolBar);
        listen(toolBar, true);
        refreshAll();
    }

    public void removeToolBar(int index) {
        listen(fToolBars.get(index), false);
        fRows.remove(fToolBars.remove(index));
        fNames.remove(index);
        refreshAll();
    }

    public int getToolBarCount() {
        return fToolBars.size();
    }

    public void setToolBarVisible(int index, boolean visible) {
        // A frame whose tool bars its group has borrowed holds none; group frames still show index 0.
        if (index >= fToolBars.size()) {
            return;
        }
        Component toolBar = fToolBars.get(index);
        if (toolBar.isVisible() != visible) {
            toolBar.setVisible(visible);
            refreshAll();
            for (Listener listener : new ArrayList<Listener>(fListeners)) {
                listener.toolBarStateChanged(this, index, getState(index));
            }
        }
    }

    public boolean isToolBarVisible(int index) {
        return fToolBars.get(index).isVisible();
    }

    public boolean isAnyToolBarVisible() {
        for (Component toolBar : fToolBars) {
            if (toolBar.isVisible()) {
                return true;
            }
        }
        return false;
    }

    public boolean offerToggles() {
        return fOfferToggles;
    }

    public void setOfferToggles(boolean offer) {
        fOfferToggles = offer;
    }

    /**
     * An action that shows or hides tool bar index, named after it.
     */
    public Action getToggleAction(final int index) {
        MJAbstractAction action = new MJAbstractAction(fNames.get(index)) {
            public void actionPerformed(ActionEvent e) {
                setToolBarVisible(index, !isToolBarVisible(index));
            }
        };
        action.setSelected(isToolBarVisible(index));
        return action;
    }

    private void listen(Component component, boolean on) {
        component.removeMouseListener(fPopupListener);
        // A text field keeps its own right-click menu.
        if (on && !(component instanceof JTextField)) {
            component.addMouseListener(fPopupListener);
        }
        if (component instanceof Container) {
            ((Container) component).removeContainerListener(fChildListener);
            if (on) {
                ((Container) component).addContainerListener(fChildListener);
            }
            for (Component child : ((Container) component).getComponents()) {
                listen(child, on);
            }
        }
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        MJPopupMenu popup = new MJPopupMenu();
        for (Component c = e.getComponent(); c != null && c != this; c = c.getParent()) {
            if (c instanceof DTMenuContributor) {
                ((DTMenuContributor) c).contributeToMenu(popup, e);
            }
        }
        if (offerToggles()) {
            for (int i = 0; i < getToolBarCount(); i++) {
                popup.add(new MJCheckBoxMenuItem(getToggleAction(i)));
            }
        }
        if (popup.getComponentCount() > 0) {
            popup.show(e.getComponent(), e.getX(), e.getY());
            e.consume();
        }
    }

    public Object getState(int index) {
        return Boolean.valueOf(isToolBarVisible(index));
    }

    public void restoreState(int index, Object state) {
        if (index < fToolBars.size() && state instanceof Boolean) {
            setToolBarVisible(index, ((Boolean) state).booleanValue());
        }
    }

    static Element stateToXML(Object state, Document document) {
        Element element = document.createElement(TOOLBAR_TAG);
        element.setAttribute(VISIBLE_ATTRIBUTE, String.valueOf(state));
        return element;
    }

    static Object stateFromXML(SimpleElement xml) {
        return Boolean.valueOf(!"false".equals(xml.getAttribute(VISIBLE_ATTRIBUTE)));
    }

    public void setLeftCorner(JComponent component) {
        setCorner(component, true);
    }

    public void setRightCorner(JComponent component) {
        setCorner(component, false);
    }

    private void setCorner(JComponent component, boolean left) {
        if (component == null && left != fCornerIsLeft) {
            return;
        }
        if (fCornerComponent != null) {
            fCorner.remove(fCornerComponent);
        }
        remove(fCorner);
        fCornerComponent = component;
        fCornerIsLeft = left;
        if (component != null) {
            fCorner.add(component);
            add(fCorner, left ? BorderLayout.WEST : BorderLayout.EAST);
        }
        refreshAll();
    }

    /**
     * Brings the strip up to date after a tool bar's visibility changed.
     */
    void refreshLastVisible() {
        refreshAll();
    }

    public void refreshAll() {
        setVisible(isAnyToolBarVisible() || fCornerComponent != null);
        revalidate();
        repaint();
    }
}
