package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.ImageScrollPane;
import com.mathworks.toolbox.images.MagnificationComboBox;

import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;

/**
 * CPScrollPane designates what the user sees in the GUI.  It
 * works with a magnify combo box and shows the graphical
 * representation of the control points.
 *
 * Being a JScrollPane, the scroll bars appear only when needed.
 * Also, it allows the user to zoom into the image.
 *
 *
 */
public class CPScrollPane
  extends ImageScrollPane
{
    //========================================================================
    /**
     * The mode which represents the ability for the user to add a new point
     */
    public static final int ADD_POINT_MODE = 10;
    //========================================================================
    public static final int ADD_PREDICT_POINT_MODE = 11;
    //========================================================================
    private ChangeListener fMagChangeListener;
    //========================================================================
    /**
     * UndoableEditListener that is fired off when an edit has been made
     * to the vector.
     */
    private UndoableEditListener fCPUndoableEditListener = null;
    //========================================================================
    /**
     * pairsChangedListener is used to notify the table that a change has been
     * made so it can make a new data model
     */
    private ChangeListener fPairsChangeListener = null;
    //========================================================================
    /**
     * Default mode handler for CPPanels
     */
    private final CPDefaultModeHandler fCPDefaultModeHandler =
      new CPDefaultModeHandler(this);
    //========================================================================
    /**
     * Overview mode handler for CPPanels used when the image is zoomed
     * out  fully.
     */
    private final CPDefaultOverviewModeHandler fCPDefaultOverviewModeHandler =
      new CPDefaultOverviewModeHandler(this);
    //========================================================================
    /**
     * Allows the user to hit the mouse down within the image panel
     * and add new points.
     */
    private final AddPointModeHandler fAddPointModeHandler =
      new AddPointModeHandler(this);
    //========================================================================
    /**
     * Allows the user to add points in predict point mode
     * when the user clicks within the image panel.
     */
    private final AddPredictPointModeHandler fAddPredictPointModeHandler =
      new AddPredictPointModeHandler(this);
    //========================================================================
    /**
     * A key listener that is specific to the control point
     * selection tool.  It allows the
     * delete key to be active and control pairs
     * can be moved with a fine precision.
     */
    private final CPKeyHandler fCPKeyHandler =
      new CPKeyHandler(this);
    //========================================================================
    /**
     * Constructor needs the panel, an image and the magnification combo box.
     * @param panel the CPPanel this scroll pane manages.
     * @param image the BufferedImage we are working on.
     * @param magComboBox the magnification combo box.
     */
    public CPScrollPane(JComponent panel,
      BufferedImage image, MagnificationComboBox magComboBox)
    {
        // Added once to the CPPanel. All mode handlers reach this same key handler through
        // getCPKeyHandler, so arrow keys follow the mouse target in every mode.
        super(panel, image, magComboBox);

        // Register the keyhandler once and for all
        // to the CPPanel that ISA CPScrollPane
        getCPPanel().addKeyListener(fCPKeyHandler);
    }
    //========================================================================
    /**
     * Constructor needs an image and the control point coordinates.
     * @param image the BufferedImage we are working on.
     * @param points a CPVector of control points for the image.
     * @param magComboBox the magnification combo box.
     */
    public CPScrollPane(BufferedImage image, CPVector points, MagnificationComboBox magComboBox)
    {
        // Builds its own CPPanel around points, so getCPPanel's cast always holds for this
        // constructor.
        this(new CPPanel(points), image, magComboBox);
    }
    //========================================================================
    /**
     * Gets the CPPanel that this CPScrollPane is managing.
     */
    public CPPanel getCPPanel()
    {
        // The client must be a CPPanel. The first constructor accepts any JComponent, but it calls
        // this method, so any other component fails there with ClassCastException.
        return (CPPanel) this.getClient();
    }
    //========================================================================
    /**
     * Gets the CPKeyHandler that is used in the modehandler for this 
     * CPScrollPane
     */
    CPKeyHandler getCPKeyHandler()
    {
        return fCPKeyHandler;
    }
    //========================================================================
    /**
     * Makes the CPDefaultModeHandler current.
     */
    void makeCPDefaultModeCurrent()
    {
        // Each mode reuses one handler instance, so listeners set on the handlers survive mode
        // switches.
        setCurrentModeHandler(fCPDefaultModeHandler);
    }
    //========================================================================
    /**
     * Makes the CPDefaultOverviewModeHandler current.
     */
    void makeCPDefaultOverviewModeCurrent()
    {
        setCurrentModeHandler(fCPDefaultOverviewModeHandler);
    }
    //========================================================================
    /**
     * Makes the AddPointModeHandler current.
     */
    void makeAddPointModeCurrent()
    {
        setCurrentModeHandler(fAddPointModeHandler);
    }
    //========================================================================
    /**
     * Makes the AddPredictPointModeHandler current.
     */
    void makeAddPredictPointModeCurrent()
    {
        setCurrentModeHandler(fAddPredictPointModeHandler);
    }
    //========================================================================
    /**
     * Sets the points shown by the CPPanel.
     * @param points a CPVector of coordinates.
     */
    void setPoints(CPVector points)
    {
        // Handlers read the points through getPoints on every event, so they pick up the new
        // vector at once.
        getCPPanel().setPoints(points);
    }
    //========================================================================
    /**
     * Gets the CPVector we are currently keeping track of.
     */
    CPVector getPoints()
    {
        return getCPPanel().getPoints();
    }
    //========================================================================
    /**
     * Gets the point specified by index.
     */
    public ControlPoint getPoint(int index)
    {
        // index must be between 0 and size - 1, or elementAt throws
        // ArrayIndexOutOfBoundsException.
        return (ControlPoint) getPoints().elementAt(index);
    }
    //========================================================================
    /**
     * Adds a newControlPointActionListener to the list of actionListeners.
     * If a click is registered that creates a control point, then
     * the newControlPoint action performed by newControlPointActionListener
     * will fire.
     */
    public void addNewControlPointActionListener(ActionListener actionListener)
    {
        // Both add point handlers get the same listener. Each holds only one, so a later call
        // replaces this one.
        fAddPointModeHandler.setNewControlPointActionListener(actionListener);
        fAddPredictPointModeHandler.setNewControlPointActionListener(actionListener);
    }
    //========================================================================
    /**
     * Sets the deletePairActionListener of the key handler. It fires
     * when a delete or backspace key is pressed.
     */
    public void addDeletePairActionListener(ActionListener actionListener)
    {
        // Replaces any earlier delete listener on the key handler.
        fCPKeyHandler.setDeletePairActionListener(actionListener);
    }
    //========================================================================
    /**
     * Adds a ChangeActivePairActionListener to the list of actionListeners.
     */
    void addChangeActivePairActionListener(ActionListener actionListener)
    {
        // The overview handler is not given this listener, so presses in overview mode fire no
        // change_active_pair event.
        fCPDefaultModeHandler.setChangeActivePairActionListener(actionListener);
        fAddPointModeHandler.setChangeActivePairActionListener(actionListener);
        fAddPredictPointModeHandler.setChangeActivePairActionListener(actionListener);
    }
    //========================================================================
    /**
     * Sets the UndoableEditListener to CPUndoableEditListener.
     */
    public void addCPUndoableEditListener(UndoableEditListener CPUndoableEditListener)
    {
        fCPUndoableEditListener = CPUndoableEditListener;
    }
    //========================================================================
    /**
     * Sets the ChangeListener for mag (magChangeListener).
     */
    public void addMagChangeListener(ChangeListener magChangeListener)
    {
        // Replaces any earlier listener. Null is allowed, since updateView checks for it.
        fMagChangeListener = magChangeListener;
    }
    //========================================================================
    /**
     * Sets the ChangeListener for pairs.
     */
    void addPairsChangeListener(ChangeListener pairsChangeListener)
    {
        // Required before any point is dragged, because firePairsChangeListener does not check for
        // null.
        fPairsChangeListener = pairsChangeListener;
    }
    //========================================================================
    /**
     * Notifies pairsChangedListener that a pair has changed (taking out inactive pairs
     * if necessary).
     */
    void firePairsChangeListener()
    {
        // The event source is an empty string, not this pane.
        fPairsChangeListener.stateChanged(new ChangeEvent(""));
    }
    //========================================================================
    /**
     * Gets the mag changeListener in the imageScrollPane so we can fire off
     * an action when the mag changes.
     */
    private ChangeListener getMagChangeListener()
    {
        return fMagChangeListener;
    }
    //========================================================================
    /**
     *  Works just like the updateView in ImageScrollPane but also updates mag
     *  to be what the user wants.
     */
    public void updateView(Point2D center, double mag)
    {
        // The listener is notified after the base view update, so it sees the new magnification.
        super.updateView(center, mag);

        // While we already know in someway what the mag 
        // logically is, it doesn't accomodate the fit to window thing
        // Maybe make a mag changed event for image scroll pane
        // That would be backwards compatible also.

        if (getMagChangeListener() != null)
        {
            getMagChangeListener().stateChanged(new ChangeEvent(this));
        }
    }
    //========================================================================
    /**
    * This version of update view uses the visible center as
    * returned by the CPPanel
    * 
    */
    void updateView(double mag, ChangeListener magChangeListener)
    {
        // centerLocation is the location in image coordinates that
        // we should keep in same location after changing mags.
        Point2D centerLocation =
          getCPPanel().getVisibleCenterInImageCoords();
        // Calls the base updateView directly, bypassing the override above, so no mag change event
        // is fired here. The visible centre stays in place across the change.
        super.updateView(centerLocation, mag);
    }
    //========================================================================
}
