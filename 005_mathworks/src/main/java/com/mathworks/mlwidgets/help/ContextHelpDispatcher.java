package com.mathworks.mlwidgets.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ComponentInputMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Handles showing context help when the user clicks over a widget
 * for which help is available.  An instance of this dispatcher should be
 * attached to every frame whose content uses context help.  It is
 * the responsibility of ContextHelpDispatcher to activate and deactivate
 * context help (toggled with shift+F1) within the entire
 * frame (covered by a panel).
 */
public class ContextHelpDispatcher extends MouseInputAdapter {

    // Help context (one of these is always null!)
    private JFrame fFrame;
    private JDialog fDialog;

    private MJAbstractAction fToggleAction;
    private InputMap fInputMap;

    // State variables
    private JComponent fGlassPane;
    private Component fContentPane;
    private Component fSaveGlassPane;
    private boolean fIsActive;
    private boolean fHelpFound;
    private boolean fSaveGlassVisible;
    private boolean fAnyHeavyweights;
    private List fSavedCursors;
    private Iterator fCursorsIterator;
    private Map fSavedEnabled = new HashMap();
    private static Cursor sHelpCursor;
    private static Cursor sHelpFoundCursor;
    private static Icon sHelpIcon;

    // Static constants
    private static final KeyStroke ACTIVATION_STROKE
                                        = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.SHIFT_MASK);
    private static final KeyStroke DEACTIVATION_STROKE
                                        = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    private static final String TOGGLE_HELP_ACTION = "toggle-help-action";


    /**
     * Constructs a new dispatcher for a particular frame.  Register
     * a new dispatcher for each frame that needs context help.
     * To activate the dispatcher, call <code>setActive(true)</code>;
     * to deactivate it, call <code>setActive(false)</code>.
     *
     * <p>This constructor registers a key binding on the root pane so a user
     * can press shift+F1 to toggle the dispatcher on and off. Once active,
     * the dispatcher catches mouse events over the frame.
     *
     * @param frame Frame to monitor for clicks
     */
    public ContextHelpDispatcher(JFrame frame)
    {
        fFrame = frame;
        addKeyBindings(frame.getRootPane());
    }


    /**
     * Constructs a new dispatcher for a particular dialog.  Register a new
     * dispatcher for each dialog that needs context help.
     *
     * <p>This constructor registers a key binding on the root pane so a user
     * can press shift+F1 to toggle the dispatcher on and off. Once active,
     * the dispatcher catches mouse events over the dialog.
     *
     * @param dialog Dialog to monitor for clicks.
     */
    public ContextHelpDispatcher(JDialog dialog)
    {
        fDialog = dialog;
        addKeyBindings(dialog.getRootPane());
    }


    /**
     * Define key bindings to turn on and off the context help glass pane.
     */
    private void addKeyBindings(JComponent root)
    {
        // Save existing bindings and create subordinate map
        InputMap parent
            = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The root's previous focused-window map becomes the parent, so existing window bindings
        // still resolve; only this map is edited later. Swing requires a ComponentInputMap for
        // WHEN_IN_FOCUSED_WINDOW bindings.
        fInputMap = new ComponentInputMap(root);
        fInputMap.setParent(parent);

        // Add binding to enable help
        fInputMap.put(ACTIVATION_STROKE, TOGGLE_HELP_ACTION);
        root.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, fInputMap);
        // The action bound here is the same instance getToggleAction returns, so a key press and a
        // tool bar button share one selected state.
        root.getActionMap().put(TOGGLE_HELP_ACTION, getToggleAction());
    }


    /**
     * Sets the state of the context help dispatcher for the associated frame.
     * When the dispatcher is activated, it intercepts mouse events before the
     * target components see them.
     *
     * @param active Pass true to activate context help, false to deactivate it.
     */
    public void setActive(boolean active)
    {
        // Calls that repeat the current state do nothing, so the window listener is not added
        // twice and the saved glass pane is not overwritten with our own.
        if (active != fIsActive) {
            if (active == true) {
                // Add handler to deactivate when the user presses ESC.
                fInputMap.remove(ACTIVATION_STROKE);
                fInputMap.put(DEACTIVATION_STROKE, TOGGLE_HELP_ACTION);

                // Add listener to context help context
                WindowAdapter adapter = new WindowAdapter() {

                    // Deactivate context help if the context is
                    // deactivated (e.g., window closed)
                    public void windowDeactivated(WindowEvent event)
                    {
                        // Each activation adds one listener, and it removes itself here. If help
                        // was already turned off another way, setActive(false) does nothing and
                        // only the removal takes effect.
                        setActive(false);
                        if (fFrame != null) {
                            fFrame.removeWindowListener(this);
                        } else if (fDialog != null) {
                            fDialog.removeWindowListener(this);
                        }
                    }
                };

                // Add the listener based on context
                if (fFrame != null) {
                    fFrame.addWindowListener(adapter);
                } else if (fDialog != null) {
                    fDialog.addWindowListener(adapter);
                }

                // Save current glass pane
                if (fFrame != null) {
                    // The original glass pane and its visibility are saved so deactivation can put
                    // both back.
                    fSaveGlassPane = fFrame.getGlassPane();
                } else if (fDialog != null) {
                    fSaveGlassPane = fDialog.getGlassPane();
                }
                if (fSaveGlassPane != null) {
                    fSaveGlassVisible = fSaveGlassPane.isVisible();
                }

                // Create the glass pane and set it up
                if (fGlassPane == null) {
                    // Created once and reused on later activations, so its listeners are attached
                    // only once. It is non-opaque so the content stays visible beneath it.
                    fGlassPane = new JPanel();
                    fGlassPane.setOpaque(false);
                    fGlassPane.addMouseListener(this);
                    fGlassPane.addMouseMotionListener(this);
                }

                // Set glass pane and save content pane
                if (fFrame != null) {
                    fFrame.setGlassPane(fGlassPane);
                    // The content pane is captured on each activation because translateEvent maps
                    // glass pane points into it.
                    fContentPane = fFrame.getContentPane();
                } else if (fDialog != null) {
                    fDialog.setGlassPane(fGlassPane);
                    fContentPane = fDialog.getContentPane();
                }

                // Install a help cursor on the glass pane
                fGlassPane.setVisible(true);
                fGlassPane.setCursor(getHelpCursor());

                // Add listeners to fContentPane
                fHelpFound = false;
                // Heavyweight components are not covered by the glass pane, so listeners and the
                // help cursor go on them directly. The result records whether anything must be
                // restored.
                fAnyHeavyweights = addHeavyweightListeners(fContentPane, false);
            } else {
                // Disconnect dispatcher
                fInputMap.remove(DEACTIVATION_STROKE);
                fInputMap.put(ACTIVATION_STROKE, TOGGLE_HELP_ACTION);

                // Restore original glass pane
                if (fFrame != null) {
                    fFrame.setGlassPane(fSaveGlassPane);
                } else if (fDialog != null) {
                    fDialog.setGlassPane(fSaveGlassPane);
                }

                if (fSaveGlassPane != null) {
                    fSaveGlassPane.setVisible(fSaveGlassVisible);
                    fSaveGlassPane = null;
                }

                // Restore cursors in fContentPane
                if (fAnyHeavyweights == true) {
                    // Saved cursors are consumed in the same depth-first order
                    // addHeavyweightListeners recorded them. If the component tree changes while
                    // active, cursors go back to the wrong components.
                    fCursorsIterator = fSavedCursors.iterator();
                    removeHeavyweightListeners(fContentPane, false);
                    fSavedCursors.clear();
                    fSavedEnabled.clear();
                }
            }

            // Save activation state
            fIsActive = active;

            // Synch up the toggle action
            if (fToggleAction != null) {
                // Keeps a tool bar button in step however the state changed: ESC, a click, window
                // deactivation or a direct call.
                fToggleAction.setSelected(fIsActive);
            }
        }
    }


    /**
     * Returns the current state of the context help dispatcher.
     *
     * @return Returns true if context help is active on the managed frame;
     * false if it is not.
     */
    public boolean isActive()
    {
        return fIsActive;
    }


    /**
     * Gets a MJAbstractAction which can be used with a tool bar button
     * or with a key binding.  The action is "selected" when context help
     * is active.
     *
     * @return Toggle action
     */
    public MJAbstractAction getToggleAction()
    {
        if (fToggleAction == null) {
            fToggleAction = new ToggleAction();
        }

        return fToggleAction;
    }


    /**
     * Help is shown only when the provider gives both a topic map and a key; otherwise nothing
     * happens.
     */
    static void showHelp(Component target, int x, int y)
    {
        ContextHelpProvider provider = getHelpProvider(target, x, y);
        if (provider != null) {
            String topicMap = provider.getTopicMap(target, x, y);
            String topicKey = provider.getTopicKey(target, x, y);
            if ((topicMap != null) && (topicKey != null)) {
                MLHelpServices.cshDisplayTopic(
                    SwingUtilities.windowForComponent(target), topicMap, topicKey);
            }
        }
    }

    /**
     * Walks from target up through its parents. A provider is either the component itself or a
     * JComponent's "Context Help Provider" client property. One that has no help at (x, y) is
     * dropped and the search continues upward. x and y stay in target's coordinates for every
     * ancestor. Returns null when no ancestor has help.
     */
    static ContextHelpProvider getHelpProvider(Component target, int x, int y)
    {
        // Try to find some help
        ContextHelpProvider result = null;
        Component comp = target;
        while ((comp != null) && (result == null)) {
            if (comp instanceof ContextHelpProvider) {
                result = (ContextHelpProvider)comp;
            } else if (comp instanceof JComponent) {
                Object help = ((JComponent)comp).getClientProperty("Context Help Provider");
                if (help instanceof ContextHelpProvider) {
                    result = (ContextHelpProvider)help;
                }
            }

            if ((result != null) && (!result.hasHelp(target, x, y))) {
                result = null;
            }

            comp = comp.getParent();
        }

        return result;
    }


    /**
     * Installs dispatcher event listeners on all heavyweight widgets in the
     * frame.  This is necessary because heavyweight widgets do not block
     * events!
     */
    private boolean addHeavyweightListeners(Component target,
        boolean addAnyway)
    {
        // Pre-order walk. Once a heavyweight is found, addAnyway is true for its whole subtree, so
        // its lightweight descendants are instrumented too. Returns true if any component in this
        // subtree was instrumented.
        boolean anyHeavyweights = false;

        boolean heavy = !target.isLightweight();
        if (heavy || addAnyway) {
            target.addMouseListener(this);
            target.addMouseMotionListener(this);
            if (fSavedCursors == null) {
                fSavedCursors = new ArrayList();
            }
            // One cursor per instrumented component, in visit order. removeHeavyweightListeners
            // relies on this order.
            fSavedCursors.add(target.getCursor());
            target.setCursor(getHelpCursor());
            if (!heavy) {
                Container heavyAncestor = getHeavyAncestor(target);
                if (!fSavedEnabled.containsKey(heavyAncestor)) {
                    fSavedEnabled.put(heavyAncestor, Boolean.valueOf(heavyAncestor.isEnabled()));
                }
                heavyAncestor.setEnabled(false);
            }

            anyHeavyweights = true;
            addAnyway = true;
        }

        if (target instanceof Container) {
            Container container = (Container)target;
            int nChildren = container.getComponentCount();
            for (int i = 0; i < nChildren; i++) {
                Component child = container.getComponent(i);
                if (addHeavyweightListeners(child, addAnyway)) {
                    anyHeavyweights = true;
                }
            }
        }

        return anyHeavyweights;
    }

    /**
     * When context help is deactivated, removes the dispatcher listeners
     * and restores heavyweight widgets to their previous state.
     */
    private void removeHeavyweightListeners(Component target,
        boolean removeAnyway)
    {
        boolean heavy = !target.isLightweight();
        if (heavy || removeAnyway) {
            target.removeMouseListener(this);
            target.removeMouseMotionListener(this);
            // If more components are visited now than at activation, the extra ones keep their
            // current cursor.
            if (fCursorsIterator.hasNext()) {
                Cursor curs = (Cursor)fCursorsIterator.next();
                // A saved help cursor is not restored. The component gets null instead, so it
                // inherits its parent's cursor.
                if ((curs == sHelpCursor) || (curs == sHelpFoundCursor)) {
                    target.setCursor(null);
                } else {
                    target.setCursor(curs);
                }
            }
            if (!heavy) {
                Container heavyAncestor = getHeavyAncestor(target);
                Boolean wasEnabled = (Boolean)fSavedEnabled.get(heavyAncestor);
                heavyAncestor.setEnabled((wasEnabled == null) || wasEnabled.booleanValue());
            }
            removeAnyway = true;
        }

        if (target instanceof Container) {
            Container container = (Container)target;
            int nChildren = container.getComponentCount();
            for (int i = 0; i < nChildren; i++) {
                Component child = container.getComponent(i);
                removeHeavyweightListeners(child, removeAnyway);
            }
        }
    }

    /**
     * Gets the first heavyweight ancestor of a given widget.
     */
    private Container getHeavyAncestor(Component target)
    {
        Container ancestor = target.getParent();
        while ((ancestor.isLightweight()) && (ancestor != null)) {
            ancestor = ancestor.getParent();
        }
        return ancestor;
    }



    // ===============================================
    // Event delegation methods
    // ===============================================

    /**
     * Handles mouse motion and make appropriate adjustments to the
     * cursor.
     *
     * @param event Interesting mouse event
     */
    public void mouseMoved(MouseEvent event)
    {
        // Translate event, if necessary
        boolean fromContentPane = (event.getComponent() == fGlassPane);
        // Glass pane events are retargeted to the deepest content component under the pointer.
        // Events from heavyweights already name their component.
        MouseEvent mouseEvent = (fromContentPane)
            ? translateEvent(event)
            : event;

        // Find help info
        boolean isHelpFound = (getHelpProvider(mouseEvent.getComponent(),
            mouseEvent.getX(), mouseEvent.getY()) != null);
        // On the glass pane the cursor is changed only when help availability changes; a
        // heavyweight component's own cursor is updated on every move over it.
        if ((isHelpFound != fHelpFound) || !fromContentPane) {
            fHelpFound = isHelpFound;
            if (fromContentPane) {
                fGlassPane.setCursor((isHelpFound) ? getHelpFoundCursor() : getHelpCursor());
            } else {
                mouseEvent.getComponent().setCursor((isHelpFound) ? getHelpFoundCursor() : getHelpCursor());
            }
        }
    }


    /**
     * Handles mouse press events when help is active.
     *
     * @param event Interesting mouse event
     */
    public void mousePressed(MouseEvent event)
    {
        // Translate the event, if necessary
        MouseEvent mouseEvent = (event.getComponent() == fGlassPane)
            ? translateEvent(event)
            : event;

        // Try to find some help and show it
        showHelp(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());

        // Eat event and deactivate help, regardless
        event.consume();
        // One click per activation: the event is eaten and help turned off whether or not a topic
        // was shown.
        setActive(false);
    }


    /**
     * Translates a mouse event to the coordinate space of a target component.
     * The translation is the same as if the user clicked at the event's
     * coordinates in the fContentPane panel.
     *
     * @param event Event from fGlassPane
     *
     * @return Event translated to some target component
     */
    MouseEvent translateEvent(MouseEvent event)
    {
        // Translate coordinates from fGlassPane to fContentPane
        Point point = event.getPoint();
        // The glass pane covers the whole root pane, including any menu bar. With a 20-pixel menu
        // bar, glass point (10, 30) becomes content point (10, 10).
        Point targetPoint = SwingUtilities.convertPoint(fGlassPane, point, fContentPane);

        // Find deepest component in fContentPane
        Component target = SwingUtilities.getDeepestComponentAt(fContentPane, targetPoint.x, targetPoint.y);

        // Replace event with a similar event to point at the target
        return SwingUtilities.convertMouseEvent(fGlassPane, event, target);
    }


    // ===============================================
    // Helper methods
    // ===============================================

    private static Cursor getHelpCursor()
    {
        // Created once and shared by all dispatchers. removeHeavyweightListeners compares cursors
        // by identity against these single instances. The hotspot is the image's top-left corner.
        if (sHelpCursor == null) {
            ImageIcon icon = new ImageIcon(
                loadClass("com.mathworks.mlwidgets.help.ContextHelpDispatcher").getResource(
                    "resources/help_cursor.gif"));
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            sHelpCursor = toolkit.createCustomCursor(icon.getImage(),
                new Point(0, 0), "Help Cursor");
        }

        return sHelpCursor;
    }

    private static Cursor getHelpFoundCursor()
    {
        if (sHelpFoundCursor == null) {
            ImageIcon icon = new ImageIcon(
                loadClass("com.mathworks.mlwidgets.help.ContextHelpDispatcher").getResource(
                    "resources/help_found_cursor.gif"));
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            sHelpFoundCursor = toolkit.createCustomCursor(icon.getImage(),
                new Point(0, 0), "Help Found Cursor");
        }

        return sHelpFoundCursor;
    }


    /**
     * Turns the checked ClassNotFoundException into an Error so callers need no try block.
     * Resources then resolve relative to that class's package.
     */
    static Class loadClass(String name)
    {
        try {
            return (Class.forName(name));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // ===============================================
    // Other inner classes
    // ===============================================

    private class ToggleAction extends MJAbstractAction
    {
        ToggleAction()
        {
            super(ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_HelpInfo").
                getString("action.ContextSensitiveHelp"));

            // The icon is loaded once and shared by every toggle action.
            if (sHelpIcon == null) {
                sHelpIcon = new ImageIcon(loadClass("com.mathworks.mlwidgets.help.ContextHelpDispatcher").getResource(
                    "resources/context_help.gif"));
            }
            setButtonOnlyIcon(sHelpIcon);

            // An action created while help is already active starts out selected.
            setSelected(fIsActive);
        }

        public void actionPerformed(ActionEvent event)
        {
            setActive(!fIsActive);
        }
    }
}
