/*
 * Builds one shared Swing panel for inspecting linearizations. It is a horizontal split with a
 * single-selection list on the left and a property view, backed by its own object registry, on the
 * right. An empty padding panel sits above the split, and a row with two buttons and a plot-type
 * combo box sits below it. All texts come from the GenericLinearizationTask resource bundle under
 * keys that start with "inspector.". The panel attaches no listeners; callers get the one instance
 * from getInstance and use the getters to wire up the list, registry, buttons and combo box.
 */
package com.mathworks.toolbox.slcontrol.LinearizationInspector;

import com.mathworks.ide.inspector.PropertyView;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

public class InspectorPanel extends MJPanel {
	
	private MJList SystemListBox;
	private ObjectRegistry BlockPropertiesRegistry;
	private MJComboBox PlotTypeComboBox;
	/**
	 * Holds the lazily created sole instance; because the constructor is private, getInstance is
	 * the only way to obtain the panel.
	 */
	private static InspectorPanel ref=null;
	
	/**
	 * The first call creates the panel, and every later call returns that same object, so all
	 * callers share one set of widgets.
	 */
	public static InspectorPanel getInstance() {
	    if (ref == null)
	      ref = new InspectorPanel();
	    return ref;
	}
	
	public PropertyView pv;
	private MJPanel SplitPanelLeftHandSide,PlotBlockPanel,SplitPanelRightHandSide,TopPaddingPanel;
	private MJButton PlotBlockLinearizationButton,ShowBlockButton;
	private MJScrollPane ScrollPane;
	private MJSplitPane SplitPanel;
	private MJLabel SubSystemBlockLabel;
	
	
	private ResourceBundle resources=ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask",Locale.getDefault());
	private ExplorerUtilities utils=ExplorerUtilities.getInstance();
	private static final String key1="inspector.";
	private InspectorPanel()
	{
		// The "inspector.labels" string must yield at least three tokens: index 0 titles the list,
		// index 1 the plot button and index 2 the show button. Fewer tokens throw
		// ArrayIndexOutOfBoundsException during construction, and getInstance then leaves ref
		// null.
		final String[]labels=utils.tokenize(resources.getString(key1+"labels"), "|");
		TopPaddingPanel=new MJPanel();
		
		
		SplitPanelRightHandSide=new MJPanel();
		SplitPanelLeftHandSide=new MJPanel();
		SplitPanelLeftHandSide.setLayout(new BorderLayout());
		SplitPanelRightHandSide.setLayout(new BorderLayout());
		SubSystemBlockLabel=new MJLabel();
		SystemListBox=new MJList();
		PlotBlockPanel =new MJPanel();
		PlotBlockLinearizationButton=new MJButton();
		ShowBlockButton=new MJButton();
		PlotTypeComboBox=new MJComboBox();
		
		this.setLayout(new BorderLayout(0,10));
		TopPaddingPanel.setLayout(new BorderLayout());
		TopPaddingPanel.setMinimumSize(new Dimension(0, 0));
		this.add(TopPaddingPanel, BorderLayout.NORTH);
		
		SubSystemBlockLabel.setText(labels[0]);
		SplitPanelLeftHandSide.add(SubSystemBlockLabel,BorderLayout.NORTH);

		// This anonymous model holds one fixed entry, so the list shows a single row until a
		// caller sets another model on the object returned by getSystemListBox.
		SystemListBox.setModel(new AbstractListModel() {
            String[] strings = { "Test" };
            public int getSize() {
            	return strings.length;
            	}
            public Object getElementAt(int i) { 
            	return strings[i];
            	}
            });
		// Single selection means at most one system row is chosen at a time, so listeners on this
		// list only need to handle one selected index.
		SystemListBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
	
		ScrollPane= new MJScrollPane(SystemListBox);
		SplitPanelLeftHandSide.add(ScrollPane,java.awt.BorderLayout.CENTER);

		ShowBlockButton.setText(labels[2]);
		PlotBlockPanel.add(ShowBlockButton);
		
		PlotBlockLinearizationButton.setText(labels[1]);
		PlotBlockPanel.add(PlotBlockLinearizationButton);

		// The combo items are the tokens of "inspector.combobox" in resource order, so the item
		// indices follow that string.
		PlotTypeComboBox.setModel(new DefaultComboBoxModel<>(utils.tokenize(resources.getString(key1+"combobox"),"|")));
		PlotBlockPanel.add(PlotTypeComboBox);
		
		this.add(PlotBlockPanel, BorderLayout.SOUTH);

		// The PropertyView is constructed around this registry, and getBlockPropertiesRegistry
		// hands the same registry object to callers.
		BlockPropertiesRegistry= new ObjectRegistry();
		pv=new PropertyView(BlockPropertiesRegistry);
		BorderLayout layout = (BorderLayout) SplitPanelRightHandSide.getLayout();
		SplitPanelRightHandSide.add(pv,java.awt.BorderLayout.CENTER);

		
		// Both side panels must be filled before this line, because the split pane receives them
		// here as its left and right components.
		SplitPanel =new MJSplitPane( JSplitPane.HORIZONTAL_SPLIT,SplitPanelLeftHandSide,SplitPanelRightHandSide );
		this.add(SplitPanel,BorderLayout.CENTER);
		
	}
	
	public ObjectRegistry getBlockPropertiesRegistry()
	{
		return BlockPropertiesRegistry;
	}
	
	public MJComboBox getPlotTypeComboBox()
	{
		return PlotTypeComboBox;
	
	}
	
	 public MJList getSystemListBox()
	 {
		 return SystemListBox;
	 }
	 
	 public MJButton getPlotBlockLinearizationButton()
	 {
		 return(PlotBlockLinearizationButton);
	 }
	 public MJButton getShowBlockButton()
	 {
		 return(ShowBlockButton);
	 }
}
