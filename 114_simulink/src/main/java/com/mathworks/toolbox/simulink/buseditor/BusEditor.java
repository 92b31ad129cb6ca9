package com.mathworks.toolbox.simulink.buseditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This is the UI and logic for the Simulink Bus Editor. BusEditor provides
 * creation and destruction of BusObject instances, as well as modification of
 * BusElements as they exits in a BusObject. It also provides an interface to
 * many of the BusObject and BusElement properties. It performs two-way
 * communication with MATLAB through MATLAB scripts run using the
 * CompletionObsever interface.
 */

public class BusEditor extends MJFrame implements TreeSelectionListener,
        ActionListener, FocusListener, KeyListener {
    /** The button which creates BusObjects */
    private JButton fNewButton = null;

    /** The button which creates BusElements */
    private JButton fInsertElementButton = null;

    /** The button which deletes BusElements and BusObjects */
    private JButton fDeleteButton = null;

    /** The button which moves a BusElement up */
    private JButton fUpButton = null;

    /** The button which moves a BusElement down */
    private JButton fDownButton = null;

    /**
     * The tree which diplays the BusObjects, and their children BusElements.
     */
    private BusTree fBusTree = null;

    /** The standard size for a button in the BusEditor */
    private static Dimension sButtonSize = new Dimension(25, 25);

    /** The table used to display/modify BusElement properties */
    private BusElementTable fTable = null;

    /** The text area displaying and accepting BusObject Description */
    private MJTextArea fDescription = null;

    /** The text field displaying and accepting BusObject Header file name */
    private MJTextField fHeader = null;

    /** The text field displaying and accepting BusObject Name */
    private MJTextField fName = null;

    /** The current selected TreePath */
    private TreePath fSelectedTreePath = null;

    /** The object with the focus */
    private Object fFocusObject = null;

    /** The text of the focused field, kept when the tree selection changes */
    private String fStringToSet = null;

    /** The invisible root of the tree */
    private DefaultMutableTreeNode ROOT_NODE = null;

    /** The collection of BusObjects */
    private Vector fBusObjects = new Vector(5, 5);

    /** The instance of MATLAB */
    private Matlab fMatlab = Simulink.getSimulinkInstance();

    /** The resource bundle used to localize the UI */
    private static ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.toolbox.simulink.buseditor.resources.RES_BusEditor");

    /** The string prefixed to resources */
    private static String fPrefix = "/com/mathworks/toolbox/simulink/buseditor/resources/";

    /** The help button */
    private MJButton fHelpButton = null;

    /** The close button */
    private MJButton fCloseButton = null;

    /** The status display */
    private JLabel fStatus = null;

    /**
     * Returns an image to use for the frame icons.
     * 
     * @return the image to use for the base frame.
     */
    public Image getIconImage() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The image is looked up in the resources folder on every call.
        Image fi = tk.getImage(this.getClass().getResource(
                fPrefix + "buseditor.gif"));
        return fi;
    }

    /**
     * This method is called when a key is pressed. This is used to call the
     * deletion code when a node is selected in the tree and a DEL is pressed.
     * 
     * @param e
     *            the KeyEvent
     */
    public void keyPressed(KeyEvent e) {
        // Only the Delete key acts, and only with a node selected. It follows the same path as the
        // delete button.
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            TreePath selectedPath = fBusTree.getSelectionPath();

            DefaultMutableTreeNode node = null;
            Object userObject = null;
            BusObject busObject = null;
            BusElement busElement = null;
            if (null != selectedPath) {
                node = (DefaultMutableTreeNode) selectedPath
                        .getLastPathComponent();
                userObject = node.getUserObject();
                deleteObject(node, userObject);
            }
        }
    }

    /**
     * This method is called when a key is typed. This method has no
     * functionality and is present only to complete the KeyListener interface.
     * 
     * @param e
     *            the KeyEvent
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * This method is called when a key is released. This method has no
     * functionality and is present only to complete the KeyListener interface.
     * 
     * @param e
     *            the KeyEvent
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * This method handles deleting a BusObject from the BusEditor. This
     * includes calling MATLAB, 'buseditor', with the arguments needed to delete
     * a BusObject.
     * 
     * @param node
     *            the node to delete
     * @param userObject
     *            the UserObject to delete
     */
    private void deleteObject(DefaultMutableTreeNode node, Object userObject) {
        // Get current node
        DefaultMutableTreeNode currentNode = node;

        // Get the next sibling
        DefaultMutableTreeNode nextNode = currentNode.getNextSibling();

        // Get the previous node, used if there is no next sibling
        DefaultMutableTreeNode previousNode = currentNode.getPreviousNode();

        // Both neighbours were read while the node is still in the tree, so the follow-up
        // selection is known before the delete.
        BusObject currentBus = null;
        int index = -1;
        if (userObject instanceof BusObject) {
            BusObject bus = (BusObject) userObject;

            // Set the UI
            currentBus = bus;
            index = -1;
        } else if (userObject instanceof BusElement) {
            // Get the parent node
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) currentNode
                    .getParent();

            // The UserObject is the bus
            Object currentObj = parentNode.getUserObject();
            BusObject bus = (BusObject) currentObj;

            // The child index under the bus node is the element's position in the bus.
            index = parentNode.getIndex(currentNode);

            // Set the UI
            currentBus = bus;
        }

        // See if can set the new node.
        DefaultMutableTreeNode newNode = (nextNode != null) ? nextNode
                : previousNode;

        // Have to delete calling the 'buseditor' callback
        Object args[] = { "RemoveBusElement", currentBus, new Integer(index + 1) };
        // MATLAB positions are 1-based, so the child index is shifted by one. Example: the third
        // element (index 2) is sent as 3. A bus keeps index -1 and is sent as 0; the observer also
        // reads -1 as "remove the whole bus".
        fMatlab.feval("buseditor", args, new RemoveBusElementObserver(
                currentBus, currentNode, index, newNode));
    }

    /**
     * This method is called when a button is pressed. This handles the
     * creation/deletion/modification of BusObjects and BusElements according to
     * which button was pressed.
     * 
     * @param e
     *            the ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // node and currentObj stay null when nothing is selected.
        TreePath selectedPath = fBusTree.getSelectionPath();

        Object currentObj = null;
        DefaultMutableTreeNode node = null;
        if (null != selectedPath) {
            node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
            currentObj = node.getUserObject();
        }
        if (source == fNewButton) {
            // Construct a BusObject, and notify the user
            Object args[] = { "CreateBus" };
            fMatlab.feval("buseditor", args, new CreateBusObserver());
        } else if (source == fInsertElementButton) {
            BusObject bus = null;
            DefaultMutableTreeNode newNode = null;
            int index = -1;
            if (currentObj instanceof BusObject) {
                bus = (BusObject) currentObj;
                newNode = node;
                index = 0;
            } else if (currentObj instanceof BusElement) {
                // Insert the BusElement in the list structure, at the new index
                newNode = (DefaultMutableTreeNode) node.getParent();

                // Need to find the index.
                Object object = newNode.getUserObject();
                bus = (BusObject) object;

                // Get the index
                index = newNode.getIndex(node);
                index++; // The new index for the element is here.
            }
            // MATLAB positions are 1-based. With a bus selected, the element goes first (index 0,
            // sent as 1). With the element at index 2 selected, the new one goes right after it
            // (index 3, sent as 4).
            Object args[] = { "AddBusElement", bus, new Integer(index + 1) };
            fMatlab.feval("buseditor", args, new AddBusElementObserver(bus,
                    newNode, index));
        } else if (source == fDeleteButton) {
            deleteObject(node, currentObj);
        } else if (source == fUpButton) {
            // Get parent node
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node
                    .getParent();

            BusObject bus = (BusObject) parentNode.getUserObject();

            // Get the index
            int index = parentNode.getIndex(node);
            // Sends the 1-based position and direction -1. The observer moves the local copies
            // only if MATLAB reports no error.
            Object args[] = { "MoveBusElement", bus, new Integer(index + 1),
                    new Integer(-1) };
            fMatlab.feval("buseditor", args, new MoveBusElementObserver(
                    parentNode, node, index, -1));
        } else if (source == fDownButton) {
            // Get parent node
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node
                    .getParent();

            BusObject bus = (BusObject) parentNode.getUserObject();
            ;
            // Get the index
            int index = parentNode.getIndex(node);
            // Same as the up move, with direction 1. The down button is enabled only when a next
            // sibling exists.
            Object args[] = { "MoveBusElement", bus, new Integer(index + 1),
                    new Integer(1) };
            fMatlab.feval("buseditor", args, new MoveBusElementObserver(
                    parentNode, node, index, 1));
        } else if (source == fCloseButton) {
            doClose();
        } else if (source == fHelpButton) {
            doHelp();
        } else if (source == fHeader) {
            // Have to apply the header
            setHeader((currentObj instanceof BusObject) ? (BusObject) currentObj : null);
        } else if (source == fName) {
            // Have to apply the name
            setBusName((currentObj instanceof BusObject) ? (BusObject) currentObj : null, node);
        }
    }

    /**
     * This method notifies the AWT event dispatch thread that a node should be
     * displayed. This allows the call to the tree display to be Thread safe.
     * 
     * @param n
     *            the new DefaultMutableTreeNode to show
     */
    private void ShowNewNode(DefaultMutableTreeNode n) {
        ShowNewNodeRunnable snr = new ShowNewNodeRunnable(n);
        SwingUtilities.invokeLater(snr);
    }

    /**
     * This class is used to make Thread safe calls to the JTree object for the
     * BusEditor
     * 
     */
    private class ShowNewNodeRunnable implements Runnable {
        /** The new node to be shown */
        private DefaultMutableTreeNode fNewNode;

        /**
         * Constructor
         * 
         * @param n
         *            the new node to be shown
         */
        public ShowNewNodeRunnable(DefaultMutableTreeNode n) {
            fNewNode = n;
        }

        /** Runs the code that needs to be Thread safe */
        public void run() {
            // A null node selects row 0 instead.
            if (fNewNode != null) {
                TreePath path = new TreePath(fNewNode.getPath());
                if (path != null) {
                    // The path is scrolled into view before it is selected.
                    fBusTree.scrollPathToVisible(path);
                    fBusTree.setSelectionPath(path);
                }
            } else {
                fBusTree.setSelectionRow(0);
            }
        }
    }

    /**
     * This method notifies the AWT event dispatch thread that the UI should be
     * reset. This allows the call to the tree display to be Thread safe.
     */
    public void resetObjectDisplay() {
        ResetObjectDisplayRunnable snr = new ResetObjectDisplayRunnable();
        SwingUtilities.invokeLater(snr);
    }

    /**
     * This class is used to make Thread safe calls to reset UI
     */
    private class ResetObjectDisplayRunnable implements Runnable {
        /** Constructor */
        public ResetObjectDisplayRunnable() {
        }

        /** Runs the code that needs to be Thread safe */
        public void run() {
            // Just clear the display
            BusElementTable.BusTableModel model = (BusElementTable.BusTableModel) fTable.getModel();

            // Reset current object and node to none
            model.setObjectToDisplay(null);
            // After this, the table model refers to no bus, element or node.
            model.setAssociatedNode(null);

            // Remove all rows from the table
            model.setRowCount(0);
            fDescription.setText("");
            fName.setText("");
            fHeader.setText("");
            // With nothing shown, only the new-bus button stays usable.
            fInsertElementButton.setEnabled(false);
            fDeleteButton.setEnabled(false);
            fUpButton.setEnabled(false);
            fDownButton.setEnabled(false);
        }
    }

    /**
     * This method notifies the AWT event dispatch thread that a DefaultMutable
     * TreeNode needs to be inserted into the tree to be displayed.
     * 
     * @param setFocusTo
     *            the node to be set in focus.
     * @param parent
     *            the node to be added to
     * @param index
     *            the index to be inserted at
     */
    private void InsertTreeNode(DefaultMutableTreeNode setFocusTo,
            DefaultMutableTreeNode parent, int index) {
        InsertTreeNodeRunnable itnr = new InsertTreeNodeRunnable(setFocusTo,
                parent, index);
        SwingUtilities.invokeLater(itnr);
    }

    /**
     * This class is used to make Thread safe calls to the JTree object
     */
    private class InsertTreeNodeRunnable implements Runnable {
        /** The new node to be shown */
        private DefaultMutableTreeNode fNewNode;

        /** The parent node to add the node to */
        private DefaultMutableTreeNode fParent;

        /** The index to insert the new node at */
        private int fIndex;

        /**
         * Constructor
         * 
         * @param setFocusTo
         *            the node to be set in focus.
         * @param parent
         *            the node to be added to
         * @param index
         *            the index to be inserted at
         */
        public InsertTreeNodeRunnable(DefaultMutableTreeNode setFocusTo,
                DefaultMutableTreeNode parent, int index) {
            fNewNode = setFocusTo;
            fParent = parent;
            fIndex = index;
        }

        /** Runs the code that needs to be Thread safe */
        public void run() {
            DefaultTreeModel model = (DefaultTreeModel) fBusTree.getModel();
            // insertNodeInto notifies the tree of the change. The selection is queued as a
            // separate task, so it runs after this insert.
            model.insertNodeInto(fNewNode, fParent, fIndex);

            // And make sure we are selecting the new node.
            ShowNewNode(fNewNode);
        }
    }

    /**
     * This method notifies the AWT event dispatch thread that a
     * DefaultMutableTreeNode needs to be removed from the tree to be displayed.
     * 
     * @param node
     *            the node to be removed
     */
    private void RemoveNode(DefaultMutableTreeNode node) {
        RemoveNodeRunnable rnr = new RemoveNodeRunnable(node);
        SwingUtilities.invokeLater(rnr);
    }

    /**
     * This class is used to make Thread safe calls to the JTree object
     */
    private class RemoveNodeRunnable implements Runnable {
        /** The node to be removed */
        private DefaultMutableTreeNode fNode;

        /**
         * Constructor
         * 
         * @param node
         *            the node to be removed
         */
        public RemoveNodeRunnable(DefaultMutableTreeNode node) {
            fNode = node;
        }

        /** Runs the code that needs to be Thread safe */
        public void run() {
            DefaultTreeModel model = (DefaultTreeModel) fBusTree.getModel();
            // removeNodeFromParent notifies the tree of the change. The node must still have a
            // parent when this runs.
            model.removeNodeFromParent(fNode);
        }
    }

    /**
     * The CompletionObserver is used to handle notifying the BusEditor when an
     * asynchronous callback to MATLAB is performed. CreateBusObserver is used
     * to signal the observer that a new bus instance was created (through the
     * 'CreateBus' API in 'buseditor'.
     */
    private class CreateBusObserver implements CompletionObserver {
        /** Constructor */
        public CreateBusObserver() {
        }

        /** Called when the MATLAB call has been completed. */
        public void completed(int arg0, Object arg1) {
            // Status 0 means the MATLAB call finished. Any other status leaves the editor
            // unchanged.
            int status = Matlab.getExecutionStatus(arg0);
            if (status == 0) {
                if (arg1 instanceof BusObject) {
                    BusObject currentBus = (BusObject) arg1;
                    // Create the new node
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                            currentBus);

                    // The bus list and the root's children are kept in step; the new bus goes last
                    // in both.
                    fBusObjects.add(currentBus);
                    // The child count is read when the call completes, before the queued insert
                    // runs, so it is the next free position at the end.
                    InsertTreeNode(node, ROOT_NODE, ROOT_NODE.getChildCount());
                    // Add a status update
                    setStatus(sRes.getString("status.newBus") + " '"
                            + currentBus.getName() + "' "
                            + sRes.getString("status.newBus2"));
                }
            }
        }
    }

    /**
     * The CompletionObserver is used to handle notifying the BusEditor when an
     * asynchronous callback to MATLAB is performed. AddBusElementObserver is
     * used to signal the observer that a new bus element instance was created
     * (through the 'AddBusElement' API in 'buseditor'.
     */
    private class AddBusElementObserver implements CompletionObserver {
        /** The BusObject to add the element to */
        private BusObject fBusObject = null;

        /** The node to add the element to */
        private DefaultMutableTreeNode fNode = null;

        /** The index to add the element at */
        private int fIndex = -1;

        /**
         * Constructor
         * 
         * @param bus
         *            the BusObject to add the element to
         * @param node
         *            the node to add the element to
         * @param index
         *            the index to add the element at
         * 
         */
        public AddBusElementObserver(BusObject bus, DefaultMutableTreeNode node,
                int index) {
            fBusObject = bus;
            fNode = node;
            fIndex = index;
        }

        /** Called when the MATLAB call has been completed. */
        public void completed(int arg0, Object arg1) {
            int status = Matlab.getExecutionStatus(arg0);
            if (status == 0) {
                if (arg1 instanceof BusElement) {
                    BusElement element = (BusElement) arg1;
                    // Create the new node
                    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(
                            element);

                    // Insert the element into the bus at the correct position
                    fBusObject.insertElementAt(element, fIndex);
                    // The element goes into the bus vector and into the tree at the same index,
                    // keeping the two aligned.
                    InsertTreeNode(newNode, fNode, fIndex);
                    // Selecting new element and updating status display
                    setStatus(sRes.getString("status.newElement1") + " '"
                            + element.getName() + "' "
                            + sRes.getString("status.newElement2") + " '"
                            + fBusObject.getName() + "'");
                }
            }
        }
    }

    /**
     * The CompletionObserver is used to handle notifying the BusEditor when an
     * asynchronous callback to MATLAB is performed. RemoveBusElementObserver is
     * used to signal the observer that a new bus element instance was removed
     * (or a BusObject was deleted) through the 'RemoveBusElement' API in
     * 'buseditor'.
     */
    private class RemoveBusElementObserver implements CompletionObserver {
        /** The BusObject to delete the element from */
        private BusObject fBusObject = null;

        /** The node to delete the element from */
        private DefaultMutableTreeNode fNode = null;

        /** The index to delete the element at */
        private int fIndex = -1;

        /** The node that will be selected after the delete */
        private DefaultMutableTreeNode fNextNode = null;

        /**
         * Constructor
         * 
         * @param bus
         *            the BusObject to delete the element from
         * @param node
         *            the node to delete the element from
         * @param index
         *            the index to delete the element at
         * @param nextNode
         *            the node that will selected after the delete
         */
        public RemoveBusElementObserver(BusObject bus,
                DefaultMutableTreeNode node, int index,
                DefaultMutableTreeNode nextNode) {
            fBusObject = bus;
            fNode = node;
            fIndex = index;
            fNextNode = nextNode;
        }

        /** Called when the MATLAB call has been completed. */
        public void completed(int arg0, Object arg1) {
            int status = Matlab.getExecutionStatus(arg0);
            if (status == 0) {
                // A non-empty string result is MATLAB's error text. In that case the local bus and
                // tree stay as they were.
                if ((arg1 != null) && (arg1 instanceof String)
                        && ((String) arg1).length() > 0) {
                    fTable.fBusEditor.setStatus(
                            sRes.getString("status.error") + " "
                                    + (String) arg1, Color.red);
                } else {
                    // If no index, then deleting a bus
                    if (fIndex == -1) {
                        // fIndex of -1 comes only from deleteObject for a bus node.
                        fBusObjects.remove(fBusObject);
                        setStatus(sRes.getString("status.rmBus") + " '"
                                + fBusObject.getName() + "'");
                    } else {
                        // The element being removed
                        BusElement elem = (BusElement) fNode.getUserObject();

                        // Removing by position keeps the bus list aligned with the tree children.
                        fBusObject.removeElementAt(fIndex);
                        setStatus(sRes.getString("status.rmElement1") + " '"
                                + elem.getName() + "' "
                                + sRes.getString("status.rmElement2") + " '"
                                + fBusObject.getName() + "'");
                    }

                    // Set focus and then remove
                    ShowNewNode(fNextNode);
                    // Both calls are queued on the event dispatch thread in this order, so the
                    // selection moves to the sibling or previous node before the deleted node
                    // leaves the model.
                    RemoveNode(fNode);
                }
            }
        }
    }

    /**
     * The CompletionObserver is used to handle notifying the BusEditor when an
     * asynchronous callback to MATLAB is performed. MoveBusElementObserver is
     * used to signal the observer that a new bus element instance was moved
     * inside the same bus object through the 'MoveBusElement' API in
     * 'buseditor'.
     */
    private class MoveBusElementObserver implements CompletionObserver {
        /** The parent node of the element */
        private DefaultMutableTreeNode fParentNode = null;

        /** The node of the element to move */
        private DefaultMutableTreeNode fNode = null;

        /** The current index of the element */
        private int fIndex = -1;

        /** direction to 1 = down, -1 = up */
        private int fDir = 0;

        /**
         * Constructor
         * 
         * @param parent
         *            the parent node of the element
         * @param node
         *            the node of the element to move
         * @param index
         *            the current index of the element
         * @param dir
         *            direction 1 = down, -1 = up
         */
        public MoveBusElementObserver(DefaultMutableTreeNode parent,
                DefaultMutableTreeNode node, int index, int dir) {
            // Get parent node
            fParentNode = parent;
            fNode = node;
            fIndex = index;
            fDir = dir; // 1 down, -1 up
        }

        /** Called when the MATLAB call has been completed. */
        public void completed(int arg0, Object arg1) {
            int status = Matlab.getExecutionStatus(arg0);
            if (status == 0) {
                // As in the remove case, error text leaves both the bus list and the tree
                // unchanged.
                if ((arg1 != null) && (arg1 instanceof String)
                        && ((String) arg1).length() > 0) {
                    fTable.fBusEditor.setStatus(
                            sRes.getString("status.error") + " "
                                    + (String) arg1, Color.red);
                } else {
                    // Get the bus and the element to move
                    BusObject bus = (BusObject) fParentNode.getUserObject();
                    BusElement elem = (BusElement) fNode.getUserObject();

                    // Have to remove, then insert
                    RemoveNode(fNode);
                    bus.removeElement(elem);
                    // The tree removal was queued first, so when this insert runs the node is
                    // already out of its parent and fIndex + fDir counts positions in the
                    // shortened list. Example: children a, b, c with b at index 1 moved down;
                    // after removal a, c remain, and b goes in at 2, giving a, c, b.
                    InsertTreeNode(fNode, fParentNode, fIndex + fDir);

                    // After moving the index, insert at that index
                    bus.insertElementAt(elem, fIndex + fDir);
                    // Output status message
                    setStatus(sRes.getString("status.moved")
                            + " '"
                            + elem.getName()
                            + "' "
                            + ((fDir == 1) ? sRes.getString("status.down")
                                    : sRes.getString("status.up")));
                }
            }
        }
    }

    /**
     * The CompletionObserver is used to handle notifying the BusEditor when an
     * asynchronous callback to MATLAB is performed. BusRenameObserver is used
     * to signal the observer that a BusObject was renamed.
     */
    private class BusRenameObserver implements CompletionObserver {
        /** The BusObject to rename */
        private BusObject fBusObject = null;

        /** The name to set for the object */
        private String fNewName = null;

        /** The node of the object */
        private DefaultMutableTreeNode fNode = null;

        /**
         * Constructor
         * 
         * @param bus
         *            the BusObject to rename
         * @param newName
         *            the name for the object
         * @param node
         *            the node to be reloaded
         */
        public BusRenameObserver(BusObject bus, String newName,
                DefaultMutableTreeNode node) {
            fBusObject = bus;
            fNewName = newName;
            fNode = node;
        }

        /** Called when the MATLAB call has been completed. */
        public void completed(int arg0, Object arg1) {
            int status = Matlab.getExecutionStatus(arg0);
            if (status == 0) {
                // Only a result without error text renames the local bus and redraws its node.
                if ((arg1 != null) && (arg1 instanceof String)
                        && ((String) arg1).length() > 0) {
                    setStatus(sRes.getString("status.error") + " "
                            + (String) arg1, Color.red);
                } else {
                    fBusObject.setName(fNewName);
                    fBusTree.reloadNode(fNode);
                }
            }
        }
    }

    /**
     * This method applies the header text to the passed in BusObject. This
     * calls MATLAB, 'buseditor', with arguments to update the header text for a
     * BusObject.
     * 
     * @param currBus
     *            the BusObject for which the header will be updated
     */
    private void setHeader(BusObject currBus) {
        if (currBus == null)
            return;
        // Ask Matlab to set the header
        String text = (fStringToSet != null) ? fStringToSet : fHeader.getText();
        // SetHeader identifies the bus by its name, while RenameBus passes the bus object.
        Object args[] = { "SetHeader", currBus.getName(), text };
        fMatlab.feval("buseditor", args, (CompletionObserver) null);
        // No observer is passed, so the local header changes right away without waiting for
        // MATLAB's result.
        currBus.setHeader(text);
        // Add status message
        setStatus(sRes.getString("status.header") + " '" + currBus.getName()
                + "'");
    }

    /**
     * This method changes the BusObject name for a BusObject. This calls
     * MATLAB, 'buseditor', with arguments to set the name for a BusObject.
     * 
     * @param currBus
     *            the BusObject for which the name will be updated
     * @param currNode
     *            the node which needs to be redrawn
     */
    private void setBusName(BusObject currBus, DefaultMutableTreeNode currNode) {
        if (currBus == null || currNode == null)
            return;

        String newName = (fStringToSet != null) ? fStringToSet : fName
                .getText();
        Object args[] = { "RenameBus", currBus, newName };
        // The local name changes only in BusRenameObserver, after MATLAB returns no error text.
        fMatlab.feval("buseditor", args, new BusRenameObserver(currBus,
                newName, currNode));
    }

    /**
     * This method is called when a text field gains focus. It remembers the
     * selected tree path and the focused component, and clears any pending
     * text.
     * 
     * @param e
     *            the FocusEvent
     */
    public void focusGained(FocusEvent e) {
        // Remembers the selected bus and the field that took focus, so focusLost can apply the
        // edit to that bus even if the selection moves in the meantime. Clearing fStringToSet
        // drops text left over from an earlier edit.
        fSelectedTreePath = fBusTree.getSelectionPath();
        fFocusObject = e.getSource();
        fStringToSet = null;
    }

    /**
     * This method is called when a text field loses focus. This checks to see
     * if it is the same focused object. If not, then a status message is shown
     * informing the user that the currently typed text will not be entered into
     * the text field.
     * 
     * @param e
     *            the FocusEvent
     */
    public void focusLost(FocusEvent e) {
        Object source = e.getSource();

        // Nothing recorded since the last focus gain means there is nothing to apply.
        if (fSelectedTreePath == null) {
            return;
        }
        Object currentObj = fSelectedTreePath.getLastPathComponent();
        // Cleared so that a second focus loss does not apply the same edit again.
        fSelectedTreePath = null;

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) currentObj;
        Object userObject = node.getUserObject();
        BusObject bus = null;
        // Focus left a field other than the one recorded. The edit is not applied, and the user is
        // told so.
        if (source != fFocusObject) {
            // Put up a local status bar message, and return
            setStatus(sRes.getString("status.focus"), Color.red);
            return; // Return, the change was not handled
        } else {
            fFocusObject = null;
        }
        // Bus Object, and source is text area
        if (userObject instanceof BusObject) {
            // Only a bus node has editable name, header and description fields. For an element
            // they are read-only.
            bus = (BusObject) userObject;
            if (source == fDescription) {
                // Ask Matlab to set the description
                String text = (fStringToSet != null) ? fStringToSet
                        : fDescription.getText();
                Object args[] = { "SetDescription", bus.getName(), text };
                // Like the header, the description is sent without an observer and set locally at
                // once.
                fMatlab.feval("buseditor", args, (CompletionObserver) null);
                bus.setDescription(text);
                // Add status message
                setStatus(sRes.getString("status.desc") + " '" + bus.getName()
                        + "'");
            } else if (source == fHeader) {
                // Have to apply the header
                setHeader(bus);
            } else if (source == fName) {
                // Have to apply the name
                setBusName(bus, node);
            }
        }
    }

    /**
     * This method handles selection events on the JTree. When a selection
     * occurs, this method handles querying the nodes, and updating the UI
     * display with the new BusObject or BusElement.
     * 
     * @param e
     *            the TreeSelectionEvent
     */
    public void valueChanged(TreeSelectionEvent e) {
        // If the cell editor is active, update it
        if (fTable.isEditing()) {
            // The user is changing the node, but didn't edit in table
            fTable.updateCellEditing();
        }

        // Get the node which was selected
        Object currentObj = e.getPath().getLastPathComponent();

        // "Turn off" the buttons
        fInsertElementButton.setEnabled(false);
        // All four buttons are turned off first and turned back on only in the cases below, so a
        // selected root leaves them off.
        fDeleteButton.setEnabled(false);
        fUpButton.setEnabled(false);
        fDownButton.setEnabled(false);

        // Check text fields for focus
        if (fFocusObject != null) {
            // Saves what the user typed in the focused field before the fields below are refilled
            // for the new selection. focusLost then applies this text to the bus that was selected
            // when focus was gained.
            if (fFocusObject instanceof MJTextField)
                fStringToSet = ((MJTextField) fFocusObject).getText();
            else if (fFocusObject instanceof MJTextArea)
                fStringToSet = ((MJTextArea) fFocusObject).getText();
        }

        // If the root is selected, leave the buttons disabled

        if (currentObj instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode mutNode = (DefaultMutableTreeNode) currentObj;
            if (mutNode != ROOT_NODE) {
                // Get the UserObject
                Object userObj = mutNode.getUserObject();

                // Enable the delete and add Element button regardless
                fDeleteButton.setEnabled(true);
                fInsertElementButton.setEnabled(true);

                // Enable the up and down buttons based on relative position
                // of the element in the list.
                // The elements have up/down capacity
                if (userObj instanceof BusElement) {
                    // Check for a previous and a next sibling
                    if (mutNode.getPreviousSibling() != null) {
                        // Up needs a previous sibling and down needs a next one. This keeps the
                        // moved index inside the bus.
                        fUpButton.setEnabled(true);
                    }
                    if (mutNode.getNextSibling() != null) {
                        fDownButton.setEnabled(true);
                    }
                }
            }
        }

        // Empty the table
        DefaultTableModel model = (DefaultTableModel) fTable.getModel();
        // Old rows are cleared before the table is filled for the new node.
        model.setRowCount(0);

        Object currentUserObject = null;
        if (currentObj instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) currentObj;
            currentUserObject = node.getUserObject();
            if (currentUserObject instanceof BusObject) {
                BusObject bo = (BusObject) currentUserObject;
                
                // Show bus properties for object and node
                fTable.showBusObjectInTable(bo, (DefaultMutableTreeNode) currentObj);
                
                fDescription.setEnabled(true);
                fHeader.setEnabled(true);
                fName.setEnabled(true);
                
                fDescription.setEditable(true);
                fHeader.setEditable(true);
                fName.setEditable(true);
                // The background is copied from the header field, so the description looks the
                // same as it in either state.
                fDescription.setBackground(fHeader.getBackground());
                fDescription.setText(bo.getDescription());
                fHeader.setText(bo.getHeader());
                fName.setText(bo.getName());
            } else if (currentUserObject instanceof BusElement) {
                BusElement be = (BusElement) currentUserObject;
                
                // Show element properties for element and node
                fTable.showBusElementInTable(be, (DefaultMutableTreeNode) currentObj);
                
                // An element shows its owning bus's name, header and description read-only. Those
                // fields can be edited only while the bus itself is selected.
                fDescription.setEnabled(false);
                fHeader.setEnabled(false);
                fName.setEnabled(false);
                
                fDescription.setEditable(false);
                fHeader.setEditable(false);
                fName.setEditable(false);
                fDescription.setBackground(fHeader.getBackground());

                // Fill the text field with the text from the BusObject
                // Need to get the name of the parent container
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) currentObj)
                        .getParent();
                // parent is null only for a node that is not attached to the tree.
                if (parent != null) {
                    BusObject bo = (BusObject) parent.getUserObject();
                    fDescription.setText(bo.getDescription());
                    fHeader.setText(bo.getHeader());
                    fName.setText(bo.getName());
                }
            }
        }
    }

    /**
     * This method gets the Tree data
     * 
     * @return the root node
     */
    private DefaultMutableTreeNode getTreeData() {
        // Create the root node
        ROOT_NODE = new DefaultMutableTreeNode("Jordan - the root of all great", true);

        return (ROOT_NODE);
    }

    /**
     * This method returns from a MATLAB call, and processes the BusObject data.
     * This observer is resposible for calling the Java API in 'buseditor' for
     * the BusObjects and their BusElements.
     * 
     */
    private class PopulateDataObserver implements CompletionObserver {
        private String fShowBusName;

        /** Constructor */
        public PopulateDataObserver(String busName) {
            fShowBusName = busName;
        }

        /** Called when the MATLAB call has been completed. */
        public void completed(int arg0, Object arg1) {
            int status = Matlab.getExecutionStatus(arg0);
            if (status == 0) {
                // MATLAB returns a cell array, which arrives here as Object[].
                final Object[] cellArray = (Object[]) arg1;
                SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                // The whole model is rebuilt from MATLAB on every call, so local state is dropped
                // first.
                fBusObjects.removeAllElements();
                ROOT_NODE.removeAllChildren();
                resetObjectDisplay();
                // Each cell element should contain an instance of a BusObject
                for (int i = 0; i < cellArray.length; i++) {
                    // Cells that are not a BusObject are skipped.
                    if (cellArray[i] instanceof BusObject) {
                        BusObject bus = (BusObject) cellArray[i];
                        fBusObjects.add(cellArray[i]);
                        // Populate the Tree nodes
                        DefaultMutableTreeNode n = new DefaultMutableTreeNode(
                                bus, true);

                        // Get Elements
                        Vector current = bus.getElements();
                        for (int j = 0; j < current.size(); j++) {
                            BusElement currElem = (BusElement) current
                                    .elementAt(j);
                            // An element node allows children only when getIsBus reports the
                            // element as a bus.
                            n.add(new DefaultMutableTreeNode(
                                    currElem, currElem.getIsBus()));
                        }
                        ROOT_NODE.add(n);
                    }
                }
                // Reloaded after all children are added, so the tree shows the rebuilt structure
                // in one step.
                reloadNode(null);
                // The nodes are new objects, so the earlier selection is restored by bus name.
                showBus(fShowBusName);
                
                // Update status
                setStatus(sRes.getString("status.populated"));
                }
                });
            }
        }
    }

    /**
     * This method reloads the given node in the tree.
     */
    public void reloadNode(DefaultMutableTreeNode node) {
        fBusTree.reloadNode(node);
    }

    /**
     * This method fetches the data from MATLAB.
     */
    private void PopulateData() {
        TreePath selectedPath = fBusTree.getSelectionPath();
        String busName = null;
        if (selectedPath != null) {
            // Component 1 is the top-level node under the invisible root, so a selected element
            // still keeps its owning bus selected.
            Object o = selectedPath.getPathComponent(1);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
            o = node.getUserObject();
            if (o instanceof BusObject) {
                busName = ((BusObject) o).getName();
            }
        }
        // busName stays null when no bus is found, and showBus turns that into a cleared display.
        PopulateData(busName);
    }

    /**
     * This method fetches the data from MATLAB.
     * @param busName the bus to display
     */
    private void PopulateData(String busName) {
        Object args[] = { "GetPopulationData" };
        fMatlab.feval("buseditor", args, new PopulateDataObserver(busName));
    }

    /**
     * This method creates the BusEditor tree panel with the JTree and the
     * appropriate buttons (new,insert element,delete,up, and down buttons).
     * 
     * @return the top level JPanel containing the tree panel objects
     */
    private JPanel makeTreePanel() {
        JScrollPane treeScrollPane = new JScrollPane(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JPanel treePanel = new JPanel(new BorderLayout(0, 0));

        // Five rows, one for each tree button, with 5-pixel gaps.
        JPanel buttonPanel = new JPanel(new GridLayout(5, 1, 5, 5));
        
        // Create new and insert button
        fNewButton = new JButton(new ImageIcon(this.getClass().getResource(
                fPrefix + "new.gif")));
        if (PlatformInfo.isWindows()) {
            // The fixed 25 by 25 size applies only on Windows. Other platforms use the icon's
            // preferred size.
            fNewButton.setPreferredSize(sButtonSize);
        }
        fNewButton.setToolTipText(sRes.getString("button.newBusTip"));
        fNewButton.addActionListener(this);
        buttonPanel.add(fNewButton);

        fInsertElementButton = new JButton(new ImageIcon(this.getClass()
                .getResource(fPrefix + "addright.gif")));
        if (PlatformInfo.isWindows()) {
            fInsertElementButton.setPreferredSize(sButtonSize);
        }
        fInsertElementButton.setToolTipText(sRes
                .getString("button.newElementTip"));
        fInsertElementButton.setEnabled(false);
        fInsertElementButton.addActionListener(this);
        buttonPanel.add(fInsertElementButton);

        fDeleteButton = new JButton(new ImageIcon(this.getClass().getResource(
                fPrefix + "delete.gif")));
        if (PlatformInfo.isWindows()) {
            fDeleteButton.setPreferredSize(sButtonSize);
        }
        fDeleteButton.setToolTipText(sRes.getString("button.deleteTip"));
        fDeleteButton.setEnabled(false); // Always start disabled
        fDeleteButton.addActionListener(this);
        buttonPanel.add(fDeleteButton);

        fUpButton = new JButton(new ImageIcon(this.getClass().getResource(
                fPrefix + "up.gif")));
        if (PlatformInfo.isWindows()) {
            fUpButton.setPreferredSize(sButtonSize);
        }
        fUpButton.setToolTipText(sRes.getString("button.upTip"));
        fUpButton.setEnabled(false); // Always start disabled
        fUpButton.addActionListener(this);
        buttonPanel.add(fUpButton);

        fDownButton = new JButton(new ImageIcon(this.getClass().getResource(
                fPrefix + "down.gif")));
        if (PlatformInfo.isWindows()) {
            fDownButton.setPreferredSize(sButtonSize);
        }
        fDownButton.setToolTipText(sRes.getString("button.downTip"));
        fDownButton.setEnabled(false); // Always start disabled
        fDownButton.addActionListener(this);
        buttonPanel.add(fDownButton);

        JPanel nBu = new JPanel(new BorderLayout(5, 5));
        // Placing the grid at NORTH keeps the buttons at their preferred height instead of
        // stretching them to the tree's height.
        nBu.add(buttonPanel, BorderLayout.NORTH);
        
        // getTreeData also sets ROOT_NODE, which the observers and showBus rely on.
        DefaultMutableTreeNode treeData = getTreeData();
        fBusTree = new BusTree(treeData, this);
        fBusTree.addTreeSelectionListener(this);
        // The key listener lets Delete remove the selected node.
        fBusTree.addKeyListener(this);
        
        treePanel.setLayout(new BorderLayout(5, 5));
        treePanel.add(fBusTree, BorderLayout.CENTER);
        treeScrollPane.add(treePanel);
        // setViewportView makes the tree panel the scrolled content.
        treeScrollPane.setViewportView(treePanel);
        JPanel treeGroupPanel = new JPanel(new BorderLayout(5, 5));
        treeGroupPanel.add(nBu, BorderLayout.WEST);
        treeGroupPanel.add(treeScrollPane, BorderLayout.CENTER);
        treeGroupPanel.setBorder(new TitledBorder(new EtchedBorder(
                EtchedBorder.LOWERED), sRes.getString("group.types")));
        return (treeGroupPanel);
    }

    /**
     * This method creates the BusEditor property panel with the table and the
     * object properteis,
     * 
     * @return the top level JPanel containing the tree panel objects
     */
    private JPanel makePropPanel() {
        JPanel propPanel = new JPanel(new BorderLayout(5, 5));
        JScrollPane tableScrollPane = new JScrollPane(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tableScrollPane.setBorder(new TitledBorder(new EtchedBorder(
                EtchedBorder.LOWERED), sRes.getString("group.table")));

        fTable = new BusElementTable(this);
        tableScrollPane.add(fTable);
        tableScrollPane.setViewportView(fTable);

        propPanel.add(tableScrollPane, BorderLayout.CENTER);

        // Create the south part of the panel with the description text
        JPanel descPanel = new JPanel(new BorderLayout(5, 5));

        JScrollPane textScrollPane = new JScrollPane(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        textScrollPane.setBorder(new TitledBorder(new EtchedBorder(
                EtchedBorder.LOWERED), sRes.getString("group.desc")));

        fDescription = new MJTextArea("");
        fDescription.setLineWrap(true);
        fDescription.setRows(3);
        fDescription.setBorder(new BevelBorder(BevelBorder.LOWERED));
        fDescription.setEnabled(false);
        fDescription.setEditable(false);
        fDescription.addFocusListener(this);
        fDescription.setToolTipText(sRes.getString("group.descTip"));
        textScrollPane.add(fDescription);
        textScrollPane.setViewportView(fDescription);
        
        // Create the name JPanel
        JPanel nameSubPanel = new JPanel(new BorderLayout(0, 0));
        nameSubPanel.setBorder(new TitledBorder(new EtchedBorder(
                EtchedBorder.LOWERED), sRes.getString("group.name")));
        fName = new MJTextField("");
        fName.setBorder(new BevelBorder(BevelBorder.LOWERED));
        fName.setPreferredSize(new Dimension(140, 20));
        fName.setEnabled(false);
        fName.setEditable(false);
        fName.addFocusListener(this);
        // Enter in the name or header field fires actionPerformed. Leaving the field applies the
        // same edit through focusLost.
        fName.addActionListener(this);
        fName.setToolTipText(sRes.getString("group.nameTip"));
        nameSubPanel.add(fName, BorderLayout.CENTER);
        
        // Create the header JPanel
        JPanel headerSubPanel = new JPanel(new BorderLayout(0, 0));
        headerSubPanel.setBorder(new TitledBorder(new EtchedBorder(
                EtchedBorder.LOWERED), sRes.getString("group.header")));
        fHeader = new MJTextField("");
        fHeader.setBorder(new BevelBorder(BevelBorder.LOWERED));
        fHeader.setPreferredSize(new Dimension(140, 20));
        fHeader.setEnabled(false);
        fHeader.setEditable(false);
        fHeader.addFocusListener(this);
        // Like the name field, Enter applies the header through actionPerformed.
        fHeader.addActionListener(this);
        fHeader.setToolTipText(sRes.getString("group.headerTip"));
        headerSubPanel.add(fHeader, BorderLayout.CENTER);
        
        // The description takes the text field background so the three inputs look alike.
        fDescription.setBackground(fHeader.getBackground());
        JPanel subPanel = new JPanel(new GridLayout(1, 2));
        subPanel.add(nameSubPanel);
        subPanel.add(headerSubPanel);
        descPanel.add(subPanel, BorderLayout.NORTH);
        descPanel.add(textScrollPane, BorderLayout.CENTER);

        propPanel.add(descPanel, BorderLayout.SOUTH);

        return (propPanel);
    }

    /**
     * This method is called to close the BusEditor. It asks MATLAB,
     * 'buseditor', to close the editor.
     */
    private void doClose() {
        Object args[] = { "Close" };
        fMatlab.feval("buseditor", args, (CompletionObserver) null);
    }

    /** This method bring up the help window for using the BusEditor */
    private void doHelp() {
        Object args[] = { "Help" };
        fMatlab.feval("buseditor", args, (CompletionObserver) null);
    }

    /**
     * This method sets the status at the bottom of the BusEditor. This status
     * is set with a black color.
     * 
     * @param status
     *            the String to set
     */
    public void setStatus(String status) {
        setStatus(status, Color.black);
    }

    /**
     * This method sets the status at the bottom of the BusEditor. This status
     * is set with a custom color.
     * 
     * @param status
     *            the String to set
     * @param color
     *            the Color of the text
     */
    public void setStatus(String status, Color color) {
        fStatus.setForeground(color);
        // A leading space keeps the text off the label's border.
        fStatus.setText(" " + status);
    }

    /**
     * This method sets bus that will be highlighted by the editor. If found,
     * then it will scroll and focus to that bus it needs to be dislayed in the
     * table embedded in this container.
     * 
     * @param busName
     *            the bus to set
     */
    public void showBus(String busName) {
        showBus(busName, false);
    }

    /**
     * This method sets bus that will be highlighted by the editor. If found,
     * then it will scroll and focus to that bus it needs to be dislayed in the
     * table embedded in this container.
     * 
     * @param busName
     *            the bus to set
     * @param expand true to expand top bus, false to collapse.
     */
    public void showBus(String busName, boolean expand) {
        DefaultMutableTreeNode targetNode = null;
        // A null or empty name clears the property display instead of selecting anything.
        if (busName == null || (busName.length() == 0)) {
            resetObjectDisplay();
            return;
        } else {
            Object currObject = null;
            DefaultMutableTreeNode node = null;
            int nbrOfChildren = ROOT_NODE.getChildCount();
            for (int i = 0; i < nbrOfChildren; i++) {
                node = (DefaultMutableTreeNode) ROOT_NODE.getChildAt(i);
                currObject = node.getUserObject();
                if (currObject instanceof BusObject) {
                    // Only top-level buses are searched, with an exact, case-sensitive match. The
                    // first match wins.
                    if (busName.equals(((BusObject) currObject).getName())) {
                        targetNode = node;
                        break;
                    }
                }
            }
            if (targetNode != null) {
                ShowNewNode(targetNode);
                if(expand)
                {
                    TreePath path = new TreePath(targetNode.getPath());
                    // The path expands now, while the selection from ShowNewNode is queued and
                    // happens later.
                    fBusTree.expandPath(path);
                }
            } else {
                // No bus with that name was found, so the property display is cleared.
                resetObjectDisplay();
            }
        }
    }

    /**
     * The constructor for the BusEditor program. Creates UI, connects to
     * MATLAB, and call the API's in 'buseditor' to handle moving
     * data/create/destroy bus instances.
     */
    public BusEditor(String busName) {
        setSmallIconImage(null);
        // Create the basic panels for the container
        JPanel treePanel = makeTreePanel();
        JPanel propPanel = makePropPanel();
        // The table exists only after makePropPanel, so the tree is linked to it here, once both
        // panels are built.
        fBusTree.setBusElementTable(fTable);

        // Create the close and help buttons
        fHelpButton = new MJButton(sRes.getString("button.help"));
        fHelpButton.addActionListener(this);
        fCloseButton = new MJButton(sRes.getString("button.close"));
        fCloseButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new java.awt.FlowLayout(
                java.awt.FlowLayout.RIGHT, 5, 5)) {

            public Insets getInsets() {
                // Zero insets, so the panel adds no margin around its buttons.
                return (new Insets(0, 0, 0, 0));
            }
        };
        buttonPanel.add(fHelpButton);
        buttonPanel.add(fCloseButton);

        // Create the bottom (south) panel
        JPanel southPanel = new JPanel(new BorderLayout(0, 0));
        southPanel.add(buttonPanel, BorderLayout.EAST);

        // Make status message label
        fStatus = new JLabel();
        fStatus.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        fStatus.setFont(new Font("Dialog", Font.BOLD, 12));
        // fStatus must be created before this, because setStatus writes to it.
        setStatus(sRes.getString("status.ready"));
        southPanel.add(fStatus, BorderLayout.CENTER);

        MJSplitPane mainSplitter = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT,
                true, treePanel, propPanel);
        // Gives the tree about 30% of the split pane's width.
        mainSplitter.setDividerLocation(.30);

        mainSplitter.setBorder(null);
        setTitle(sRes.getString("frame.title"));
        // Initial position is 100,100, with a size of 750 by 350.
        setBounds(100, 100, 750, 350);

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(mainSplitter, BorderLayout.CENTER);
        getContentPane().add(southPanel, BorderLayout.SOUTH);
        addComponentListener(new MWWindowResizer(400, 200));

        addWindowListener(new MWWindowActivater(this) {
            /*
             * Closing the window asks MATLAB to close the editor; activating
             * the window reloads the data from MATLAB.
             */
            public void windowClosing(WindowEvent we) {
                doClose();
            }

            public void windowActivated(WindowEvent e) {
                super.windowActivated(e);
                // Every activation reloads from MATLAB and keeps the selected bus by name.
                PopulateData();
            }
        });

        setVisible(true);
        
        // Populate should happen after the window is set visible, so
        // the event dispatch thread will have access to the table
        PopulateData(busName);
    }

    /**
     * Factory method to create a BusEditor that will be displayed and
     * connected to MATLAB using the 'buseditor' interface.
     */
    public static BusEditor CreateBusEditor(String busName) {
        BusEditor be = new BusEditor(busName);
        return (be);
    }

    /**
     * Entry point for testing purposes
     */
    public static void main(String s[]) {
        // An empty name opens the editor with no bus selected.
        CreateBusEditor("");
    }

}
