package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.BooleanEditor;
import com.mathworks.beans.editors.CallbackEditor;
import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.beans.editors.ModelessPropertyEditor;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDArrayEditor;
import com.mathworks.jmi.bean.UDDArrayIndexedEditor;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyEditor;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * One editor's component inside the Inspector's tree table.
 * Used for both the editor cell and the renderer cell.
 */
public abstract class PropertyCell {
    //--------------------------------------------------------------------------
    //                          HOUSEKEEPING
    //--------------------------------------------------------------------------
    private static final int NO_INDEX = -1;

    // image to represent a read-only property
    protected static Image sReadOnlyIcon = null;

    protected JComponent fView;
    private PropertyTarget fTarget;
    /**  Target holding the values of the expanded children. */
    private PropertyTarget fChildTarget;
    /**
     * Base for child ids; see expand.
     */
    private int fItemId;
    private NamedEditor fEditor;
    /**
     * NO_INDEX unless this cell stands for one element of an array property.
     */
    private int fIndex;
    private int fIndexCount;
    /**
     * Cells from the last expand; the same Vector that expand returned.
     */
    private Vector fCells;
    private boolean fHasChildren = false;

    //--------------------------------------------------------------------------
    //                          CONSTRUCTORS
    //--------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param view The tree table view that 'owns' this editor.
     * @param target the MATLAB pointers to objects currently being inspected.
     */
    PropertyCell(final JComponent view, final PropertyTarget target,
                 int parentItemId, int itemId, NamedEditor editor) {

        String[] DEFAULTS = { "", "" };
        fView = view;
        fItemId = itemId;
        fEditor = editor;
        fTarget = target;

        fChildTarget = null;
        // A cell starts out unindexed; only expand gives an element cell its index, through
        // setIndex.
        fIndex = NO_INDEX;
        fCells = new Vector();

        if (fEditor != null) {
            // Decided once at construction and never recomputed.
            fHasChildren = MWPropertyEditorUtils.canExpand(fEditor.getEditor());
            initIcons();
        }
    }

    //--------------------------------------------------------------------------
    //                          PUBLIC API
    //--------------------------------------------------------------------------    

    /**
     * Does this have children?  If so the tree node should include an expand collapse node.
     * @return true if this node has expandable children.
     */
    boolean hasChildren() {
        return fHasChildren;
    }

    /**
     * Update the component on the event thread.
     */
    abstract void updateComponent_EventThread();


    /**
     * Return the component to use in the edit column of the tree table.
     * The returned component must be exclusively used to render the
     * edit column.
     * 
     * @return the JComponent (usually a JPanel) for the tree table.
     */
    abstract MJPanel getEditorComponent();


    /**
     * Return the component to use in the value column of the tree table.
     * The returned component must be exclusively used to render the
     * value column.
     * 
     * @return the JComponent (usually a JPanel) for the tree table.
     */
    abstract MJPanel getRendererComponent();


    /**
     * Get the target object for the children of this cell. 
     * @return target object.
     */
    final PropertyTarget getChildTarget() {
        return fChildTarget;
    }


    /**
     * Whether this cell's editor is an array editor, whose elements are
     * expanded as indexed child cells.
     *
     * @return true if the editor is an array editor.
     */
    private boolean isIndexedPropertyCell() {
        return fEditor.getEditor() instanceof UDDArrayEditor;
    }


    /**
     * Expand the children of this cell.
     * @return the cells of the property editor being expanded.
     */
    Vector expand(final int startingCellId) {
        // child ids are derived from this cell's id
        int nextCellId = 1000 * (fItemId + 1);
        Vector expandedTree = new Vector();
        PropertyTarget relatedObjects = null;
        // The view is hidden while cells are built, and shown again afterwards only if it was
        // visible on entry.
        boolean visible = fView.isVisible();
        if (visible) {
            fView.setVisible(false);
        }

        // An array property gets one child per element. Each child shares fTarget and gets a fresh
        // indexed editor; fChildTarget is left untouched in this branch.
        if (isIndexedPropertyCell()) {
            fIndexCount = fTarget.getIndexCount(fEditor.getName());
            for (int i = 0; i < fIndexCount; i++) {
                PropertyCell cell;
                NamedEditor indexEditor = new NamedEditor(fEditor.getName(), new UDDArrayIndexedEditor(), true);
                cell = makePropertyCell(fView, fTarget, fItemId, nextCellId++, indexEditor);
                // Set after creation, so the child's own expand takes the indexed getValues path.
                cell.setIndex(i);
                expandedTree.addElement(cell);
            }
        } else {
            // Grab the next set of values
            if (fIndex != NO_INDEX) {
                relatedObjects = fTarget.getValues_MatlabThread(fEditor.getName(), fIndex);
            } else {
                relatedObjects = fTarget.getValues_MatlabThread(fEditor.getName());
            }
            // Kept even when null; refreshChildren_MatlabThread then does nothing.
            fChildTarget = relatedObjects;

            if (relatedObjects != null) {
                while (relatedObjects.hasMoreProperties()) {
                    NamedEditor namedEditor = relatedObjects.nextProperty();

                    if (namedEditor != null) {
                        // if parent object is not editable all children must be read only
                        if (!fEditor.isEditable()) {
                            namedEditor.setParentReadOnly();
                        }
                        PropertyCell cell;

                        if (namedEditor.getEditor() != null && !namedEditor.isEditable()) {
                        }
                        // makePropertyCell returns null when the editor is null, and that null is
                        // added to the list as is.
                        cell = makePropertyCell(fView, relatedObjects, fItemId, nextCellId++, namedEditor);
                        expandedTree.addElement(cell);
                    }
                }
            }
        }
        if (visible) {
            fView.setVisible(true);
        }
        // Replaces the previous list; the old cells are simply dropped.
        fCells = expandedTree;
        return expandedTree;
    }

    /**
     * Collapse the children under this cell.
     */
    void collapse() {
        fChildTarget = null;
        // This empties the very Vector that expand returned, so any caller holding it sees it
        // empty.
        fCells.removeAllElements();
    }

    /**
     * When expanding the children of a property cell if the property is
     * an array props, then the indexed cells will be children of the 
     * property cell.  When this is the case, the machinery, expand with
     * the parent property cell then asks the child cell to associate 
     * itself with the ith index of the property value. 
     *
     * @param index the index of the property value associated with the
     * property cell.
     */
    private void setIndex(final int index) {
        fIndex = index;
    }

    /**
     * Collapses the children when the child objects change shape. That means a different length,
     * or any slot that changes between null and non-null or changes runtime class; new values of
     * the same class keep the cells. Example: [A, B] to [A, null] collapses.
     */
    final void refreshChildren_MatlabThread() {
        assert NativeMatlab.nativeIsMatlabThread();
        boolean different = false;
        Object[] oldObjects = null;
        Object[] newObjects = null;
        if (fChildTarget != null) {
            // Snapshot taken before the pull, so it can be compared with the pulled objects.
            oldObjects = fChildTarget.getObjects();
            fChildTarget.pullInPropertyValuesFromMatlab_MatlabThread();
            newObjects = fChildTarget.getObjects();

            // The length test comes first so the loop below can index both arrays.
            different = oldObjects.length != newObjects.length;

            if (!different) {
                for (int i = 0; i < oldObjects.length; i++) {
                    Object o = oldObjects[i];
                    Object n = newObjects[i];
                    if (o != null && n == null) {
                        different = true;
                    } else if (o == null && n != null) {
                        different = true;
                    } else if (o != null && n != null) {
                        if (o.getClass() != n.getClass()) {
                            different = true;
                        }
                    }
                }
            }

            if (different) {
                // child objects changed, drop the child cells
                collapse();
            }
        }
    }

    /**
     * Cleanup.
     */
    void dispose() {
    }

    /**
     * Called when the custom editor is closed.
     */
    void customEditorClosed() {
    }

    //--------------------------------------------------------------------------
    //                          ACCESSOR/MODIFIER/HELPER//HIDDEN METHODS
    //--------------------------------------------------------------------------

    /**
     * Get the real editor for this cell. 
     * @return the editor object.
     */
    PropertyEditor getEditor() {
        return fEditor.getEditor();
    }

    /**
     * Return the object's real name.
     * @return the object's name.
     */
    String getName() {
        return fEditor.getName();
    }

    /**
     * Get the JComponent of the view (usually the TreeTable).
     *
     * @return the JComponent of the view.
     */
    JComponent getTreeTableView() {
        return fView;
    }

    /**
     * Returns <code>true</code> if the property edited by this cell
     * can be changed.
     */
    boolean isEditable() {
        return fEditor.isEditable();
    }

    private void initIcons() {
        if (sReadOnlyIcon == null) {
            // Loaded once into a static shared by all cells. The leading slash resolves from the
            // classpath root.
            URL imageURL = getClass().getResource("/com/mathworks/mde/inspector/resources/inspectoricon.gif");
            sReadOnlyIcon = new ImageIcon(imageURL).getImage();
        }
    }

    //--------------------------------------------------------------------------
    //                          PRIVATE METHODS
    //--------------------------------------------------------------------------

    /**
     * Factory method to create the correct property cell for the type
     * of editor being inspected.
     */
    static PropertyCell makePropertyCell(final JComponent comp, final PropertyTarget target,
                                         int parentItemID, int itemID, NamedEditor namedEditor) {
        PropertyCell cell = null;

        // Translate Java Beans Editor to Swing property cells.
        PropertyEditor editor = namedEditor.getEditor();
        // With no editor, no cell is made and null is returned.
        if (editor != null) {
            // Order matters: custom-editor support wins over every type test below, so a boolean
            // or callback editor with a custom editor gets a custom cell.
            if (editor.supportsCustomEditor()) {
                // can edit in jtable?
                if (MWPropertyEditorUtils.supportsInPlaceEditing(editor)) {
                    cell = new PropertyCellCustomEdit(comp, target, parentItemID, itemID, namedEditor);
                } else {
                    cell = new PropertyCellCustom(comp, target, parentItemID, itemID, namedEditor);
                }
            } else {
                if (editor instanceof CallbackEditor) {
                    cell = new PropertyCellCallback(comp, target, parentItemID, itemID, namedEditor);
                } else if (editor instanceof BooleanEditor) {
                    cell = new PropertyCellBoolean(comp, target, parentItemID, itemID, namedEditor);
                } else if (editor.getTags() != null) {
                    cell = new PropertyCellEnum(comp, target, parentItemID, itemID, namedEditor);
                } else {
                    // plain text field for all other values
                    cell = new PropertyCellEditField(comp, target, parentItemID, itemID, namedEditor);
                }
            }
        }

        return cell;
    }
    
    /**
     * Creates a flat button sized to the given icon.
     */
    protected static final MJButton createRightSideButton(Icon icon) {
    	assert(icon != null);
		final MJButton button = new MJButton(icon);
		button.setBorder(BorderFactory.createEmptyBorder());
		button.setOpaque(true);
		button.setBackground(InspectorUIResources.getValueColumnColor());
		button.setFocusPainted(false);
		// Maximum equals preferred, so layouts cannot stretch the button past its icon.
		Dimension prefAndMax = new Dimension(icon.getIconWidth(), icon.getIconHeight());
		button.setMaximumSize(prefAndMax);
		button.setPreferredSize(prefAndMax);
        // On the Windows XP look the basic UI delegate is swapped in.
        if (PlatformInfo.useWindowsXPAppearance()) {
            button.setUI(new BasicButtonUI());
        }
        return button;
	}
    
    /**
     * Returns null when the editor supplies no icon image.
     */
    protected final Icon getIcon() {
        ImageIcon icon = null;

        // Use the editor icon if it has one
        Image iconImage = MWPropertyEditorUtils.getIcon(getEditor());
        if (iconImage != null) {
            icon = new ImageIcon(iconImage);
        }
        return icon;
    }

    protected AbstractButton createButton(PropertyEditor editor) {
        Dimension buttonSize;
        Icon icon = getIcon();
        MJButton button = new MJButton();

        button.setIcon(icon);
        button.setFocusPainted(false);

        if (icon != null) {
            // Example: a 16x16 icon gives a 22x16 button (16 + 6 padding). With no icon the button
            // is 22x21.
            buttonSize = new Dimension(icon.getIconWidth() + InspectorUIResources.getIconButtonPadding(),
                                       icon.getIconHeight());
        } else {
            buttonSize = new Dimension(InspectorUIResources.getIconButtonWidth(),
                                       InspectorUIResources.getCellHeight());
        }

        button.setOpaque(false);
        button.setPreferredSize(buttonSize);
        button.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                                                         InspectorUIResources.getButtonHighlight(),
                                                         InspectorUIResources.getButtonShadow()));

        // Read-only cells get a disabled button and no listener.
        if (isEditable()) {
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    invokeContentEditor();
                }
            });
        } else {
            button.setEnabled(false);
        }
        return button;
    }

    /**
     * The editor is ignored; passing null means no action button is ever made.
     */
    MJPanel createMainPanelWithNoIcon(PropertyEditor editor, JComponent valueComponent) {
        return createMainPanelWithLeftIcon(null, valueComponent);
    }

    MJPanel createMainPanelWithLeftIcon(PropertyEditor editor, JComponent valueComponent) {
        BorderLayout cellLayout = new BorderLayout();
        MJPanel mainPanel = new MJPanel(cellLayout);
        AbstractButton actionButton = null;
        MJPanel iconPanel;
        int iconHorizontalOffset;
        int cellHeight;
        Dimension iconPanelSize;

        // A button only for a non-null editor on an editable property. Subclasses may override
        // createButton and return null.
        if (editor != null && isEditable()) {
            actionButton = createButton(editor);
        }

        // Center the button on the left.
        iconPanel = new MJPanel(new BorderLayout());
        iconHorizontalOffset = InspectorUIResources.getIconHorizontalOffset();;
        cellHeight = InspectorUIResources.getCellHeight();
        // A fixed 30x21 strip is kept even when there is no button, so values line up across rows.
        iconPanelSize = new Dimension(iconHorizontalOffset, cellHeight);
        iconPanel.setPreferredSize(iconPanelSize);
        if (actionButton != null) {
            iconPanel.add(actionButton, BorderLayout.WEST);
        }
        iconPanel.setOpaque(false);
        mainPanel.add(iconPanel, BorderLayout.WEST);

        mainPanel.add(valueComponent, BorderLayout.CENTER);
        mainPanel.setOpaque(false);
        assert(mainPanel != null);

        return mainPanel;
    }

    protected void addCallback(JComponent component) {
        if (component != null) {
            if (isEditable()) {
                component.addMouseListener(new MouseInputAdapter() {
                    // Fires on press rather than on click.
                    public void mousePressed(MouseEvent me) {
                        invokeContentEditor();
                    }
                });
            }
        }
    }


    protected void invokeContentEditor() {
        // Tried in order: a modeless edit, then the editor's own dialog, then the generic custom
        // editor in a PropertyDialog. The PropertyDialog needs a Frame ancestor of the view;
        // without one nothing opens.
        if (getEditor() instanceof ModelessPropertyEditor) {
            ((ModelessPropertyEditor) getEditor()).invokeModelessEdit();
        } else if (getEditor() instanceof MWPropertyEditorSupport && ((MWPropertyEditorSupport) getEditor()).hasCustomDialog()) {
            // we know it is ok to cast
            ((MWPropertyEditorSupport) getEditor()).invokeDialog();
        } else {
            Component customEditor = getEditor().getCustomEditor();
            Container topLevel;
            Frame ownerFrame;
            if (customEditor != null) {
                JComponent componentView = getTreeTableView();
                // Caches the Class object for java.awt.Frame on first use.
                topLevel = SwingUtilities.getAncestorOfClass((frameClass == null ? (frameClass = loadClass("java.awt.Frame")) : frameClass), componentView);
                ownerFrame = (topLevel instanceof Frame) ? (Frame) topLevel : null;
                if (ownerFrame != null) {
                    new PropertyDialog(getName(), this, customEditor, ownerFrame);
                }
            }
        }
    }
    
    static Class propertyCellClass, frameClass;
    
    /**
     * Loads a class by name for the cached class references.
     * @param className the canonical name of the class to load.
     * @return the loaded class definition.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
