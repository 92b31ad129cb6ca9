/*
 * Builds a titled panel with a scrolling iteration table on top, a read-only HTML info area below
 * it, and a column of two buttons on the right. Pressing the display-options button goes through
 * widgetChanged, which creates a ProgressDisplayOptions dialog on first use and listens to it.
 * When the dialog reports a new checkbox selection, propertyChange passes the flags to the table,
 * which hides or restores columns to match. New table rows, info text and the done flag are all
 * applied through runnables handed to ExplorerUtilities.invokeInEventThread, so callers on other
 * threads can feed progress in.
 */
package com.mathworks.toolbox.sloptim.SISOTOOLGUI;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * This class provides a dynamic display of optimization information
 */
public class OptimizationPanel extends MJPanel
												implements PropertyChangeListener,Mediator
{
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();

	/**
	 * Created lazily and then kept, so the same dialog and its checkbox states are reused each
	 * time the options button is pressed.
	 */
	private ProgressDisplayOptions tableOptionsDialog;
	
	private IterationTable table;
	private InfoArea infoArea;
	private MJButton settingsButton;
	private MJButton optionsButton;
	/**
	 * Used both as the table headers and as the checkbox labels in the options dialog, so the
	 * index of a checkbox matches the index of a model column.
	 */
	private String[] localColumnNames;
	/**
	 * Index 0 labels the settings button and index 1 the display-options button.
	 */
	private String[] localButtonLabels;
	private String[] localOptBtnLabels;
	private String localTitleString;
	private String localOptTitleString;

	private MJScrollPane iterationScrollPane;

	private boolean isDone;
    
	public OptimizationPanel(String localTitleString, String localOptTitleString, String[] localColumnNames, String[] localButtonLabels, String[] localOptBtnLabels)
	{
		setName("pnlOptimization");
      this.localColumnNames = localColumnNames;
      this.localButtonLabels = localButtonLabels;
      this.localTitleString = localTitleString;
      this.localOptTitleString = localOptTitleString;
      this.localOptBtnLabels = localOptBtnLabels;
      isDone = false;

      // createWidgets must run first, because initWidgets and every getter rely on the widgets it
      // assigns.
      createWidgets();
      initWidgets();
	}

   public void initWidgets () {}
	
	public void widgetChanged( final JComponent changedWidget ){ 

		if( changedWidget == optionsButton ) {
			// Instantiate the dialog and register it as a listener
			if (tableOptionsDialog == null)
			{
            // The dialog is owned by the frame that contains this panel.
            tableOptionsDialog = new ProgressDisplayOptions(ExplorerUtilities.getFrame(this),
               localOptTitleString,
               localColumnNames,
               localOptBtnLabels);
				tableOptionsDialog.addPropertyChangeListener(this);
			}
			
			// The dialog is non-modal, so this call returns at once and the table stays live while
			// it is open.
			tableOptionsDialog.show();
		}	
	}
	
	public void propertyChange(PropertyChangeEvent event)
	{
		if (event.getPropertyName().equals(ProgressDisplayOptions.SELECTION_CHANGED_PROPERTY))
		{
			// One flag per model column, in the order of the dialog's checkboxes.
			boolean[] values = (boolean[]) event.getNewValue();
			table.updateColumns(values);
		}
	}

   public void createWidgets(){	    
		// No listener is attached here; callers reach this button through getSettingsButton to
		// wire it up.
		settingsButton = new MJButton( localButtonLabels[0] );
      settingsButton.setName("btnOptimizationOptions");
      
		optionsButton  = new MJButton( localButtonLabels[1] );
      optionsButton.setName("btnDisplayOptions");
		optionsButton.addActionListener(
		  new ActionListener() {
			  public void actionPerformed(ActionEvent e)
			  { widgetChanged( optionsButton ); } } );

      table = new IterationTable(this,localColumnNames);
		iterationScrollPane = new MJScrollPane(table);
		iterationScrollPane.setVerticalScrollBarPolicy(
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// Gives the viewport area below the last row the same color as the table.
		iterationScrollPane.getViewport().setBackground(
			UIManager.getColor("Table.background"));
		
      infoArea = new InfoArea();
      MJScrollPane infoScrollPane = new MJScrollPane(infoArea);
      infoScrollPane.setVerticalScrollBarPolicy(
         ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		GridBagLayout      gridbag      = new GridBagLayout ();
		GridBagConstraints constraints  = new GridBagConstraints();

      setLayout( gridbag );
      setBorder( BorderFactory.createTitledBorder(localTitleString));

      // Create a sub-panel to organize the buttons
		MJPanel subPanel = new MJPanel( new GridLayout( 0, 1, 5, 10) );
		subPanel.add(settingsButton);
		subPanel.add(optionsButton);
		subPanel.add(Box.createVerticalGlue());

		// Place the scrollpane into the panel
      constraints.anchor     = GridBagConstraints.NORTHWEST;
      constraints.fill       = GridBagConstraints.BOTH;
      // Column 0 takes all extra space in both directions; the table and the info area share it.
      constraints.gridheight = 1;
      constraints.gridwidth  = 1;
      constraints.gridx      = 0;
      constraints.gridy      = 0;
      constraints.insets     = new Insets  (0, 5, 5, 5);
      constraints.weightx    = 1;
      constraints.weighty    = 1;
      gridbag.setConstraints( iterationScrollPane, constraints );
      add   ( iterationScrollPane );

      // Place the info area into the panel
		constraints.gridy = 1;
      gridbag.setConstraints( infoScrollPane, constraints );
		add   ( infoScrollPane );

      // Place the sub-panel into the top-level one        
      constraints.gridx      = 1;
      constraints.gridy      = 0;
      constraints.fill       = GridBagConstraints.HORIZONTAL;
      constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.gridwidth  = GridBagConstraints.REMAINDER;
		constraints.weightx    = 0;
		gridbag.setConstraints( subPanel, constraints );
		add   ( subPanel );
		
    }
    
	/** Defines a table containing the results of the optimization */
	private class IterationTable extends MJTable
	{
      /**
       * One flag per model column, recording whether that column is currently shown; all start as
       * true.
       */
      private boolean[] visible;
		private Mediator mediator;
      private IterationTableModel model;
		
      public IterationTable(Mediator mediator, String[] columnNames)
      {
      	super();
         this.mediator = mediator;
      	model = new IterationTableModel(columnNames);
			setModel(model);
			// Turned off because updateColumns assumes the view columns stay in model order when
			// it computes positions.
			getTableHeader().setReorderingAllowed(false);
			
			 // This listener insures that when a new row is added,
	       // it will be scolled up to make it visible
	       model.addTableModelListener(
         	new TableModelListener()
				{
					public void tableChanged(TableModelEvent event)
					{
						// Runs after every model change so that a newly added row at the bottom is
						// scrolled into view.
						Rectangle r = getCellRect(getRowCount(), 0, true);
	               scrollRectToVisible(r);
					}
				}
	          );	
						
			for (int i=0; i < columnNames.length; i++)
			{
				getColumnModel().getColumn(i).setHeaderRenderer(new BasicHeader());		
			}
			
         visible = new boolean[model.getColumnCount()];
			for (int i=0; i < visible.length; i++)
			{
				visible[i] = true;
			}
      }
      
      /**
       * Walks the model columns in order, with index counting the visible columns before column i,
       * which is column i's view position. Example with six columns all shown and flags {true,
       * false, true, true, true, true}: at i=1 the index is 1, so view column 1 is removed and the
       * index stays 1; the later columns are unchanged and only move the index forward. Restoring
       * column 1 later appends it and moves it back to position 1.
       */
      public void updateColumns(boolean[] flag)
      {
      	int index = 0;
      	for (int i=0; i < flag.length; i++)
      	{
      		if (flag[i] != visible[i])
      		{
      			if (flag[i])
      			{
      				// The new column starts at the end of the view; JTable fills its header from
      				// the model's column name, and moveColumn then puts it in model order.
      				addColumn(new TableColumn(i));
      				getColumnModel().getColumn(getColumnCount()-1).setHeaderRenderer(new BasicHeader());	
      				moveColumn(getColumnCount()-1, index);
      			}
      			else
      			{
      				removeColumn(getColumnModel().getColumn(index));
      			}
      			visible[i] = flag[i];
      		}
      		index = flag[i] ? index + 1 : index;
      	}
      }
	}
	
	/** Table model for iteration table */
	private class IterationTableModel extends DefaultTableModel
	{		
		public IterationTableModel(String[] columnNames)
		{
			super();
         
         // Starts with no rows and one column per supplied name.
         setDataVector(new Object[][] {}, columnNames);
		}

		public void setTableText(Object[] data)
		{		
			// The call to addRow is done within this runnable
			//  to insure it is done in the correct sequence relative
			//  to the ScrolBar changes (forces data to another thread)
			Runnable addData = new Runnable()
		    {
				public void run()
				{
					addRow(data);
				}
		    };
	
			// The row is added on the event thread, so the table-changed listener and its
			// scrolling run after the row exists.
			utils.invokeInEventThread(addData);
		}
		
		public boolean isCellEditable(int row, int column)
	    {
	      // Rows are only shown, never edited by the user.
	      return false;
	    }
	}
	
   /** Informational area that displays additional information about
    *  the optimization process */
	private class InfoArea extends JEditorPane
	{
		/**
		 * A copy of the last string given to setText; append builds on this string rather than
		 * reading the text back from the editor.
		 */
		public String text;
		
      public InfoArea()
      {
			this.setName("txtInfoArea");
			this.setContentType("text/html");
      	this.setText("");
			this.setEditable(false);
		}
		
		public void setText(String s)
		{
			super.setText(s);
			this.text = s;
		}
		
		public void append(final String[] info)
		{
			Runnable updateInfoText = new Runnable()
		    {
				public void run()
				{
					// Concatenates the pieces in order onto the stored text, and setText then
					// updates the display and the stored copy together.
					String result = text;
					for (int i=0; i < info.length; i++)
					{
						result = result + info[i];
					}
	 				setText(result);
				}
		    };
		    
		    utils.invokeInEventThread(updateInfoText);
		}
	}
	
	/** Returns a reference to the Optimization Settings button */
	public MJButton getSettingsButton()
	{
		return settingsButton;
	}
	
	/** Returns a reference to the Display Options button */
	public MJButton getOptionsButton()
	{
		return optionsButton;
	}
	
	/** Returns a reference to the IterationTable widget */
	public IterationTable getIterationTable()
	{
		return table;
	}
	
	public JScrollBar getIterationScrollBar()
	{
		// Exposes the table's scroll bar, which is always shown because of the policy set in
		// createWidgets.
		return iterationScrollPane.getVerticalScrollBar();
	}
	
	/** Returns a reference to the information area */
	public InfoArea getEditor()
	{
		return infoArea;
	}
	
	public void setDone(final boolean newDone)
	{
		// The flag is changed on the event thread, in order with the row and text updates queued
		// before it.
		Runnable signalDone = new Runnable()
		{
			public void run() {isDone = newDone;}
		};
		utils.invokeInEventThread(signalDone);	
	}
	
	public boolean getDone()
	{
		return isDone;
	}
	
}
