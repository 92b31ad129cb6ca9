package com.mathworks.mwswing;

import com.jgoodies.looks.common.ComboBoxEditorTextField;
import com.mathworks.mwswing.binding.DefaultKeyBindings;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingManagerRegistrant;
import com.mathworks.mwswing.plaf.PlafUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * MJComboBox provides a modified JComboBox.
 */

public class MJComboBox extends JComboBox implements KeyBindingManagerRegistrant
{
    /**
     * The parent listener to which to broadcast combo box action events
     * reported by the contents of its button popup.
     */
    private static class DelegatingMouseListener implements MouseListener
    {
        private final MouseListener fListener;
        private final Component fSource;

        DelegatingMouseListener(MouseListener aListener, final Component aSource)
        {
            super();
            fListener = aListener;
            fSource = aSource;
        }

        public MouseListener getOriginalListener()
        {
            return fListener;
        }

        public void mouseClicked(MouseEvent aEvent)
        {
            fListener.mouseClicked(convertEvent(aEvent));
        }

        public void mouseEntered(MouseEvent aEvent)
        {
            fListener.mouseEntered(convertEvent(aEvent));
        }

        public void mouseExited(MouseEvent aEvent)
        {
            fListener.mouseExited(convertEvent(aEvent));
        }

        public void mousePressed(MouseEvent aEvent)
        {
            fListener.mousePressed(convertEvent(aEvent));
        }

        public void mouseReleased(MouseEvent aEvent)
        {
            fListener.mouseReleased(convertEvent(aEvent));
        }

        // Convert an event on the button popup to being one on the JComboBox.
        private MouseEvent convertEvent(MouseEvent aEvent)
        {
            return SwingUtilities.convertMouseEvent((Component) aEvent.getSource(), aEvent, fSource);
        }
    }

    /**
     * @see javax.swing.JComboBox#JComboBox()
     */
    public MJComboBox()
    {
        super();
        doDefaultSetup();
    }

    /**
     * @see javax.swing.JComboBox#JComboBox(javax.swing.ComboBoxModel)
     */
    public MJComboBox(ComboBoxModel aModel)
    {
        super(aModel);
        doDefaultSetup();
    }

    /**
     * @see javax.swing.JComboBox#JComboBox(Object[])
     */
    public MJComboBox(Object aArgs[])
    {
        super(aArgs);
        doDefaultSetup();
    }

    /**
     * @see javax.swing.JComboBox#JComboBox(Vector)
     */
    public MJComboBox(Vector<?> aVect)
    {
        super(aVect);
        doDefaultSetup();
    }
    
    public MJComboBox(final List<?> aList)
    {
        this(aList.toArray());
    }

    /**
     * @see javax.swing.JComboBox#updateUI()
     */
    public void updateUI()
    {
        // Only the superclass UI update runs between exempt() and reinstate(); the renderer
        // refresh below runs after reinstate().
        BareSwingDetector.exempt();
        super.updateUI();
        BareSwingDetector.reinstate();
        // Pushes the look-and-feel change into the renderer component as well. Renderers that are
        // BasicComboBoxEditor.UIResource instances, or that are not Components, are skipped.
        if (!(getRenderer() instanceof BasicComboBoxEditor.UIResource) && getRenderer() instanceof Component)
            SwingUtilities.updateComponentTreeUI((Component) getRenderer());
    }

    /**
     * Super UI update.
     */
    protected void super_updateUI()
    {
        // Lets subclasses reach JComboBox.updateUI directly, without the exempt/reinstate bracket
        // or the renderer refresh.
        super.updateUI();
    }

    /**
     * @see Component#addMouseListener(java.awt.event.MouseListener)
     */
    public synchronized void addMouseListener(final MouseListener aListener)
    {
        // Share with superclass.
        super.addMouseListener(aListener);
        // A null listener gets no wrapper, because the wrapper would forward every event to null.
        if (aListener == null)
            return;
        // Look for the button popup.
        final int numComps = getComponentCount();
        // Only the first JButton child (the popup arrow button) gets a delegate. If the UI has no
        // button, the listener sits on the combo alone.
        for (int ii = 0; ii < numComps; ii++)
        {
            final Component comp = getComponent(ii);
            if (comp instanceof JButton)
            {
                // Re-broadcast events occurring on it.
                comp.addMouseListener(new DelegatingMouseListener(aListener, this));
                break;
            }
        }
    }

    /**
     * @see Component#removeMouseListener(java.awt.event.MouseListener)
     */
    public synchronized void removeMouseListener(final MouseListener aListener)
    {
        // Share with superclass.
        super.removeMouseListener(aListener);
        // Mirrors addMouseListener: each call removes one delegate, so a listener added twice
        // needs two removals.
        if (aListener == null)
            return;
        // Look for the button popup.
        final int numComps = getComponentCount();
        for (int ii = 0; ii < numComps; ii++)
        {
            final Component comp = getComponent(ii);
            if (comp instanceof JButton)
            {
                // Stop re-broadcasting events occurring on it.
                removeDelegate(aListener, comp);
                break;
            }
        }
    }

    /**
     * Matches the wrapper by identity with the original listener and removes only the first match.
     */
    private static void removeDelegate(final MouseListener aListener, final Component aComp)
    {
        // See if a delegating listener has been added for the original.
        final MouseListener[] listeners = aComp.getMouseListeners();
        final int numListeners = listeners.length;
        for (int ii = 0; ii < numListeners; ii++)
        {
            final MouseListener listener = listeners[ii];
            if (listener instanceof DelegatingMouseListener &&
                    ((DelegatingMouseListener) listener).getOriginalListener() == aListener)
            {
                // Remove the delegating listener from the button, so the
                // original no longer receives the messages.
                aComp.removeMouseListener(listener);
                break;
            }
        }
    }
    
    /**
     * @see javax.swing.JComboBox#setPopupVisible(boolean aVisible)
     */
    public void setPopupVisible(boolean aVisible)
    {
        // Save a reference to the BasicComboPopup component.
        final Accessible accessibleChild = this.getUI().getAccessibleChild(this, 0);
        // The accessible child at index 0 is cached when it is a BasicComboPopup, so
        // getPopupScrollPane can reach the popup. fPopup stays null until this method first runs.
        if (accessibleChild != null && accessibleChild instanceof BasicComboPopup)
            fPopup = (BasicComboPopup) accessibleChild;
        super.setPopupVisible(aVisible);
    }

    /**
     * Standardise all the combo box setup here.
     */
    protected void doDefaultSetup()
    {
        // The Plastic editor must be installed before initializeTextFieldEditor. That call
        // configures whatever editor is current, so a later setEditor would leave the new text
        // field unconfigured.
        addSafetyListeners();
        if (PlafUtils.isPlasticLookAndFeel())
            setEditor(new FixedPlasticComboBoxEditor(Boolean.TRUE.equals(this.getClientProperty("JComboBox.isTableCellEditor"))));
        initializeTextFieldEditor(DefaultKeyBindings.getManager(), "DefaultContext");
        installEscapeListener();
        addComponentListener(createResizeListener());
        addItemListener(createSelectionListener());
    }

    /**
     * Reconfigures the editor's text field with another binding manager and context. Editors that
     * are not a JTextField are left alone.
     */
    public void registerWithKeyBindingManager(final KeyBindingManager aKeyBindingManager, final String aContext)
    {
        initializeTextFieldEditor(aKeyBindingManager, aContext);
    }

    private void initializeTextFieldEditor(
        final KeyBindingManager aKeyBindingManager,
        final String aContext)
    {
        Component editorComponent = getEditor().getEditorComponent();
        if (editorComponent instanceof JTextField)
        {
            MJTextField.initialize(
                (JTextField) editorComponent,
                SelectAllOnFocusListener.SelectAllBehavior.ALWAYS,
                aKeyBindingManager,
                aContext);
        }
    }

    /**
     * Creates an instance of a listener that will be added as a component listener
     * to this combo-box.
     * 
     * @return a new instance of {@link ComponentListener} that serves as a resize listener.
     */
    protected ComponentListener createResizeListener()
    {
        return new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent aEvent)
            {
                // Resizing changes the editor width, so the selected text may become truncated or
                // stop being truncated.
                updateToolTipTextIfNecessary();
            }
        };
    }

    /**
     * Creates an instance of a listener that will be added as an item listener
     * to this combo-box.
     * 
     * @return a new instance of {@link ItemListener} that serves as a selection listener.
     */
    protected ItemListener createSelectionListener()
    {
        return new ItemListener()
        {
            public void itemStateChanged(ItemEvent aEvent)
            {
                // A new selection changes the editor text, so truncation has to be checked again.
                updateToolTipTextIfNecessary();
            }
        };
    }

    /**
     * Updates the tool-tip of the combo-box editor.
     * Only if <em>fShowTipWhenTruncated</em> is <code>true</code>, the combo is
     * {@link MJComboBox#isEditable() editable} and has an {@link MJComboBox#getEditor() editor}
     * which is a {@link JTextField}, the tool-tip of the editor is set to its text when the item is
     * {@link MJComboBox#isSelectedItemTruncated() truncated} and the combo is enabled.
     * Otherwise, in that case, {@link JTextField#setToolTipText(String)} will be called with <code>null</code>.
     */
    private void updateToolTipTextIfNecessary()
    {
        // If any condition fails, the editor's tooltip is left as it was; it is not cleared.
        if (isEditable() &&
            fShowTipWhenTruncated &&
            getEditor() != null &&
            getEditor().getEditorComponent() instanceof JTextField)
        {
            JTextField editorComponent = (JTextField) getEditor().getEditorComponent();
            // A null tooltip removes the tip, so one shows only while the combo is enabled and its
            // text is truncated.
            editorComponent.setToolTipText(isSelectedItemTruncated() && isEnabled() ? editorComponent.getText() : null);
        }
    }
    
    /**
     * If the comboBox has a big number of options, sometimes we don't really
     * want the popup to be larger than the combo but under some styles
     * (plastic, substance, etc.) this is what happens.  This method enables
     * the default behaviour to be overridden.
     * 
     * @param aConstrainPopupWidth A boolean value indicating whether the user
     * wants to limit the width of the popup displayed on clicking the combo
     * box.
     */
    public void setConstrainPopupWidth(boolean aConstrainPopupWidth)
    {
        fConstrainPopupWidth = aConstrainPopupWidth;
    }

    /**
     * @return <code>boolean</code> value indicating if this combo-box is set to limit
     * the width of the popup displayed.
     */
    public boolean isPopupWidthConstrained()
    {
        return fConstrainPopupWidth;
    }

    /**
     * Controls whether or not a tooltip should be set for the selected text of an editable
     * combo box. If enabled, a tooltip will be displayed in the combo box whenever the
     * text is wider than the combo box width.
     *
     * @param aShowTipWhenTruncated boolean determining whether a tooltip should be
     *        displayed when the combo box selected text is truncated.
     */
    public void setTipWhenTruncatedEnabled(boolean aShowTipWhenTruncated)
    {
        fShowTipWhenTruncated = aShowTipWhenTruncated;
        // Applies the setting at once instead of waiting for the next resize or selection change.
        updateToolTipTextIfNecessary();
    }

    /**
     * @return <code>boolean</code> value indicating if this combo-box is set to show
     * a tooltip when its editor's text is truncated.
     */
    public boolean isTipWhenTruncatedEnabled()
    {
        return fShowTipWhenTruncated;
    }

    /**
     * Sets the number of columns in the editor of this combo-box.
     * 
     * @param aColumnCount the number of columns that should be set to the editor.
     */
    public void setEditorColumnCount(int aColumnCount)
    {
        // Has no effect when the editor component is not a JTextField.
        if (getEditor() != null && getEditor().getEditorComponent() instanceof JTextField)
        {
            ((JTextField) getEditor().getEditorComponent()).setColumns(aColumnCount);
        }
    }

    /**
     * @return a {@link Dimension} instance that represents this combo-box's minimum size.
     * Unless a minimum size has been set, the minimum width is 20 pixels.
     */
    @Override
    public Dimension getMinimumSize()
    {
        // Only the width is replaced; the height comes from the superclass. For example, a
        // superclass minimum of 150x24 becomes 20x24. An explicit setMinimumSize wins.
        final Dimension minimumSize = super.getMinimumSize();
        if ( ! isMinimumSizeSet())
        {
            minimumSize.width = 20;
        }
        return minimumSize;
    }

    protected void addSafetyListeners()
    {
        // The checks are installed only if threading checks are on when the combo is built.
        // Otherwise fModelSafetyListener stays null, and setModel treats that as "nothing to
        // move".
        if (MJUtilities.threadingChecksEnabled())
        {
            fModelSafetyListener = new ModelSafetyListener();
            // Kept in a field so setModel can move this listener from the old model to the new
            // one.
            getModel().addListDataListener(fModelSafetyListener);
            addItemListener(new ItemSafetyListener(this));
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }
    
    /**
     * Not all escape presses are destined for the dialog's close method.
     * Sometimes it means the user wants to cancel what they were doing
     * in a ComboBox, undoing any changes.
     */
    protected void installEscapeListener()
    {
        addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuCanceled(PopupMenuEvent aEvent)
            {
            }
            
            public void popupMenuWillBecomeInvisible(PopupMenuEvent aEvent)
            {
            }
            
            public void popupMenuWillBecomeVisible(PopupMenuEvent aEvent)
            {
                // An editable combo records the editor's item, which may be typed text that is not
                // in the list. A non-editable combo records the selected item.
                if (isEditable() && editor != null)
                {
                    fPreviousSelection = editor.getItem();
                }
                else
                {
                    fPreviousSelection = getSelectedItem();
                }
            }
        });
        
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent aEvent)
            {
                // Acts only while the popup is open, so Escape on a closed combo is not handled
                // here. The event is not consumed.
                if (isPopupVisible() && aEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    if (isEditable() && editor != null)
                    {
                        // The editor text is restored first, then the selection. setSelectedItem
                        // fires item events, which also refresh the truncation tooltip.
                        editor.setItem(fPreviousSelection);
                    }
                    setSelectedItem(fPreviousSelection);
                }
            }
        });
    }

    public void setEditable(boolean aEditable)
    {
        super.setEditable(aEditable);
        if (aEditable)
        {
            // Where the editor is a JTextField for instance, copy the accessibleName from the JComboBox to the JTextField.
            final AccessibleContext editorContext = getEditor().getEditorComponent().getAccessibleContext();
            if (editorContext.getAccessibleName() == null)
            {
                editorContext.setAccessibleName(getAccessibleContext().getAccessibleName());
            }
        }
    }

    public void setModel(ComboBoxModel aModel)
    {
        // getModel() still returns the old model here, because super.setModel has not run yet. The
        // safety listener therefore moves before the swap.
        if (fModelSafetyListener != null)
        {
            getModel().removeListDataListener(fModelSafetyListener);
            aModel.addListDataListener(fModelSafetyListener);
        }
        super.setModel(aModel);
    }
    
    private class ModelSafetyListener implements ListDataListener
    {
        public void intervalAdded(ListDataEvent aEvent)
        {
            // The event-thread assertion applies only while the combo is showing. Model changes
            // made off screen from other threads pass.
            if (isShowing())
            {
                MJUtilities.assertIsEventThread();
            }
        }
        
        public void intervalRemoved(ListDataEvent aEvent)
        {
            if (isShowing())
            {
                MJUtilities.assertIsEventThread();
            }
        }
        
        public void contentsChanged(ListDataEvent aEvent)
        {
            if (isShowing())
            {
                MJUtilities.assertIsEventThread();
            }
        }
    }
    
    private static class FixedPlasticComboBoxEditor extends BasicComboBoxEditor
    {
        private FixedPlasticComboBoxEditor(boolean aIsTableCellEditor)
        {
            super();
            // Replaces the protected editor field set by the superclass constructor with the
            // JGoodies text field.
            editor = new ComboBoxEditorTextField(aIsTableCellEditor);
        }
    }

    private BasicComboPopup fPopup;
    private ListDataListener fModelSafetyListener;
    private boolean fConstrainPopupWidth;
    
    // The value that will be reverted to if the combobox popup is closed with Esc.
    private Object fPreviousSelection;
    private boolean fShowTipWhenTruncated;

    JScrollPane getPopupScrollPane()
    {
        // Returns null unless the popup has been cached, is visible, and its first child is a
        // JScrollPane.
        if (fPopup != null && isPopupVisible())
        {
            final Component pane = fPopup.getComponent(0);
            return pane instanceof JScrollPane ? (JScrollPane) pane : null;
        }
        return null;
    }

    private boolean isSelectedItemTruncated()
    {
        // The assertion fires only when assertions are enabled. Without them, the width test still
        // runs for non-editable combos.
        assert isEditable() : "Item truncation determination is only supported for editable combo-boxes.";
        final Component editorComponent = getEditor() == null ? null : getEditor().getEditorComponent();
        // The text counts as truncated when its preferred width exceeds the actual width: 180 px
        // of text in a 150 px field gives true. A null editor gives false.
        return editorComponent != null && editorComponent.getPreferredSize().width > editorComponent.getWidth();
    }
}
