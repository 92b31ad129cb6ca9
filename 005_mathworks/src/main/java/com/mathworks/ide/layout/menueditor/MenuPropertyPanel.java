/*
 * Builds a property form whose widgets depend on the node type given to the constructor: menus get
 * label, tag, accelerator combo, three check boxes and the callback row, context menus get tag and
 * callback only, and any other type gets a placeholder label. synchToNode copies a MenuNode's
 * values into whichever widgets exist, and one shared EventHandler writes edits back through the
 * node's setters on Enter, focus loss or check-box change. The two buttons hand off to the node's
 * inspector and callback-editor calls. The handler has to exist before the panel builders run,
 * because each builder registers it on the widgets it creates.
 */
package com.mathworks.ide.layout.menueditor;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Panel for showing/editing menu properties.
 */
class MenuPropertyPanel extends MJPanel {
   /**
    * Each widget field stays null when the current node type does not build that widget, which is
    * why synchToNode tests every field before using it.
    */
   private MJTextField fLabelField;
   private MJTextField fTagField;
   private MJTextField fCallbackField;
   private MJButton fViewCallback;
   private MJButton fMoreOptions;
   private MJCheckBox fSeparatorCBox;
   private MJCheckBox fCheckedCBox;
   private MJCheckBox fEnabledCBox;
   private MJLabel fAcceleratorLabel;
   private MJComboBox fAcceleratorCombo;
   /**
    * These two panel references are assigned only when the UIMENU layout is built and stay null
    * for the other panel types.
    */
   public  MJPanel faccelPanel;
   public  MJPanel fcheckboxPanel;

   private MenuEditor fEditor;
   /**
    * Node currently shown; it stays null until synchToNode is called, and every handler path does
    * nothing while it is null.
    */
   private MenuNode fNode;
   private EventHandler fHandler;

   /**
    * Creates panel for editing menu with node type.
    *
    * @param editor The MenuEditor instance, the parent of this panel.
    * @param node   The node type of the menu
    */
   MenuPropertyPanel(MenuEditor editor, int node) {
      super();
      fEditor = editor;

      setLayout(new BorderLayout());
      // The int argument is one of the MenuNode type constants, not a node; the node itself
      // arrives later through synchToNode.
      switch (node) {
         case MenuNode.UIMENU :
            setName("menuPropertyPanel");
            setBorder(BorderFactory.createTitledBorder(MenuEditorUtils.getResource("groupbox.UIMenu")));
            // The handler is created before stringsPanel and the other builders because they
            // attach it as a listener; the default branch builds no editable widgets and so needs
            // no handler.
            fHandler = new EventHandler();

            MJPanel menu = new MJPanel(new BorderLayout(0, 8));
            menu.add(stringsPanel(node), BorderLayout.NORTH);
            menu.add(checkboxaccleratorPanel(), BorderLayout.CENTER);
            menu.add(callbackPanel(), BorderLayout.SOUTH);
            add(menu, BorderLayout.NORTH);
            break;
         case MenuNode.UICONTEXTMENU :
            setName("contextMenuPropertyPanel");
            setBorder(BorderFactory.createTitledBorder(MenuEditorUtils.getResource("groupbox.UIContextMenu")));
            fHandler = new EventHandler();

            MJPanel contextMenu = new MJPanel(new BorderLayout(0, 8));
            // With no constraint, BorderLayout places the strings panel in CENTER; context menus
            // get no label row (stringsPanel checks for UIMENU) and no check-box or accelerator
            // panel.
            contextMenu.add(stringsPanel(node));
            contextMenu.add(callbackPanel(), BorderLayout.SOUTH);
            add(contextMenu, BorderLayout.NORTH);
            break;
         default :
            setName("nonePropertyPanel");
            setBorder(BorderFactory.createTitledBorder(MenuEditorUtils.getResource("groupbox.NoSelection")));
            add(new MJLabel(MenuEditorUtils.getResource("label.NoSelection")), BorderLayout.NORTH);
      }
   }

   /**
    * Resets all properties displayed by this panel to the specified
    * node's properties.
    *
    * @param node  the node whose properties to display
    */
   protected void synchToNode(MenuNode node) {
      // fNode is replaced before the widgets are filled, so change events that setText,
      // setSelected or setSelectedItem may raise reach setters of the new node with its own
      // values, which the setters' equality checks turn into no-ops; passing null detaches the
      // panel but leaves the old text visible.
      fNode = node;
      if (fNode != null) {
         if (fLabelField != null) {
            fLabelField.setText(fNode.getLabel());
         }
         if (fTagField != null) {
            fTagField.setText(fNode.getTag());
         }
         if (fSeparatorCBox != null) {
            fSeparatorCBox.setSelected(fNode.getSeparator());
         }
         if (fCheckedCBox != null) {
            fCheckedCBox.setSelected(fNode.getChecked());
         }
         if (fEnabledCBox != null) {
            fEnabledCBox.setSelected(fNode.getEnabled());
         }
         if (fCallbackField != null) {
            fCallbackField.setText(fNode.getCallback());
         }
         if (fAcceleratorCombo != null) {
            fAcceleratorCombo.setSelectedItem(fNode.getAccelerator());
         }
      }
   }

   /**
    * Display text used by the accelerator renderer for the empty first entry, so "no accelerator"
    * shows as a word instead of a blank row.
    */
   private static final String fNone = MenuEditorUtils.getResource("combo.none");
   /**
    * Follows the usual DefaultListCellRenderer steps for colors, font and focus border; the only
    * change is the empty-value text substitution.
    */
   private class AcceleratorComboRenderer extends DefaultListCellRenderer {
      public Component getListCellRendererComponent(JList list,
                                                    Object value,
                                                    int index,
                                                    boolean isSelected,
                                                    boolean cellHasFocus) {
         setComponentOrientation(list.getComponentOrientation());
         if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
         }
         else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
         }

         if (value instanceof Icon) {
            setIcon((Icon)value);
            setText("");
         }
         else {
            setIcon(null);
            // Example: the first combo item is "", so it is rendered with the fNone text, while
            // "K" is rendered as K.
            setText((value == null || value.equals("")) ? fNone : value.toString());
         }
         setEnabled(list.isEnabled());
         setFont(list.getFont());
         Border border = null;
         if (cellHasFocus) {
            border = UIManager.getBorder("List.focusCellHighlightBorder");
         }
         else {
            border = noFocusBorder;
         }

         setBorder(border);

         return this;
      }
   }
   /**
    * One listener object serves the text fields, the combo, the buttons and the check boxes, and
    * tells them apart by comparing the event source with the stored widget fields.
    */
   private class EventHandler extends FocusAdapter implements ActionListener, ItemListener {
      /**
       * Focus changed.
       * @param event
       */
      public void focusLost(FocusEvent event) {
         // Committing on focus loss saves text the user typed without pressing Enter, for example
         // after clicking into another field.
         commitText(event.getSource());
      }

      /**
       * Action. Deal with button as well.
       * @param event
       */
      public void actionPerformed(ActionEvent event) {
         // Both commit methods are called, and each acts only when the source matches one of its
         // own widgets, so at most one of them changes anything.
         commitText(event.getSource());
         commitButton(event.getSource());
      }

      /**
       * Respond to check box changes.
       * @param event
       */
      public void itemStateChanged(ItemEvent event) {
         // Item events arrive for both selecting and clearing a box; the node setters return early
         // when the value is unchanged, so no property call is made for a repeated state.
         if (fNode != null) {
            if (event.getSource() == fSeparatorCBox) {
               fNode.setSeparator(fSeparatorCBox.isSelected());
            }
            else if (event.getSource() == fCheckedCBox) {
               fNode.setChecked(fCheckedCBox.isSelected());
            }
            else if (event.getSource() == fEnabledCBox) {
               fNode.setEnabled(fEnabledCBox.isSelected());
            }
         }
      }

      /**
       * Commit the text fields on action or focus loss of the text fields.
       *
       * @param source	Label, Callback, TagField or Accelerator
       */
      private void commitText(Object source) {
         if (fNode != null) {
            if (source == fLabelField) {
               fNode.setLabel(fLabelField.getText());
            }
            else if (source == fAcceleratorCombo) {
               // The cast holds because the combo is filled only with Strings from
               // getAcceleratorAlphabet.
               String accel = (String)fAcceleratorCombo.getSelectedItem();

               fNode.setAccelerator(accel);
            }
            else if (source == fTagField) {
               // MenuNode.setTag stores the new tag locally but sends it to the menu object only
               // when the node already had a non-null tag.
               fNode.setTag(fTagField.getText());
            }
            else if (source == fCallbackField) {
               fNode.setCallback(fCallbackField.getText());
            }
         }
      }
   }

   /**
    * Commit to the buttons.
    * Note: In this case, we won't commit the text fields on button commit.
    *
    * @param source	More Options or View Callback
    */
   private void commitButton(Object source) {
      if (fNode != null) {
         if (source == fMoreOptions) {
            fNode.inspectMenuProperty();
         }
         else if (source == fViewCallback) {
            fNode.editCallback(fEditor);
         }
      }
   }

   /**
    * Returns a panel for menu or context menu with RESOURCE strings and fields.
    *
    * @param node  MenuNode type
    * @return Constructed panel
    */
   private MJPanel stringsPanel(int node) {
      // The west and center grids both use one column and the same 8-pixel row gap, so row n of
      // labels lines up with row n of fields.
      MJPanel plainpanel = new MJPanel(new BorderLayout(4, 0));
      MJPanel westpanel = new MJPanel(new GridLayout(0, 1, 0, 8));
      MJPanel centerpanel = new MJPanel(new GridLayout(0, 1, 0, 8));

      if (node == MenuNode.UIMENU) {
         // uimenu's label string and it's field
         // only uimenu has label!
         MJLabel labelLabel = new MJLabel(MenuEditorUtils.getResource("label.menuLabel"));

         fLabelField = new MJTextField("fieldLabel");
         fLabelField.setName("fieldLabel");
         fLabelField.addActionListener(fHandler);
         fLabelField.addFocusListener(fHandler);
         westpanel.add(labelLabel);
         centerpanel.add(fLabelField);
      }

      // tag string and it's field
      MJLabel tagLabel = new MJLabel(MenuEditorUtils.getResource("label.menuTag"));

      fTagField = new MJTextField("fieldTag");
      fTagField.setName("fieldTag");
      fTagField.addActionListener(fHandler);
      fTagField.addFocusListener(fHandler);
      westpanel.add(tagLabel);
      centerpanel.add(fTagField);
      plainpanel.add(westpanel, BorderLayout.WEST);
      plainpanel.add(centerpanel, BorderLayout.CENTER);
      return plainpanel;
   }

   /**
    * Returns a panel for checkboxes and accelator.
    *
    * @return Constructed panel of checkboxes and accelator
    */
   private MJPanel checkboxaccleratorPanel() {
      // Four rows: the accelerator row first, then Separator, Checked and Enabled in the order
      // they are added below.
      MJPanel plainpanel = new MJPanel(new GridLayout(4, 1, 0, 8));
      MJPanel accelpanel = new MJPanel(new BorderLayout());
      accelpanel.setName("acceleratorPanel");

      // the checkboxes and the label/combobox

      fSeparatorCBox = new MJCheckBox(MenuEditorUtils.getResource("checkbox.Separator"));
      fSeparatorCBox.addItemListener(fHandler);
      fSeparatorCBox.setName("checkboxSeparator");

      fCheckedCBox = new MJCheckBox(MenuEditorUtils.getResource("checkbox.Checked"));
      fCheckedCBox.addItemListener(fHandler);
      fCheckedCBox.setName("checkboxChecked");
      fEnabledCBox = new MJCheckBox(MenuEditorUtils.getResource("checkbox.Enabled"));
      fEnabledCBox.addItemListener(fHandler);
      fEnabledCBox.setName("checkboxEnabled");

      // The combo holds 27 entries: the empty string at index 0, then the letters A to Z.
      fAcceleratorCombo = new MJComboBox(getAcceleratorAlphabet());
      AcceleratorComboRenderer acr = new AcceleratorComboRenderer();

      fAcceleratorCombo.setRenderer(acr);
      fAcceleratorCombo.setSelectedIndex(0);
      fAcceleratorCombo.setName("comboboxAccelerator");

      fAcceleratorLabel = new MJLabel(MenuEditorUtils.getResource("combo.accelerator"));
      fAcceleratorLabel.setName("labelAccelerator");
      // The action listener is attached after setSelectedIndex(0), so that initial selection
      // produces no event for the handler.
      fAcceleratorCombo.addActionListener(fHandler);
      accelpanel.add(fAcceleratorLabel, BorderLayout.WEST);
      accelpanel.add(fAcceleratorCombo, BorderLayout.CENTER);
      plainpanel.add(accelpanel);
      plainpanel.add(fSeparatorCBox);
      plainpanel.add(fCheckedCBox);
      plainpanel.add(fEnabledCBox);

      faccelPanel = accelpanel;
      fcheckboxPanel = plainpanel;

      return plainpanel;
   }

   /**
    * Returns a combo box string array from A-Z.
    *
    * @return  Combo box string array from A-Z
    */
   private static String[] getAcceleratorAlphabet() {
      // Entry 0 is the empty string meaning no accelerator; the letters follow.
      Vector alpha = new Vector();

      alpha.addElement("");

      // getNumericValue('A') is 10, the value of the letter digit A in bases above ten.
      int nA = Character.getNumericValue('A');

      for (int i = 0; i < 26; i++) {
         // forDigit(10 + i, 36) gives the lowercase letter digit, so i = 0 gives 'a', then A, and
         // i = 25 gives 'z', then Z.
         alpha.addElement(new String(new char[]
            {Character.toUpperCase(Character.forDigit(nA+i, 36))}));
      }

      return (String[])alpha.toArray(new String[0]);
   }

   /**
    * Returns the panel for callback.
    *
    * @return Callback panel
    */
   private MJPanel callbackPanel() {
      MJPanel callbackpanel = new MJPanel(new BorderLayout(0, 4));

      // callback label
      MJLabel label = new MJLabel(MenuEditorUtils.getResource("label.menuCallback"));
      fCallbackField = new MJTextField("fieldCallback");
      fCallbackField.setName("fieldCallback");
      // Only the preferred width is fixed at 150; the height keeps the field's own preferred
      // height.
      fCallbackField.setPreferredSize(new Dimension(150,
                                                    fCallbackField.getPreferredSize().height));
      fCallbackField.addActionListener(fHandler);
      fCallbackField.addFocusListener(fHandler);
      fViewCallback = new MJButton(MenuEditorUtils.getResource("button.viewCallback"));
      fViewCallback.setName("buttonViewCallback");
      fViewCallback.addActionListener(fHandler);

      // more options button
      MJPanel buttonpanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 0, 10));
      fMoreOptions = new MJButton(MenuEditorUtils.getResource("button.moreOptions"));
      fMoreOptions.setName("buttonMoreOptions");
      fMoreOptions.addActionListener(fHandler);
      buttonpanel.add(fMoreOptions);

      // The label sits on the left, the view button on the right, the text field takes the space
      // between them, and the More Options row is placed underneath.
      callbackpanel.add(label, BorderLayout.WEST);
      callbackpanel.add(fViewCallback, BorderLayout.EAST);
      callbackpanel.add(fCallbackField, BorderLayout.CENTER);
      callbackpanel.add(buttonpanel, BorderLayout.SOUTH);
      return callbackpanel;
   }
}
