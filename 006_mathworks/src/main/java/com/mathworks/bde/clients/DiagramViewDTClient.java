/*
 * Desktop client panel that shows one diagram in a scroll pane, with a toolbar and keyboard
 * shortcuts. The constructor sets the desktop flags, then layoutPanel builds the view with its
 * drag handlers and wraps it in a DiagramScrollPane. It then creates one BaseBDEAppContext from
 * the diagram, view and pane. That same context is given to the view, the toolbar and every key
 * action, so they all act on this client's diagram.
 */
package com.mathworks.bde.clients;

import com.mathworks.bde.actions.BDEAppContext;
import com.mathworks.bde.actions.BaseBDEAppContext;
import com.mathworks.bde.actions.ClipBoard;
import com.mathworks.bde.actions.DeleteAction;
import com.mathworks.bde.actions.FitAction;
import com.mathworks.bde.actions.MoveAction;
import com.mathworks.bde.actions.RotateAction;
import com.mathworks.bde.actions.ScaleByAction;
import com.mathworks.bde.actions.SelectAllAction;
import com.mathworks.bde.actions.ToggleDraftAction;
import com.mathworks.bde.actions.ToggleGridAction;
import com.mathworks.bde.actions.ToggleSelectionAction;
import com.mathworks.bde.actions.ZoomInAction;
import com.mathworks.bde.actions.ZoomOutAction;
import com.mathworks.bde.components.DiagramScrollPane;
import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.controllers.BlockDispatchingDragHandler;
import com.mathworks.bde.controllers.SelectionBoxDragHandler;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.mwswing.desk.DTClientBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class DiagramViewDTClient extends DTClientBase {

    private DiagramScrollPane diagramPane;

    public DiagramViewDTClient(String title, Diagram diag) {
        super();
        // Several of these clients may be open at once, grouped under "Diagram".
        setMultipleInstances(true);
        setGroup("Diagram");        
        setDontReopen(true);
        layoutPanel(title, diag);
    }

    // Set up contained UI components
    private void layoutPanel(String title, Diagram diag) {
        // We will use a BorderLayout -- create it first
        final int verticalGap = 4;
        // Leaves a 4-pixel vertical gap between layout regions and none horizontally.
        BorderLayout layout = new BorderLayout(0, verticalGap);

        // Put some space between the border and our contained components
        final int top = 3;
        final int left = 4;
        final int bottom = 3;
        final int right = 1;
        // Empty insets of 3 pixels top, 4 left, 3 bottom and 1 right.
        Border border = BorderFactory.createEmptyBorder(top, left, bottom, right);
        setBorder(border);

        // Create the DiagramScrollPane that we will add, configuring as desired
        DiagramView diagView = new DiagramView(diag);
        // A drag that starts on empty background draws a selection box, while one starting on an
        // element goes to the element drag handler.
        diagView.setBackgroundDragHandler(new SelectionBoxDragHandler());
        diagView.setElementDragHandler(new BlockDispatchingDragHandler());

        diagView.setBackground(Color.white);
        diagView.setDraft(false);
        // The pane wraps the configured view, so the view's settings have to be made before this
        // point.
        diagramPane = new DiagramScrollPane(diagView);

        // Tell the diagram view pane to re-size the diagram
        // to fit all the elements
        diagramPane.sizeDiagramToFitElements();

        // Set our specific layout (and its inter-component gap)
        // before adding any components
        setLayout(layout);

        // Add the diagram pane to ourselves
        add(diagramPane, BorderLayout.CENTER);

        // this could be extended to have a bit in the diagram that allows for multiple levels of context object
        BaseBDEAppContext context = new BaseBDEAppContext(diag, diagView, diagramPane);
        // The view needs this context set before the key actions created below run, since they
        // read the focus diagram from it.
        diagView.setAppContext(context);

        // Try to make our toolbar
        setToolBar(new DiagramViewToolbar(context, diagramPane));

        // Set our full and short (tab) titles
        setTitle(title);
        // The same title is used for the full title and the short tab title.
        setShortTitle(title);

        addKeyMaps(context, diagView);

        // Called directly with a null event.
        diagramPane.focusGained(null);
    }

    public DiagramScrollPane getDiagramPane() {
        return diagramPane;
    }

    private void addKeyMaps(BDEAppContext context, DiagramView view) {
        // One ClipBoard instance supplies the cut, copy and paste actions bound below.
        ClipBoard clipBoard = new ClipBoard(context);

        // create keyboard actions
        view.addKeyAction(KeyEvent.VK_X,        InputEvent.CTRL_MASK,   clipBoard.getCutAction());
        view.addKeyAction(KeyEvent.VK_C,        InputEvent.CTRL_MASK,   clipBoard.getCopyAction());
        view.addKeyAction(KeyEvent.VK_V,        InputEvent.CTRL_MASK,   clipBoard.getPasteAction());
        view.addKeyAction(KeyEvent.VK_A,        InputEvent.CTRL_MASK,   new SelectAllAction(context));
        view.addKeyAction(KeyEvent.VK_DELETE,   0,                      new DeleteAction(context));

        // Arrow keys move by 5 pixels; up uses dy = -5 because screen y grows downward.
        final int step = 5; //pixels
        view.addKeyAction(KeyEvent.VK_UP,       0,                      new MoveAction(context, 0, -step));
        view.addKeyAction(KeyEvent.VK_DOWN,     0,                      new MoveAction(context, 0, step));
        view.addKeyAction(KeyEvent.VK_LEFT,     0,                      new MoveAction(context, -step, 0));
        view.addKeyAction(KeyEvent.VK_RIGHT,    0,                      new MoveAction(context, step, 0));

        // Equals scales by 1.1 and minus by 1/1.1, about 0.909, so one press of each gets back to
        // the starting scale.
        final double zoomFactor = 1.1;//10% change
        view.addKeyAction(KeyEvent.VK_EQUALS,   0,                      new ScaleByAction(context, zoomFactor));
        view.addKeyAction(KeyEvent.VK_MINUS,    0,                      new ScaleByAction(context, 1.0/zoomFactor));

        // T with no modifier inverts the selection, alongside the accelerator
        // ToggleSelectionAction sets for itself.
        view.addKeyAction(KeyEvent.VK_T,        0,                      new ToggleSelectionAction(context));
        view.addKeyAction(KeyEvent.VK_G,        InputEvent.CTRL_MASK,   new ToggleGridAction(context));
        view.addKeyAction(KeyEvent.VK_D,        InputEvent.CTRL_MASK,   new ToggleDraftAction(context));


        // R rotates by 0.3 and Ctrl+R by -0.3, so the two undo each other.
        final double rotateAngle = 0.3;
        view.addKeyAction(KeyEvent.VK_R,        0,                      new RotateAction(context, rotateAngle));
        view.addKeyAction(KeyEvent.VK_R,        InputEvent.CTRL_MASK,   new RotateAction(context, -rotateAngle));

        // F fits the diagram, Z zooms in and Shift+Z zooms out; the same key with a different
        // modifier is a separate binding.
        view.addKeyAction(KeyEvent.VK_F,        0,                      new FitAction(context));
        view.addKeyAction(KeyEvent.VK_Z,        0,                      new ZoomInAction(context));
        view.addKeyAction(KeyEvent.VK_Z,        InputEvent.SHIFT_MASK,  new ZoomOutAction(context));


    }

}
