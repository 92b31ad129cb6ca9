/*
 * Shows an undecorated dialog that lists imported variable names with their sizes as one HTML
 * link, and fades it out through a Fader. Clicking the link selects those names in the workspace
 * and disposes the dialog. show() keeps the window on screen and starts the fade, and fade() and
 * reset() keep fFading in step with the Fader. Pressing the content or the gripper pins the
 * window: it becomes focusable and the fade is cancelled. If the pointer re-enters a fading window
 * the fade is cancelled, and unless the window was pressed, a global mouse-motion listener
 * restarts the fade once the pointer leaves its bounds.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mlservices.MLWorkspaceServices;
import com.mathworks.mlwidgets.actionbrowser.DragableGripper;
import com.mathworks.mlwidgets.actionbrowser.TearOffAble;
import com.mathworks.mwswing.ComponentMover;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * FadingAcknowledgementWindow is a window class aimed to provide user feedback after
 * an import has been completed. The content of the panel shows the imported workspace
 * variable names (if they are successfully imported to the workspace).
 * 
 * FadingAcknowledgementWindow can also be moved by dragging its gripper.
 * 
 */
public class FadingAcknowledgementWindow extends MJDialog implements TearOffAble
{
    /**
     * The whole label text is wrapped in one anchor, so a click anywhere on the listed names calls
     * WorkspaceSelectionHandler.
     */
    private HyperlinkTextLabel fVarNamePanel = new HyperlinkTextLabel("", new WorkspaceSelectionHandler());
    private Fader fFader;
    /**
     * Set by setVariableContent and passed unchanged to the workspace, including names past the
     * ones that are listed.
     */
    private String [] fVarNames;
    private DragableGripper fGripper;
    private MJPanel fContentPanel;
    /**
     * Set true by a press on the content or the gripper and never cleared here; it stops both the
     * re-entry listener install and the re-fade in WindowMouseFocusLostListener.
     */
    private boolean fMousePressed = false;
    /**
     * True between fade() and reset(); mouseEntered only acts while it is set.
     */
    private boolean fFading = false;
    private static Color DEFAULT_GRIPPER_COLOR ;
    private static Color DEFAULT_BACKGROUND_COLOR;
    /**
     * With more names than this, only MAXVARIABLECOUNT-1 rows are listed and the last row
     * summarises the rest.
     */
    private static int MAXVARIABLECOUNT = 4;
    private static ResourceBundle resources;
    private WindowMouseFocusLostListener fWindowFocuslistener;
    class WorkspaceSelectionHandler implements HyperlinkTextLabel.HyperlinkHandler
    {

        /**
         * process the hyperlink call back. It will wrap up the selected variable names sending to workspace to highlight.
         */
        public void processHyperlink(String anchorName)
        {
            // Selects every stored name, not only the listed rows, then closes the dialog.
            MLWorkspaceServices.setSelectedNames(fVarNames);
            dispose();
        }

    }

    static 
    {
        // In high-contrast mode the gripper strip and the background are both black.
        if(MJUtilities.isHighContrast())
        {
            DEFAULT_GRIPPER_COLOR = Color.black;
            DEFAULT_BACKGROUND_COLOR = Color.black;
        }
        else
        {
            DEFAULT_GRIPPER_COLOR = new Color(240, 240, 240);
            DEFAULT_BACKGROUND_COLOR= Color.white;
        }
        resources = ResourceBundle.getBundle("com.mathworks.mlwidgets.actionbrowser.resources.RES_ActionBrowser");
    }
    FadingAcknowledgementWindow(Frame frame)
    {
        super(frame);
        fWindowFocuslistener = new WindowMouseFocusLostListener();
        initWidgets();
        // Starts non-focusable so that showing the window does not take focus; the mouse handlers
        // switch this on only on a press or a re-entry.
        setFocusableWindowState(false);
        fFader = new Fader(this);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowDeactivated(WindowEvent event)
            {
                // After the window has taken focus and lost it again, it hides and drops the
                // global listener so that pointer tracking stops.
                setVisible(false);
                Toolkit.getDefaultToolkit().removeAWTEventListener(fWindowFocuslistener);
            }
        });

        getContentPane().addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // A press on the content pins the window: focus is taken and the running fade is
                // cancelled.
                fMousePressed = true;
                setFocusableWindowState(true);
                requestFocus();
                reset();
            }

            @Override
            public void mouseEntered(MouseEvent e)
            {
                if(fFading)
                {
                    //Bring it back when mouse reenters
                    setFocusableWindowState(true);
                    requestFocus();
                    reset();
                    // The pointer watcher is added only for an unpinned window, so a pressed
                    // window stays up until it is deactivated.
                    if(!fMousePressed)
                    {
                        Toolkit.getDefaultToolkit().addAWTEventListener(fWindowFocuslistener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
                    }
                }
            }

        });

        // Presses on the gripper go to its own listeners rather than the content pane's, so the
        // gripper repeats the pinning steps.
        fGripper.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent event)
            {
                fMousePressed = true;
                setFocusableWindowState(true);
                requestFocus();
                reset();

            }
        });
    }

    /**
     * Starts the Fader before the flag is raised; reset() undoes both.
     */
    void fade()
    {
        fFader.fade();
        fFading = true;
    }

    void reset()
    {
        fFader.reset();
        fFading = false;
    }

    /**
     * dims[i] must be a double[] with at least two entries, truncated to int: {3.0, 2.0} gives
     * "(3x2)". With 4 names all four are listed. With 5 names, count is 3 and the rows end with "&
     * 2" followed by the "more" resource text. An empty array leaves only the empty link.
     */
    void setVariableContent(String[] varNames, Object [] dims)
    {
        fVarNames = varNames;
        String content = "";
        StringBuilder htmlContent= new StringBuilder();
        int count = 0;
        if(varNames.length <= MAXVARIABLECOUNT)
            count = varNames.length;
        else
        {
            //Reserve real estate for more ands name
            count = MAXVARIABLECOUNT -1;
        }

        // A single anchor spans every row, so the whole block acts as one link.
        htmlContent.append("<html><a href=''>");
        for (int i = 0; i < count; i++)
        {
            htmlContent.append(fVarNames[i]);
            double [] sz = (double[])dims[i];
            htmlContent.append("&nbsp;(");
            htmlContent.append(Integer.toString((int)sz[0]));
            htmlContent.append("x");
            htmlContent.append(Integer.toString((int)sz[1]));
            htmlContent.append(")<br>");

        }
        // Reached only when names were cut off; the number shown is the count of hidden names.
        if(count < varNames.length)
        {
            htmlContent.append("&amp;&nbsp;");
            htmlContent.append(Integer.toString(varNames.length - count));
            htmlContent.append("&nbsp;");
            htmlContent.append(ImportToolUtils.getResourceString("fadingacknowledge.more"));
            htmlContent.append("<br>");
        }
        htmlContent.append("</a></html>");
        content = htmlContent.toString();
        fVarNamePanel.setText(content);
        // invalidate and pack let the dialog resize to fit the new text.
        fContentPanel.invalidate();
        pack();
    }
    /**
     * Lays out a gripper strip in the north and, in the centre, the action label above the
     * variable link.
     */
    private void initWidgets()
    {
        setUndecorated(true);
        setCloseOnEscapeEnabled(true);
        setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);
        fGripper = new DragableGripper(this, resources.getString("TearOffDialog.ClickPrompt"));
        // Must run after fGripper is created, because the mover is attached to the gripper's mouse
        // events.
        setComponentToMove();

        MJPanel gripperPanel = new MJPanel(new BorderLayout());
        gripperPanel.setBackground(DEFAULT_GRIPPER_COLOR);
        gripperPanel.add(fGripper, BorderLayout.NORTH);

        fContentPanel = new MJPanel(new BorderLayout());
        fContentPanel.setBackground(DEFAULT_BACKGROUND_COLOR);
        fContentPanel.setOpaque(true);
        fContentPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        fContentPanel.add(new MJLabel(ImportToolUtils.getResourceString("fadingacknowledge.importaction")), BorderLayout.CENTER);
        fContentPanel.add(fVarNamePanel.getComponent(), BorderLayout.SOUTH);

        // The black line border and opacity are applied only when the content pane is a
        // JComponent.
        if(getContentPane() instanceof JComponent)
        {
            ((JComponent)getContentPane()).setOpaque(true);
            ((JComponent)getContentPane()).setBorder(BorderFactory.createLineBorder(Color.black));
        }

        getContentPane().setBackground(DEFAULT_BACKGROUND_COLOR);

        getContentPane().add(gripperPanel, BorderLayout.NORTH);
        getContentPane().add(fContentPanel, BorderLayout.CENTER);

    }

    /**
     * not implemented for tearofff.
     */
    public void makeFloating()
    {
        //no action needed
    }

    /**
     * not implemented for TearOffAble
     */
    public void floatingComplete()
    {
        //no action needed        
    }

    /**
     * before showing the window, we need make sure the window is visible on     
     * other multiple monitor settings
     **/
    public void show()
    {
        // Moves the window onto a visible screen area, then shows it and starts fading at once;
        // the assert is checked only when assertions are enabled.
        WindowUtils.ensureOnScreen(this);
        super.show();
        assert Fader.isTranslucencySupported();
        fade();
    }

    public boolean isMousePressed() {
        return fMousePressed;
    }

    public boolean isFading() {
        return fFading;
    }

    public DragableGripper getGripper() {
        return fGripper;
    }

    private void setComponentToMove()
    {
        ComponentMover cm = new ComponentMover(FadingAcknowledgementWindow.this);
        fGripper.addMouseListener(cm);
        fGripper.addMouseMotionListener(cm);
    }

    /**
     * Registered on the default Toolkit with the mouse-motion mask, so it sees pointer moves
     * anywhere in the application.
     */
    public class WindowMouseFocusLostListener implements AWTEventListener
    {
        @Override
        public void eventDispatched(AWTEvent e)
        {
            try
            {
                // The cast and the screen-location lookups run inside the try, and any exception
                // is swallowed, so the event is just ignored.
                MouseEvent mE = (MouseEvent)e;
                if(e.getID() == MouseEvent.MOUSE_MOVED)
                {
                    Point mILoc =  mE.getLocationOnScreen();
                    // getBounds gives only the size that is used here; x and y are replaced with
                    // the screen location so that the pointer and the window are compared in
                    // screen coordinates.
                    Rectangle bounds = getBounds();
                    Point location = getLocationOnScreen();
                    bounds.x = location.x;
                    bounds.y = location.y;
                    if(!bounds.contains(mILoc))
                    {
                        // Removes itself on the first move outside, so the fade restarts once per
                        // exit.
                        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                        if(!fMousePressed)
                        {
                            setFocusableWindowState(true);
                            fade();
                        }
                    }
                }
            }
            catch(Exception ex)
            {

            }

        }

    }

	/**
	 * Releases the Fader's resources; the null check covers a Fader that was never built.
	 */
	public void cleanup()
	{
		if(fFader != null){
			fFader.cleanup();
		}
	}
}
