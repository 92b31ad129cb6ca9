/*
 * Builds a titled panel with a folder table, a description text area and New, Delete and Edit
 * buttons, all driven by three shared actions that also back the right-click menus. The
 * constructor loads the caller's bundle and key prefix before createWidgets, because the labels,
 * title and table columns are read from them; initWidgets then sets the starting enable states.
 * The table reports selection changes back through the Mediator widgetChanged call, which enables
 * Delete and Edit only while a row is selected. The getters hand the built pieces to outside code
 * so it can attach behaviour.
 */
package com.mathworks.toolbox.control.util;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextArea;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Extends the MJPanel class. It contains a table, a description area and
 * new/delete/edit buttons and popup menus.
 *
 */
public  class DefaultFolderPanel extends MJPanel implements Mediator
{
   /**
    * Names the shared bundle that supplies the New, Delete and Edit captions read by DataAction.
    */
   private static final String resStr =
                         "com.mathworks.toolbox.control.resources.Explorer_Dialogs";
   private static ExplorerUtilities utils = ExplorerUtilities.getInstance();

   private ResourceBundle resources = ResourceBundle.getBundle(resStr);
   /**
    * Caller's bundle; each panel-specific lookup appends a suffix to key, so key "p." reads
    * "p.labels", "p.grouplabel" and "p.columns".
    */
   private ResourceBundle res;
   private String key;

   private FolderTable table;
   private MJScrollPane tableScroll;

   private MJTextArea descriptionArea;

    private DataAction deleteAction;
    private DataAction editAction;
    private DataAction newAction;

    private MJButton deleteButton;
    private MJButton editButton;
    private MJButton newButton;

    private MJMenuItem deleteItem;
    private MJMenuItem editItem;
    private MJMenuItem newItem;

    private MJMenuItem newScrollItem;


   public DefaultFolderPanel(String bundle,
                                 String key)
   {
      // Must be set before createWidgets, since the labels, group title and table columns are all
      // read from res with this key.
      res = ResourceBundle.getBundle(bundle);
      this.key = key;
      createWidgets();
      initWidgets();
   }

   /**
    * This method initializes widgets.
    *
    */
   public void initWidgets()
   {
        // Nothing is selected at start, so only New is available.
        deleteAction.setEnabled(false);
        editAction.setEnabled(false);
        newAction.setEnabled(true);
   }

   public void widgetChanged(JComponent widget)
   {
      if (widget == table)
      {
         // getSelectedRow returns -1 when no row is selected, so Delete and Edit are always
         // switched together by this one flag.
         boolean selected = (table.getSelectedRow() != -1);
         deleteAction.setEnabled(selected);
         editAction.setEnabled(selected);
      }
   }

   /**
    * Creates the table, the description area, the actions and the buttons,
    * and adds these widgets to the panel.
    *
    */
   public void createWidgets()
   {
      descriptionArea = new MJTextArea(5, 40);
      descriptionArea.setLineWrap(true);
      descriptionArea.setWrapStyleWord(true);

      // The actions are created before the table because the table's popup menu builds its items
      // from them during FolderTable construction.
      deleteAction = new DataAction("button.delete");
      editAction = new DataAction("button.edit");
      newAction = new DataAction("button.new");

      deleteButton = new MJButton(deleteAction);
      editButton = new MJButton(editAction);
      newButton = new MJButton(newAction);

      // Only the first label is placed below, so the labels entry needs at least one "|"-separated
      // part.
      MJLabel[] labels = utils.createLabels(res.getString(key + "labels"));
      String grouplabel = res.getString(key + "grouplabel");

      table = new FolderTable(this);

      tableScroll = new MJScrollPane(table);
      // Right-clicks in the scroll area outside the table reach the scroll pane and get a menu
      // offering only New.
      tableScroll.addMouseListener(new PopupListener(new ScrollPopupMenu()));
      // Paints the viewport like the table so the space below the last row does not show the panel
      // colour.
      tableScroll.getViewport().setBackground(UIManager.getColor("Table.background"));
      tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

      MJScrollPane descriptionPane = new MJScrollPane(descriptionArea);
      descriptionPane.setVerticalScrollBarPolicy
                      (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

      // One row with as many columns as buttons, so the three buttons get equal widths with
      // 5-pixel gaps.
      MJPanel buttonPanel = new MJPanel(new GridLayout(1, 0, 5, 5));
      buttonPanel.add(newButton);
      buttonPanel.add(deleteButton);
      buttonPanel.add(editButton);

      GridBagLayout gb = new GridBagLayout();
      GridBagConstraints gc = new GridBagConstraints();

      setLayout(gb);
      setBorder(BorderFactory.createTitledBorder(grouplabel));

      gc.anchor = GridBagConstraints.NORTHWEST;
      gc.fill = GridBagConstraints.BOTH;
      // REMAINDER puts each added widget on its own row, stacking table, label, description and
      // buttons vertically.
      gc.gridwidth = GridBagConstraints.REMAINDER;
      gc.insets = new Insets(0, 5, 5, 5);
      gc.weightx = 1.0;
      gc.weighty = 1.0;
      add(tableScroll, gc);

      gc.insets = new Insets(10, 5, 0, 5);
      // The label takes no extra height; the table and description, both weighted 1.0, split any
      // extra vertical space evenly.
      gc.weighty = 0.0;
      add(labels[0], gc);

      gc.insets = new Insets(0, 5, 10, 5);
      gc.weighty = 1.0;
      add(descriptionPane, gc);

      // Buttons keep their preferred size and sit centred instead of stretching.
      gc.anchor = GridBagConstraints.CENTER;
      gc.fill = GridBagConstraints.NONE;
      gc.insets = new Insets(0, 5, 5, 5);
      gc.weighty = 0.0;
      add(buttonPanel, gc);
   }


   /**
    * Table that tells the mediator about selection changes and shows the table popup menu on a
    * popup trigger.
    */
   class FolderTable extends MJTable
   {
      public FolderTable(Mediator mediator)
      {
         super (new FolderTableModel());

         setShowGrid(false);
         setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
         addMouseListener(new PopupListener(new TablePopupMenu()));
         getSelectionModel().addListSelectionListener(new ListSelectionListener()
         {
            public void valueChanged(ListSelectionEvent e)
            {
               // Skips intermediate events while a drag selection is still changing, so the
               // mediator is told once per settled selection.
               if (!e.getValueIsAdjusting())
                  mediator.widgetChanged(FolderTable.this);
            }
         });

         // Sets preferred widths of 100 and 200 pixels, so the columns entry must yield at least
         // two columns.
         initColumnSizes(new int[] {1, 2});
      }

      private void initColumnSizes(int[] size)
      {
         for(int i = 0; i < size.length; i++)
           getColumnModel().getColumn(i).setPreferredWidth(size[i]*100);
      }
   }

   private class FolderTableModel extends SimpleTableModel
   {
      public FolderTableModel()
      {
         // Column headers come from the "|"-separated columns entry, so a value "A|B" gives two
         // columns.
         super(utils.tokenize(res.getString(key + "columns"), "|"));
      }

      public boolean isCellEditable(int row, int column)
      {
         // Every cell of this table is editable, overriding the read-only default of
         // SimpleTableModel.
         return true;
      }
   }

   public void setTablePopup(MJPopupMenu menu)
   {
       // Adds a listener alongside the one attached in FolderTable rather than replacing it.
       table.addMouseListener(new PopupListener(menu));
   }

   public void setTableScrollPopup(MJPopupMenu menu)
   {
       tableScroll.addMouseListener(new PopupListener(menu));
   }

   private class TablePopupMenu extends MJPopupMenu
   {
      public TablePopupMenu()
      {
         super("Table Menu");

         // Kept in panel fields so getMenuItems can return them; each item shares its action's
         // caption and enabled state.
         deleteItem = new MJMenuItem(deleteAction);
         editItem = new MJMenuItem(editAction);
         newItem = new MJMenuItem(newAction);

         add(newItem);
         add(deleteItem);
         add(new JSeparator());
         add(editItem);
      }
    }

   private class ScrollPopupMenu extends MJPopupMenu
   {
      public ScrollPopupMenu()
      {
         super("Table Menu");


         // The scroll-area menu holds only New.
         newScrollItem = new MJMenuItem(newAction);

         add(newScrollItem);
      }
   }

   private class PopupListener extends MouseAdapter
   {
      MJPopupMenu menu;

      public PopupListener(MJPopupMenu menu)
      {
            this.menu = menu;
      }

      /**
       * Checks both press and release because the popup trigger arrives on press on some platforms
       * and on release on others.
       */
      public void mousePressed(MouseEvent e) {
         maybeShowPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
         maybeShowPopup(e);
      }

      private void maybeShowPopup(MouseEvent e) {
         Component component = e.getComponent();
         if (e.isPopupTrigger()) {
            menu.show(component, e.getX(), e.getY());
         }
      }
   }


   protected class DataAction extends AbstractAction
   {
        public DataAction(String key)
        {
            // The key is looked up in the shared Explorer_Dialogs bundle, not the caller's bundle,
            // and its value becomes the caption.
            super(resources.getString(key));
        }

        public void actionPerformed(ActionEvent e){}
   }

    public DataAction[] getActions()
    {
        // Order New, Delete, Edit matches getButtons, so index i names the same command in both
        // arrays.
        return new DataAction[] {newAction, deleteAction, editAction};
    }

    public MJButton[] getButtons()
    {
        return new MJButton[] {newButton, deleteButton, editButton};
    }

    public MJMenuItem[] getMenuItems()
    {
        // The last entry is the scroll-area New item; all four items share the three actions.
        return new MJMenuItem[] {newItem, deleteItem, editItem, newScrollItem};
    }

    public MJTextArea getDescriptionArea()
    {
       return descriptionArea;
    }

    public FolderTable getFolderTable()
    {
       return table;
    }
}
