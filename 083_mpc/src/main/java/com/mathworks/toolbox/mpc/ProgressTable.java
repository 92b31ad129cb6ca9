/*
 * Shows a dialog listing task names, with a check icon beside finished ones, plus a progress bar,
 * a header, a status line and an optional Details area. Callers obtain the single shared dialog
 * through getProgressTable, which rebuilds its rows for a new task list and disables the owner
 * frame until OK is pressed. Most setters queue their Swing calls with SwingUtilities.invokeLater,
 * using MLthread objects that name a target and a method, while setDetails writes its text
 * directly. The done array, indexed by row, decides through TaskTable.getCellRenderer which rows
 * show the check.
 */
package com.mathworks.toolbox.mpc;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//-----------------------------------------------------------------//
// Displays a progress bar and a grid containing the progress of   //
// a list of tasks. A check mark is placed next to the completed   //
// tasks.                                                          //
//-----------------------------------------------------------------//

class ProgressTable extends MJDialog implements ActionListener {

// JProgressBar holds progress information, TaskTable lists the tasks,
// titleLbl is the header and statusLbl the status line.
   private JProgressBar progressBar;
   private JLabel statusLbl, titleLbl;
   private JTable taskTable;
   /**
    * One flag per row; setDone sets it and TaskTable reads it when rendering column 0.
    */
   private boolean[] done;
   private MJPanel mainPnl, btnPnl, southPnl;
   private JButton detailBtn, okBtn;
   private int nrows;
   private JTextArea detailsArea = new JTextArea(5,45);
   /**
    * Stays null until Details is first pressed; after that, further presses do nothing.
    */
   private MJPanel detailsPanel = null;	  

   /**
    * Static so the static TaskTable class can return it; each constructor call replaces both the
    * renderer and the icon.
    */
   static DefaultTableCellRenderer iconRenderer;
   static ImageIcon checkIcon;
   private TableColumn iconCol;
   private TableColumnModel colModel;
   /**
    * The frame that owns the shared dialog; getProgressTable compares against it to decide whether
    * to reuse the instance.
    */
   static MJFrame owner;
 
// Use getProgressTable to get a table rather than constructing one directly
   public ProgressTable(String[] str, String title, MJFrame owner) throws NoSuchMethodException
      {
	 super(owner);
         ProgressTable.owner = owner;
	 setTitle(title);
	 mainPnl = new MJPanel(new java.awt.BorderLayout(20,20));
	 southPnl = new MJPanel(new com.mathworks.page.utils.VertFlowLayout());
	 mainPnl.setBorder(javax.swing.BorderFactory.createEmptyBorder(20,10,20,10));
	 btnPnl = new MJPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
	 // The check icon is loaded from the MATLAB install root, under toolbox/mpc/mpcguis.
	 String mwroot = com.mathworks.jmi.Matlab.matlabRoot();
	 checkIcon = new ImageIcon(mwroot + "/toolbox/mpc/mpcguis/checkmark.gif");
	 
	 progressBar = new JProgressBar();
	 titleLbl = new JLabel();
	 statusLbl = new JLabel();
	 detailBtn = new JButton("Details");
	 okBtn = new JButton("  OK  ");  
	 btnPnl.add(detailBtn);
	 btnPnl.add(okBtn);
	 okBtn.addActionListener(this);
	 detailBtn.addActionListener(this);
	 iconRenderer = new DefaultTableCellRenderer();
	 iconRenderer.setIcon(checkIcon);
	 // mainPnl must exist first because TaskTable copies its background, and iconCol is only set
	 // inside initialize, so the width limits below must follow this call.
	 initialize(str);
	 // The check column is capped at twice the icon's width and cannot be resized.
	 iconCol.setMaxWidth(2*checkIcon.getIconWidth());
	 iconCol.setResizable(false);
	 mainPnl.add(titleLbl, BorderLayout.NORTH);
	 mainPnl.add(taskTable, BorderLayout.CENTER);
	 southPnl.add(progressBar);
	 southPnl.add(statusLbl);
	 mainPnl.add(southPnl, BorderLayout.SOUTH);
	 getContentPane().add(mainPnl, BorderLayout.CENTER);
	 getContentPane().add(btnPnl, BorderLayout.SOUTH);
	 this.pack();
      }

// Build table
   public void initialize(String[] str) throws NoSuchMethodException
      {
	 // Builds a fresh two-column table with names in column 1 and check icons in column 0, every
	 // row marked not done. For three names the table prefers 320 by 90 pixels.
	 nrows = str.length;
	 JTable oldTable = taskTable;
	 taskTable = new TaskTable(this, nrows, 2);
	 colModel = taskTable.getColumnModel();
	 iconCol = colModel.getColumn(0);
	 done = new boolean[nrows];
	 for (int i = 0; i < str.length; ++i) {
	   done[i] = false;
	   taskTable.setValueAt(str[i], i, 1);
	   setDone(i, false);
	 }
	 // On a rebuild, the old table is swapped out of mainPnl and the width limits are set again
	 // because the new table has a new column object. On the first call, placement is left to the
	 // constructor.
	 if (oldTable != null) {
	   mainPnl.remove(oldTable);
	   mainPnl.add(taskTable, BorderLayout.CENTER);
	   iconCol.setMaxWidth(2*checkIcon.getIconWidth());
	   iconCol.setResizable(false);
	 }
      }

   public static ImageIcon getImage()
   {
   	return checkIcon;
   }

   static ProgressTable lastProgressTable;

// All programs should get one of these rather than constructing a new one. This will
// only permit one progress dialog per matlab instance, but that is not unreasonable.  
   public static ProgressTable getProgressTable(String[] str, String title, MJFrame owner) throws NoSuchMethodException {
     // A new dialog is made when none exists or the owner differs, and that new one is not shown
     // here. A reused one is rebuilt, then shown and packed on the event thread.
     if (lastProgressTable == null || ProgressTable.owner != owner) {
       ProgressTable.owner = owner;
       lastProgressTable = new ProgressTable(str, title, owner);
     } else {
       lastProgressTable.initialize(str);
       SwingUtilities.invokeLater(new MLthread(lastProgressTable, "show", null));
       SwingUtilities.invokeLater(new MLthread(lastProgressTable, "pack", null));
     }
     Boolean[] btns = new Boolean[1];
     btns[0] = new Boolean(false);
     // The owner is always disabled here; only the OK handler re-enables it.
     SwingUtilities.invokeLater(new MLthread(owner, "setEnabled", btns));
     return lastProgressTable;
   }
   
// Set a task to be completed and update the table
   public void setDone(int i, boolean d) throws NoSuchMethodException
      {
	 // i must be between 0 and nrows-1. Firing fireTableDataChanged on the table's
	 // DefaultTableModel makes the table redraw its cells, so getCellRenderer sees the new flag.
	 done[i] = d;
	 DefaultTableModel model = (DefaultTableModel) taskTable.getModel();
    SwingUtilities.invokeLater(new MLthread(model, "fireTableDataChanged", null));
    SwingUtilities.invokeLater(new MLthread(this, "repaint", null));
   }

   public void setStatus(String s) throws NoSuchMethodException
      {
	 String[] sa = new String[1]; 
         sa[0] = s;
         // The one-element array is the argument list for the named method.
         SwingUtilities.invokeLater(new MLthread(statusLbl, "setText", sa));
      }
   
   public void setHeader(String s) throws NoSuchMethodException
      {
	 String sa[] = new String[1];
         sa[0] = s;
         SwingUtilities.invokeLater(new MLthread(titleLbl, "setText", sa));
      }

   public void setValue(int value) throws NoSuchMethodException
      {
	 Integer ia[] = new Integer[1]; ia[0] = new Integer(value);
	 SwingUtilities.invokeLater(new MLthread(progressBar, "setValue", ia));
      }

   public void setString(String s) throws NoSuchMethodException
      {
	 String sa[] = new String[1];
         sa[0] = s;
	 SwingUtilities.invokeLater(new MLthread(progressBar, "setString", sa));
      }

   public void setSelectedRow(int i) throws NoSuchMethodException
      {
	 Integer ia[] = new Integer[2];
	 ia[0] = new Integer(i); ia[1] = new Integer(i);
	 // Passing i as both ends selects exactly that row; setSelectedRow(2) selects rows 2 to 2.
	 SwingUtilities.invokeLater(new MLthread(taskTable, "setRowSelectionInterval", ia));
      }

   public void setDetails(String s)
      {
	 // Set directly, not queued; the text shows only once Details has been pressed, but it may be
	 // set earlier.
	 detailsArea.setText(s);
      }

   public void actionPerformed(ActionEvent e) 
   {
      if (e.getSource() == okBtn) {
      	Boolean[] args = new Boolean[1];
      	args[0] = new Boolean(false);
         // The owner is re-enabled at once, while hiding the dialog is queued.
         owner.setEnabled(true);
         try
         {
            SwingUtilities.invokeLater(new MLthread(this, "setVisible", args));
         } catch (NoSuchMethodException nsme) {}
      }
      if (e.getSource() == detailBtn && detailsPanel == null) {
         // The table size is saved before pack and restored after it, so adding the details panel
         // changes only the window.
         Dimension d = taskTable.getSize();
	 detailsPanel = new MJPanel();
	 detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Details"));
	 detailsPanel.add(detailsArea);
	 southPnl.add(detailsPanel);
	 detailsArea.setBackground(this.getBackground());
	 this.pack();
	 taskTable.setSize(d);
      }
   }

    
   

   static class TaskTable extends JTable  {
   	private final ProgressTable progressTable;
      public TaskTable(ProgressTable view, int rowNo, int colNo)
      {
	 super(rowNo, colNo);
	 progressTable = view;
         setBackground(view.mainPnl.getBackground());
	 setRowHeight(20);
         setShowGrid(false);
         setIntercellSpacing(new Dimension(0, 0));
         setPreferredSize(new Dimension(160*colNo, 30*rowNo));
      }

   public TableCellRenderer getCellRenderer(int row, int column)
      {
	       // Only column 0 of finished rows uses the check renderer. Other cells use the default
	       // renderer, so unfinished rows show an empty first column.
	       if (progressTable.done[row] && column == 0)
	          return iconRenderer;
         else
	          return super.getCellRenderer(row, column);
      }

   public boolean isCellEditable(int x, int y)
      {
	 // Every cell is read-only.
	 return false;
      }
   }

   /**
    * A titled panel with a 15 by 45 text area, whose text setText replaces.
    */
   static class DetailSummary extends MJPanel {
   	 private final ProgressTable progressTable;
         JTextArea textArea;
         
         public DetailSummary(ProgressTable progTab) {
	   progressTable = progTab;
	     setBorder(javax.swing.BorderFactory.createTitledBorder("Details"));
	     textArea = new JTextArea(15, 45);
	     this.add(textArea);
	}

         public void setText(String s) {
	   textArea.setText(s);
	 }
      }

}
