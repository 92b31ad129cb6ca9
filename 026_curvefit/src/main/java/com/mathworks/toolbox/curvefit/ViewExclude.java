/*
 * Shows read-only windows that describe exclusion rules, one window per rule. ViewExclude is a
 * lazily created shared instance that keeps two parallel vectors, fExcludedSets of rule objects
 * and fDialogs of open windows. It listens for data-set and rule events to relabel or close
 * matching windows. Each DisplayViewExclude window starts hidden and asks fMatlab asynchronously
 * for a preview image, bound strings, bound flags and the data points; it builds its layout and
 * becomes visible only in OutliersCallback. The window's table lists the points, and
 * CustomRenderer greys the excluded rows.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.gads.PrintfFormat;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class ViewExclude implements DataSetsListener, CFToolClearListener, OutliersListener {

    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.toolbox.curvefit.resources.RES_StoWS");
    /**
     * Paired with fDialogs: the rule object at an index belongs to the window at the same index,
     * and every add, remove and clear below touches both vectors at the same position.
     */
    private Vector fExcludedSets = new Vector();
    private Vector fDialogs = new Vector();

    /**
     * Shared instance; cfToolClearing resets it to null so the next getViewExclude call builds a
     * new one, which registers itself again.
     */
    static ViewExclude viewExclude = null;

    public static ViewExclude getViewExclude() {
        if(viewExclude == null)
            viewExclude = new ViewExclude();
        return viewExclude;
    }

    /**
     * Registers with the three managers so that rename, delete and clear events reach this object.
     */
    public ViewExclude() {
        DataSetsManager.getDataSetsManager().addDataSetsListener(this);
        OutliersManager.getOutliersManager().addOutliersListener(this);
        CFToolClearManager.getCFToolClearManager().addListener(this);
    }
    
	/**
	 * Drops every tracked rule and window reference and unregisters from the rule and data-set
	 * managers.
	 */
	public void cfToolClearing() {
	    OutliersManager.getOutliersManager().removeOutliersListener(this);
	    DataSetsManager.getDataSetsManager().removeDataSetsListener(this);
	    fExcludedSets.removeAllElements();
	    fDialogs.removeAllElements();
	    viewExclude = null;		
	}

	/**
	 * Looks the rule up by name and searches fExcludedSets for that object. On a miss it builds a
	 * new window, which shows itself only when its data arrives, and appends rule and window at
	 * the same index. On a hit it raises the window stored at the matching index of fDialogs.
	 */
	public void displayViewExclude(String excludedSetName) {
		UDDObject uddObject = OutliersManager.getOutliersManager().getOutlierFromName(excludedSetName);
		int index = fExcludedSets.indexOf(uddObject);
		if (index == -1) {
			DisplayViewExclude displayViewExclude = new DisplayViewExclude(this, excludedSetName);
			fExcludedSets.addElement(uddObject);
			fDialogs.addElement(displayViewExclude.getDialog());
		} else {
			DisplayViewExclude displayViewExclude = (DisplayViewExclude) fDialogs.elementAt(index);
			displayViewExclude.toFront();
			displayViewExclude.setVisible(true);
		}
	}
	
	public void dataSetsStateChanged(final UDDObject uddObject,
					 final int state,
					 final String oldName,
					 final String newName) {
		// state 2: data set renamed
		if ((state == 2) && (oldName != null) && (newName != null)) {
			int i, len;
			len = fDialogs.size();
			// Each window showing the old name gets its stored name and its label updated, so a
			// later deletion matched through getDataSetName finds it under the new name.
			for (i = 0; i < len; i++) {
				DisplayViewExclude dialog = (DisplayViewExclude)fDialogs.elementAt(i);
				if (dialog.getDataSetName().equals(oldName)) {
					dialog.setDataSetName(newName);
					dialog.setDataSetLabel(newName);
				}
			}
		}
	}

	public void dataSetsStateChangedDeleted(String[] names) {
		int i, len1, j, len2;
		DisplayViewExclude dialog;

		len1 = names.length;
		for (i = 0; i < len1; i++) {
		    len2 = fDialogs.size();
		    // Example: with fDialogs holding windows A and B, both on data set d, j=0 closes A and
		    // fDialogs becomes [B]; j and len2 drop to -1 and 1, the loop advances j to 0, and B
		    // is checked and closed too.
		    for (j = 0; j < len2; j++) {
			dialog = (DisplayViewExclude)fDialogs.elementAt(j);
			if (dialog.getDataSetName().equals(names[i])) {
			    dialog.deleteDialog();
			    // deleteDialog shrinks fDialogs, so len2 and the index are stepped back to keep
			    // checking the remaining dialogs for this name.
			    j--;
			    len2--;
			}
		    }
		}
	}
	
	public void outliersStateChanged(final UDDObject newOutliers,
					 final int state,
					 final String oldName,
					 final String newName) {
		// state 3: exclusion rule renamed; state 2: exclusion rule deleted
		if (state == 3) {
	 		if ((oldName != null) && (newName != null)) {			
				// Matching is by rule object, not by name, so a renamed rule still finds its
				// window; only the heading label changes.
				int index = fExcludedSets.indexOf(newOutliers);
				if (index != -1) {
					DisplayViewExclude dialog = (DisplayViewExclude) fDialogs.elementAt(index);
					dialog.setExcludedSetLabel(newName);
				}
			}	
		} else if (state == 2) {
			int index = fExcludedSets.indexOf(newOutliers);
			if (index != -1) {
				DisplayViewExclude dialog = (DisplayViewExclude) fDialogs.elementAt(index);
				// deleteDialog removes the window from both vectors before disposing it.
				dialog.deleteDialog();
			}
		}
	}
	
	static class DisplayViewExclude extends CFFrame {

		private CurveFitting cf;
		private DisplayViewExclude displayViewExclude;
		private MJTable fViewTable;
		private String[] columnNames;
		/**
		 * Per-row exclusion flags from the callback; refreshTable also sets a row's flag when its
		 * x, y or weight is NaN, and CustomRenderer reads the flag by row index to grey that row.
		 */
		private boolean[] fExcludeArray = null;
		private double[] x = null;
		private double[] y = null;
		private double[] w = null;

		private String dataSetName;
		private String xData;
		private String yData;   
		private String strExcludedSet;
		private UDDObject uddExcludedSet;
		private MJLabel fPreviewLabel = new MJLabel();
		private MJLabel fSectionLabel = new MJLabel();
		private MJLabel fDomainLowLabel = new MJLabel();
		private MJLabel fDomainHighLabel = new MJLabel();
		private MJLabel fRangeLowLabel = new MJLabel();
		private MJLabel fRangeHighLabel = new MJLabel();	
		private MJLabel fDataSetNameLabel = new MJLabel();
		private MJLabel fExcludedSetNameLabel = new MJLabel();
		private boolean hasDataSet;
		
		private CFButton fClose = new CFButton("button.close");
		private CustomModel model = new CustomModel(this);
		private MemoryImageSource imSource;
		private String dLow, dHigh, rLow, rHigh;
		/**
		 * Flags for the four bounds, each taken from the first element of a returned array; a
		 * value of 0 selects the inclusive operator in setSectionLabels.
		 */
		private double dLLE, dHLE, rLLE, rHLE;
		Box westBox;
		FlowLayout layoutFL;
		private Matlab fMatlab;
		private final ViewExclude owner;

		public DisplayViewExclude (final ViewExclude owner, String strExcludedSet) {
		    this.owner = owner;
			cf = CurveFitting.getCurveFitting();
			columnNames = new String[] {
							cf.getString("columnLabel.index"),
							cf.getString("columnLabel.x"),
							cf.getString("columnLabel.y"),
							cf.getString("columnLabel.weights")
			};
			displayViewExclude = this;
			displayViewExclude.setVisible(false);
			this.strExcludedSet = strExcludedSet;
			// Closing from the window frame takes the same path as the Close button, so the
			// owner's vectors lose this entry too.
			displayViewExclude.addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						deleteDialog();
					}
				}
			);
			uddExcludedSet = OutliersManager.getOutliersManager().getOutlierFromName(strExcludedSet);
			this.setTitle(cf.getString("title.viewExclusionRule"));
			this.setName("View Exclusion Rule");
			fMatlab = ControlPanel.MATLAB;

			fPreviewLabel.setName("PreviewLabel");
			fSectionLabel.setName("SectionLabel");
			fDomainLowLabel.setName("DomainLowLabel");
			fDomainHighLabel.setName("DomainHighLabel");
			fRangeLowLabel.setName("RangeLabel");
			fRangeHighLabel.setName("RangeLabel");
			fDataSetNameLabel.setName("DataSetNameLabel");
			fExcludedSetNameLabel.setName("ExclusionRuleNameLabel");

			// The preview image and rule data arrive asynchronously in OutliersCallback
			fMatlab.fevalConsoleOutput("cfswitchyard", new Object[]{"cfmakeexcludepreview", uddExcludedSet, "",
																	new Integer(180), new Integer(180)}, 14,
																	new OutliersCallback());
	    }

	    class OutliersCallback implements CompletionObserver {

		/**
		 * Unpacks the result by position: 0 is the preview image source, 1 the data-set name, 2 to
		 * 5 the bound strings and 6 to 9 one-element flag arrays. Entries 10 to 13, the exclusion
		 * flags and the x, y and w data, are read only when the data set exists.
		 */
		public synchronized void completed(int i, Object o) {
			Object[] objectArr = (Object[]) o;
			imSource = (MemoryImageSource) objectArr[0];
			dataSetName = (String) objectArr[1];
			
			// A name of none, or one that DataSetsManager does not know, leaves hasDataSet false;
			// the data arrays then stay null and the layout leaves out the table.
			if (dataSetName.equals("none") || !DataSetsManager.getDataSetsManager().isDataSet(dataSetName)) {
				hasDataSet = false;
			} else {
				hasDataSet = true;
			}
			
			dLow = (String) objectArr[2];
			dHigh = (String) objectArr[3];
			rLow = (String) objectArr[4];
			rHigh = (String) objectArr[5];
			double[] dLowArr = (double[]) objectArr[6];
			dLLE = dLowArr[0];
			double[] dHighArr = (double[]) objectArr[7];
			dHLE = dHighArr[0];
			double[] rLowArr = (double[]) objectArr[8];
			rLLE = rLowArr[0];
			double[] rHighArr = (double[]) objectArr[9];
			rHLE = rHighArr[0];
			if (hasDataSet) {
				fExcludeArray = (boolean[]) objectArr[10];
				x = (double[]) objectArr[11];
				y = (double[]) objectArr[12];
				w = (double[]) objectArr[13];
			}
			// The layout must follow the assignments above because layoutViewExclude and
			// setSectionLabels read those fields; the Close listener is attached only once the
			// window is built.
			layoutViewExclude();
			ButtonListener b1 = new ButtonListener();
			fClose.addActionListener(b1);
		}
	    }

	    /**
	     * Builds the west column from top to bottom: rule name, data-set name, glue, preview
	     * image, then the section lines from setSectionLabels. When there is data the table fills
	     * the center, and Close always sits at the south.
	     */
	    public void layoutViewExclude() {
			layoutFL = new FlowLayout(FlowLayout.LEFT);
			Container c = this.getContentPane();
			c.setLayout(new BorderLayout());
			westBox = Box.createVerticalBox();

			MJPanel excludeSetNameBox = new MJPanel(layoutFL);
			setExcludedSetLabel(strExcludedSet);
			excludeSetNameBox.add(fExcludedSetNameLabel);
			westBox.add(excludeSetNameBox);

			MJPanel dataSetNameBox = new MJPanel(layoutFL);
			if (hasDataSet) {
				setDataSetLabel(dataSetName);
			} else {
				setDataSetLabel("(" + cf.getString("label.none") + ")");
			}
			// Negative top and bottom insets equal to the FlowLayout vertical gap cancel that gap,
			// so the data-set row sits close to the rule-name row.
			dataSetNameBox.setBorder(new EmptyBorder(new Insets(-layoutFL.getVgap(), 0, -layoutFL.getVgap(), 0)));
			dataSetNameBox.add(fDataSetNameLabel);
			westBox.add(dataSetNameBox);
			westBox.add(Box.createVerticalGlue());

			MJPanel closeButton = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
			closeButton.add(fClose);
			c.add(closeButton, "South");
	
			MJPanel dataTable = new MJPanel(new BorderLayout());		
			dataTable.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
			MJScrollPane viewPane = null;

			if (hasDataSet) {
				fViewTable = new MJTable(model);
				fViewTable.setName("ExcludeViewTable");
				// One renderer type is registered for String, Double and Integer, the classes
				// CustomModel reports for the columns, so every cell gets the NaN text and the
				// grey-row handling.
				fViewTable.setDefaultRenderer(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, new CustomRenderer(this));
				fViewTable.setDefaultRenderer(doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass, new CustomRenderer(this));
				fViewTable.setDefaultRenderer(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass, new CustomRenderer(this));		
				// Using the normal background as the selection background means a clicked row
				// looks no different.
				fViewTable.setSelectionBackground(fViewTable.getBackground());
				fViewTable.setPreferredScrollableViewportSize(new Dimension(200, 200));
				model.setColumnIdentifiers(columnNames);
				fViewTable.sizeColumnsToFit(4);
				viewPane = new MJScrollPane(fViewTable);
			}

			fPreviewLabel.setPreferredSize(new Dimension(200, 200));
			MJPanel previewImage = new MJPanel(new FlowLayout(FlowLayout.CENTER));
			previewImage.add(fPreviewLabel);
			westBox.add(previewImage);

			// Reads westBox and layoutFL, so it must run after both are created above.
			setSectionLabels();
			c.add(westBox, "West");

			if (hasDataSet) {
				dataTable.add(viewPane, BorderLayout.CENTER);
				c.add(dataTable, "Center");
				// Rows are filled only after the column identifiers are set on the model.
				refreshTable(x, y, w);
			}
			
			// Built from the image source in entry 0 of the callback result.
			Image image = fPreviewLabel.createImage(imSource);
			ImageIcon image_icon = new ImageIcon(image);
			fPreviewLabel.setIcon(image_icon);
	
			displayViewExclude.pack();
			displayViewExclude.center();
			displayViewExclude.setMinimumSize();
			displayViewExclude.setVisible(true);
	    }

		/**
		 * Adds a heading and then one indented line for each bound whose string is non-empty; an
		 * empty bound string adds no line. Example: dLow "3" with dLLE 0 gives the domain label
		 * followed by " <= 3", and with any other flag value it gives " < 3".
		 */
		private void setSectionLabels(){

			fSectionLabel.setText("");
			fDomainLowLabel.setText("");
			fDomainHighLabel.setText("");
			fRangeLowLabel.setText("");
			fRangeHighLabel.setText("");

			String indent = "      ";
			String gteq, lteq;
			Insets ins = new Insets(-layoutFL.getVgap(), 0, -layoutFL.getVgap(), 0);

			fSectionLabel.setText(cf.getString("label.excludedSections"));
			MJPanel heading = new MJPanel(new FlowLayout(FlowLayout.LEFT));
			heading.setBorder(new EmptyBorder(new Insets(-layoutFL.getVgap(), 0, 0, 0)));
			heading.add(fSectionLabel);
			westBox.add(heading);

			// A flag of 0 means the bound itself is excluded too
			if (!dLow.equals("")) {
				if (dLLE == 0) {
					lteq = " <= ";
				} else {
					lteq = " < ";
				}
				fDomainLowLabel.setText(indent + cf.getString("label.restrictDomain") + lteq + dLow);
				MJPanel lowerData = new MJPanel(new FlowLayout(FlowLayout.LEFT));
				lowerData.setBorder(new EmptyBorder(ins));
				lowerData.add(fDomainLowLabel);
				westBox.add(lowerData);
			}

			// Upper bounds follow the same flag rule, using >= and >.
			if (!dHigh.equals("")) {
				if (dHLE == 0) {
					gteq = " >= ";
				} else {
					gteq = " > ";
				}
				fDomainHighLabel.setText(indent + cf.getString("label.restrictDomain") + gteq + dHigh);
				MJPanel upperData = new MJPanel(new FlowLayout(FlowLayout.LEFT));
				upperData.setBorder(new EmptyBorder(ins));
				upperData.add(fDomainHighLabel);
				westBox.add(upperData);
			}
			
			if (!rLow.equals("")) {
				if (rLLE == 0) {
					lteq = " <= ";
				} else {
					lteq = " < ";
				}
				fRangeLowLabel.setText(indent + cf.getString("label.restrictRange") + lteq + rLow);
				MJPanel lowerRange = new MJPanel(new FlowLayout(FlowLayout.LEFT));
				lowerRange.setBorder(new EmptyBorder(ins));
				lowerRange.add(fRangeLowLabel);
				westBox.add(lowerRange);
			}

			if (!rHigh.equals("")) {
				if (rHLE == 0) {
					gteq = " >= ";
				} else {
					gteq = " > ";
				}
				fRangeHighLabel.setText(indent + cf.getString("label.restrictRange") + gteq + rHigh);
				MJPanel upperRange = new MJPanel(new FlowLayout(FlowLayout.LEFT));
				upperRange.setBorder(new EmptyBorder(ins));
				upperRange.add(fRangeHighLabel);
				westBox.add(upperRange);
			}
		}

		/**
		 * Clears the model and adds one row per point, numbered from 1, holding x, y and either
		 * the weight or a blank string when w is empty. fExcludeArray, y and any non-empty w must
		 * be at least as long as x. Example: x=[1, NaN], y=[2, 3], w=[] gives rows (1, 1.0, 2.0,
		 * blank) and (2, NaN, 3.0, blank) and sets fExcludeArray[1] to true.
		 */
		private void refreshTable(double[] x, double[] y, double[] w) {
			Object[] data = new Object[4];
			model.setNumRows(0);
			for (int j = 0; j < x.length; j++) {
				data[0] = new Integer(j+1);
				data[1] = new Double(x[j]);
				data[2] = new Double(y[j]);
				if (((Double)data[1]).isNaN() || (((Double)data[2]).isNaN())) {
					fExcludeArray[j] = true;
				}
				if (w.length == 0) {
					data[3] = new String(" ");
				} else {
					data[3] = new Double(w[j]);
					if (((Double)data[3]).isNaN())
						fExcludeArray[j] = true;
				}			
				model.addRow(data);
			}
		}

		/**
		 * Changes only the stored name used for matching; setDataSetLabel updates the visible
		 * text.
		 */
		public void setDataSetName(String str) {
			dataSetName = str;
		}

		public String getDataSetName() {
			return dataSetName;
		}

		public void setDataSetLabel(String str) {
			fDataSetNameLabel.setText(cf.getString("label.dataset") + " " + str);
		}

		public void setExcludedSetLabel(String str) {
			fExcludedSetNameLabel.setText(cf.getString("label.exclusionRule") + " " + str);
		}

		static class CustomModel extends DefaultTableModel {
			private final DisplayViewExclude dialog;
		    CustomModel(DisplayViewExclude dialog) {
		        this.dialog = dialog;
		    }

			/**
			 * Reports the class of the first non-null value in the column, or Object for an empty
			 * table. The weight column is therefore String when all weights are blank and Double
			 * otherwise.
			 */
			public Class getColumnClass (int i) {
				Class type = objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
				int j = 0;
				for(j = 0; j < this.getRowCount(); j++) {
					if(this.getValueAt(j, i) != null) {
						Object obj = this.getValueAt(j, i);
						type = obj.getClass();
						break;
					}
				}
				return type;
			}
	
			public boolean isCellEditable(int row, int col){
				return false;
			}
		}

		private static class CustomRenderer extends DefaultTableCellRenderer {
			PrintfFormat formatter;
			private final DisplayViewExclude dialog;
		    private CustomRenderer(DisplayViewExclude dialog) {
		        this.dialog = dialog;
		        formatter = new PrintfFormat("%g");
		    }

		    /**
		     * The superclass method is not called, so the text and colour come only from the code
		     * below.
		     */
		    public synchronized Component getTableCellRendererComponent(JTable table,
									 Object value,
									 boolean isSelected,
									 boolean hasFocus,
									 int row,
									 int column) {
				if (value instanceof Double) {
					Double dblVal = (Double)value;
					if (dblVal.isNaN()) {
						setText(dialog.cf.getString("label.ignored"));
					} else {
						String strVal = formatter.sprintf(dblVal);
						setText(strVal);
					}
				} else {
					// Values that are not Double, such as the Integer index or the blank weight
					// string, are shown through toString.
					setText(value.toString());
    			}
				// Every cell of a flagged row turns light grey; other rows take the table's own
				// background.
				if (dialog.fExcludeArray[row]) {
					setBackground(Color.lightGray);
				} else {
					setBackground(dialog.fViewTable.getBackground());
				}
				return this;
			}
		}

		private class ButtonListener implements ActionListener {
			public void actionPerformed(ActionEvent evt) {
				if ((Component)evt.getSource() == fClose) {
					deleteDialog();
				}
			}
		}

		/**
		 * Removes this window from both owner vectors at one index, keeping them paired, then
		 * disposes it. The dispose call runs even when the window is not found in the vectors.
		 */
		final void deleteDialog() {
			int index = owner.fDialogs.indexOf(displayViewExclude);
			if (index != -1) {
				owner.fExcludedSets.removeElementAt(index);
				owner.fDialogs.removeElementAt(index);
			}
			displayViewExclude.dispose();
		}

		/**
		 * Returns this frame, since the constructor sets displayViewExclude to this.
		 */
		public DisplayViewExclude getDialog() {
			return displayViewExclude;
		}
	}

	/**
	 * Caches filled lazily through classForName, used for the renderer registration and in
	 * CustomModel.
	 */
	static Class stringClass, doubleClass, integerClass, objectClass;
    /**
     * Wraps a missing class in NoClassDefFoundError, an unchecked error, so callers need no throws
     * clause.
     */
    static Class classForName(String className) {
    	try { return Class.forName(className); }
	catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
