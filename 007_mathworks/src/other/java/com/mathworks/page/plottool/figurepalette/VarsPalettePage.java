/*
 * Shows the MATLAB workspace variables in a table inside the figure palette, and plots a selected
 * variable when the table's default action fires. The page owns a workspace model and a table
 * built on it. The model's workspace interests start unregistered and are registered only when the
 * page is added to an ancestor; cleanup unregisters them again. Enabling or disabling the page
 * greys the text, dims the record icons through the model, and hides or restores the table's
 * no-selection popup menu. DoubleClickAction follows the selection to decide whether any plot
 * command fits the selected variables, and runs the first one that does.
 */
package com.mathworks.page.plottool.figurepalette;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceDialogs;
import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.RecordlistTable;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Palette page that shows the workspace variables in a table.
 */
public class VarsPalettePage extends AbstractPalettePage {
   
   /**
    * Shared by the table, the deletion and editing observers and the ancestor listener, so its
    * enabled flag and registered interests affect all of them.
    */
   private final FigPalatteWorkspaceModel fWSModel;
   private final WorkspaceTable fTable;
   
   private IDeletionObserver fDeletionObserver;
   private IEditingObserver fEditingObserver;
   
   private MJPopupMenu fNoSelectTablePopup;
   
   public final static String PREF_KEY = "FigurePalette2";

   public VarsPalettePage() {
       super();
       fWSModel = new FigPalatteWorkspaceModel();
       // Interests are registered once the page is added to a visible hierarchy
       fWSModel.unregisterInterests();
       // Only the name and size columns are shown at first under PREF_KEY; the field count is
       // passed as well so the remaining columns are known and start hidden.
       int[] comumns = new int[] { fWSModel.NAME(), fWSModel.SIZE() };
       RecordlistTable.setInitialShownColumns(PREF_KEY, comumns, fWSModel.getFieldCount());

       // The anonymous subclass replaces the default hidden-columns preference with a fixed mask.
       fTable = new WorkspaceTable(fWSModel, PREF_KEY) {
           protected int getDefaultHiddenColumnsPref() {
               return 0x3FF4;
           }
       };
       fTable.setName("FigurePaletteTable");
       fTable.setTableHeader(null);

       // Caps the first two visible columns so the name and size stay compact in the narrow
       // palette.
       fTable.getColumnModel().getColumn(0).setMaxWidth(105);
       fTable.getColumnModel().getColumn(1).setMaxWidth(50);

       setLayout(new BorderLayout());
       setBorder(BorderFactory.createEmptyBorder(2, 4, 15, 2));

       setBackground(UIManager.getColor("List.background"));
       add(fTable, BorderLayout.CENTER);

       // The observers are kept in fields so that cleanup can detach them from the table and
       // release them.
       fDeletionObserver = WorkspaceDialogs.getDefaultDeletionObserver(fWSModel, this);
       fTable.setDeletionObserver(fDeletionObserver);

       fEditingObserver = WorkspaceDialogs.getDefaultEditingObserver(fWSModel, this);
       fTable.setEditingObserver(fEditingObserver);

       // The action registers itself on the table's selection model, so its enabled state follows
       // the selection from here on.
       fTable.setDefaultAction(new DoubleClickAction(fTable));
       // ancestorListener is declared at the end of the class, but field initializers run before
       // the constructor body, so it is already non-null here.
       addAncestorListener(ancestorListener);
   }

   public void setEnabled(boolean enabled) {
       super.setEnabled(enabled);
       fTable.setEnabled(enabled);
       // Switches the model's icon mode, so disabled rows paint their icons half transparent.
       fWSModel.setEnabled(enabled);
       if (enabled) {
           fTable.setForeground(SystemColor.textText);
           if (fNoSelectTablePopup != null) {
               fTable.setNoSelectionPopupMenu(fNoSelectTablePopup);
           }
       } else {
           fTable.clearSelection();
           fTable.setForeground(SystemColor.textInactiveText);

           // disable context menu, but save for next enable
           if (fTable.getNoSelectionPopupMenu() != null) {
               fNoSelectTablePopup = fTable.getNoSelectionPopupMenu();
           }
           fTable.setNoSelectionPopupMenu(null);
       }
   }

   /**
    * Rows come from the workspace model rather than from added items, so this is deliberately
    * empty.
    */
   public void addItem(final String name, final Icon ss, final Object[] data) {
       // Methods inherited from the abstract class aren't relevant since
       // we're reusing a table component.
   }

   protected void onButtonPress() {
       // Method inherited from the abstract class isn't relevant for this page.
   }

   public void cleanup() {
       super.cleanup();
       // Stops workspace updates before the table is cleaned up, so the model no longer pushes
       // changes into a table that is being torn down.
       fWSModel.unregisterInterests();
       if (fTable != null) {
           fTable.setDeletionObserver(null);
           fTable.setEditingObserver(null);
           fTable.cleanup();
       }
       fNoSelectTablePopup = null;
       fDeletionObserver = null;
       fEditingObserver = null;
   }

   //double click plots variable
   static class DoubleClickAction extends MJAbstractAction implements ListSelectionListener {
       private final WorkspaceTable fThisTable;

       public DoubleClickAction(WorkspaceTable thisTable) {
           super();
           assert thisTable != null;
           putValue(Action.NAME, FigurePaletteResources.getBundle().getString(
               "action.name.plot"));

           fThisTable = thisTable;
           thisTable.getSelectionModel().addListSelectionListener(this);
       }

       /**
        * Ignores intermediate selection events and re-evaluates only once the selection settles.
        * The action is enabled only when the selected rows yield argument descriptors and at least
        * one plot command fits them.
        */
       public void valueChanged(ListSelectionEvent ev) {
           if (!ev.getValueIsAdjusting()) {
               final int[] rows = fThisTable.getSelectedRows();
               if (rows == null || rows.length == 0) {
                   setEnabled(false);
               } else {
                   PlotArgDescriptor[] plotArgDescriptors = PlotArgDescriptor.createFromVarInfo(
                       fThisTable.getVariableNames(rows), fThisTable.getVariableDims(rows),
                       fThisTable.getVariableClasses(rows));

                   if (plotArgDescriptors == null || plotArgDescriptors.length == 0) {
                       setEnabled(false);
                   } else {
                       PlotCommandDescriptor[] commands = PlotMetadata
                           .possibleCommandsForData(plotArgDescriptors);
                       if (commands.length == 0) {
                           setEnabled(false);
                       } else {
                           setEnabled(true);
                       }
                   }
               }
           }
       }

       /**
        * Rebuilds the descriptors from the current selection instead of trusting the last enabled
        * state, then returns quietly on each empty result.
        */
       public void actionPerformed(ActionEvent ae) {
           final int[] rows = fThisTable.getSelectedRows();
           if (rows == null || rows.length == 0)
               return;

           PlotArgDescriptor[] plotArgDescriptors = PlotArgDescriptor.createFromVarInfo(fThisTable
               .getVariableNames(rows), fThisTable.getVariableDims(rows), fThisTable
               .getVariableClasses(rows));

           if (plotArgDescriptors == null)
               return;

           PlotCommandDescriptor[] commands = PlotMetadata
               .possibleCommandsForData(plotArgDescriptors);

           if (commands.length == 0) {
               return;
           }

           // When several commands fit the data, only the first returned command is executed in
           // MATLAB.
           MLExecuteServices.executeCommand(commands[0].getMatlabCmd());
       }
   }

   //workspace model that grays out its icons while disabled
   private static class FigPalatteWorkspaceModel extends MatlabWorkspaceModel {

       //default is true
       private boolean fEnabled = true;

       public void setEnabled(boolean enabled) {
           fEnabled = enabled;
       }

       /**
        * While disabled, each call wraps the normal icon in a new dimming icon instead of caching
        * one.
        */
       public Icon getRecordIcon(int row) {
           if (fEnabled) {
               return super.getRecordIcon(row);
           } else {
               return new FigPalatteWorkspaceIcon(super.getRecordIcon(row));
           }
       }
   }

   //gray out a provided icon
   private static class FigPalatteWorkspaceIcon implements Icon {

       private final Icon fIcon;

       public FigPalatteWorkspaceIcon(Icon icon) {
           super();
           fIcon = icon;
       }

       public void paintIcon(Component aComp, Graphics aG, int aX, int aY) {
           Graphics2D g2 = (Graphics2D) aG;

           // The original composite is saved so it can be restored after painting. Without that,
           // later painting with this Graphics would stay half transparent.
           Composite originalComposite = g2.getComposite();

           //transparent
           AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
           g2.setComposite(alpha);

           fIcon.paintIcon(aComp, g2, aX, aY);

           //back to original
           g2.setComposite(originalComposite);
       }

       /**
        * Reports the wrapped icon's size so the dimmed icon takes the same space in the row.
        */
       public int getIconHeight() {
           return fIcon.getIconHeight();
       }

       public int getIconWidth() {
           return fIcon.getIconWidth();
       }

   }

   private final AncestorListener ancestorListener = new AncestorListener() {
       public void ancestorAdded(AncestorEvent event) {
           assert fWSModel != null;
           // Registers again on every ancestorAdded event. Removal from an ancestor leaves
           // interests registered until cleanup.
           fWSModel.registerInterests();
       }

       public void ancestorMoved(AncestorEvent event) {
       }

       public void ancestorRemoved(AncestorEvent event) {
       }
   };
}
