/*
 * Builds the editing panel for one tree item, titled with the item's label. For routes, and for
 * editable fields without mapped contents, it creates a TreeItemTableModel and a TreeItemTable
 * wired to each other and to the item. It adds Apply/Cancel buttons, an undo button and, for
 * multi-line fields, row-editing toolbar buttons. For color fields it also places the tree's
 * shared color chooser beside the table. All of this goes into a "Value" tab. Every item gets a
 * "Comment" tab with its own Apply/Cancel. Both Apply buttons are collected so that applyChanges,
 * which also runs on removeNotify, can fire whichever are enabled.
 */
package com.mathworks.toolbox.sl3d.editor.edit;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.sl3d.editor.edit.table.TreeItemTable;
import com.mathworks.toolbox.sl3d.editor.edit.table.TreeItemTableModel;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemRoute;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemUSE;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class TreeItemEditPane extends MJPanel{
	MJTabbedPane tabbed = null;
	TreeItem item = null;
	TreeItemEditTextArea commentArea = null;
	int tabsCount = 0;
	TreeItemTable table = null;
	TreeItemTableModel tv = null;
	ArrayList<JButton> applyButtons = new ArrayList<JButton>();
	boolean autoApplyFunctionality = true;
	
	public static final String TAB_TITLE_VALUE = "Value";
	public static final String TAB_TITLE_COMMENT = "Comment";
	
	/**
	 * Each row holds a tooltip and an action command, and matches buttonsIconsInformation by
	 * index. Row 0 (undo) is added whenever the toolbar is shown; the remaining rows are added
	 * only for multi-line fields.
	 */
	static final String[][] buttonsInformation = {
		{"Undo", "undo"},
		{"Add New Row", "addrow"},
		{"Copy Selected Rows to Clipboard", "copy"},
		{"Paste Clipboard Contents", "paste"},
		{"Delete Selected Rows", "delete"},
		{"Select All", "selectAll"},
		{"Append Clipboard Contents", "append"},
	};

	static final com.mathworks.toolbox.sl3d.icons.SL3DIcon[][] buttonsIconsInformation = {
		{com.mathworks.toolbox.sl3d.icons.SL3DIcon.EDIT_UNDO},
		{com.mathworks.toolbox.sl3d.icons.SL3DIcon.EDIT_ADD_EMPTY_ROW},
		{com.mathworks.toolbox.sl3d.icons.SL3DIcon.EDIT_COPY},
		{com.mathworks.toolbox.sl3d.icons.SL3DIcon.EDIT_PASTE_AS_COPY},
		{com.mathworks.toolbox.sl3d.icons.SL3DIcon.EDIT_DELETE},
		{com.mathworks.toolbox.sl3d.icons.SL3DIcon.EDIT_SELECT_ALL},
		{com.mathworks.toolbox.sl3d.icons.SL3DIcon.EDIT_APPEND_CLIPBOARD_CONTENTS},
	};
	
	/**
	 * The columns are the label, the action command for the table model, and the action command
	 * for the comment area.
	 */
	static final String[][] mainButtonsInformation = {
		{"Apply", "apply", "applyComment"},
		{"Cancel", "revert", "revertComment"},
	};
	
	public TreeItemEditPane(TreeItem item, String comment){
		setBorder(new TitledBorder(new EtchedBorder(), item.getLabel(true)));
		this.item = item;
		setLayout(new BorderLayout());
		MJSplitPane pane;

		tabbed = new MJTabbedPane();
		add(tabbed, BorderLayout.CENTER);
		
		String field_type = item.getType();

		if(item instanceof TreeItemRoute || (item instanceof TreeItemField && ((TreeItemField)item).isEditable()
											 && !((TreeItemField)item).hasMappedContents())){
			boolean respondOnEdit = item.hasEditInstantResponse();
			MJPanel tablePanel;
			MJScrollPane scrollPane;			 
			// The model, item and table refer to each other. The table is built with tv, and tv
			// learns its table only afterwards.
			tv = new TreeItemTableModel(item, respondOnEdit);
			item.setEditTableModel(tv);
			table = new TreeItemTable(item, tv, this);
			tv.setTable(table);
			MJToolBar tlb;
			JPanel tlbPanel, buttonPanel;
			// -1 means "not chosen yet"; unless a string field sets a policy, it becomes AS_NEEDED
			// below.
			int v_scrollbar_policy = -1;
			pane = null;

			tablePanel = new MJPanel();
			tablePanel.setLayout(new BorderLayout());		
		
			if(item instanceof TreeItemField && (item.getType().equals("SFColor") || item.getType().equals("MFColor"))){ //Color chooser and table
				ColorChooser colorChooser;
				String[] values;
				String color;
				
				pane = new MJSplitPane();
				pane.setDividerLocation(0.65);
				pane.setResizeWeight(0.65);
				tablePanel.add(pane, BorderLayout.CENTER);
				colorChooser = item.getTree().getColorChooser();
				
				MJScrollPane s = new MJScrollPane(colorChooser, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				// The chooser is shared through the tree. If a previous table model still holds
				// it, that table's registration is cleared first, so only this table drives the
				// chooser.
				if(colorChooser.getTableModel() != null) colorChooser.getTableModel().getTable().registerColorChooserComponents(null, null);
				table.registerColorChooserComponents(colorChooser, s);

				// init unregisters the chooser's listener, so the setColor below does not write
				// back to the table; it is registered again after the divider is set.
				colorChooser.init(tv);
				
				try{
					values = ((TreeItemField)item).getValue();
					// Whitespace runs are collapsed and parsed with the US locale. For example,
					// "0.2  0.4\t0.6" gives Color(0.2, 0.4, 0.6). No value, fewer than three
					// numbers, or a component outside 0–1 throws and shows the no-color label
					// instead.
					color = new String(values[0]).replaceAll("\\s+", " ");
					Scanner scan = new Scanner(color);
					scan.useLocale(java.util.Locale.US);
					colorChooser.setColor(new Color(scan.nextFloat(), scan.nextFloat(), scan.nextFloat()));
					
					pane.setRightComponent(s);
				}catch(Exception e){
					JLabel label = new JLabel(ColorChooser.NO_COLOR_SELECTED_LABEL, SwingConstants.CENTER);
					label.setName(ColorChooser.NO_COLOR_SELECTED_LABEL_NAME);
					s.setViewportView(label);
					pane.setRightComponent(s);
				}
				
				pane.setDividerLocation(0.6);
				colorChooser.addChangeListener();
			}
			
			tlb = new MJToolBar();
			tlb.setVisible(false);
			tlb.setRollover(true);
			tlb.setFloatable(false);

			buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
			JButton b = null;
			// Index 0 is Apply and index 1 is Cancel. Both start disabled, send their commands to
			// tv, and are registered with tv.
			for(int i = 0; i < mainButtonsInformation.length; i++){
				b = new MJButton(mainButtonsInformation[i][0]);
				b.setToolTipText(mainButtonsInformation[i][0]);
				b.setActionCommand(mainButtonsInformation[i][1]);
				b.setName(b.getActionCommand() + "_Button");
				b.setRequestFocusEnabled(false);
				b.addActionListener(tv);
				b.setEnabled(false);	
				tv.addMainButton(b);
				buttonPanel.add(b);
				
				if(i == 0){
					applyButtons.add(b);
					tv.setApplyButton(b);
				}else{
					tv.setCancelButton(b);
				}
			}
			
			// The toolbar stays hidden for items that respond instantly on edit, unless the item
			// is a route.
			if(respondOnEdit && !(item instanceof TreeItemRoute)){
				//no operations
			}else{
				tlb.setVisible(true);
				
				b = new MJButton(buttonsIconsInformation[0][0].getIcon());
				b.setToolTipText(buttonsInformation[0][0]);
				b.setActionCommand(buttonsInformation[0][1]);
				b.setName(b.getActionCommand() + "_Button");
				b.setRequestFocusEnabled(false);
				b.addActionListener(tv);
				b.setEnabled(false);	
				tv.addMainButton(b);
				tlb.add(b);

				if(!(item instanceof TreeItemField) || !((TreeItemField)item).isMultiLineField()){
					//no operations
				}else{
					for(int i = 1; i < buttonsInformation.length; i++){
						JButton tb = new MJButton(buttonsIconsInformation[i][0].getIcon());
						tb.setToolTipText(buttonsInformation[i][0]);
						tb.setActionCommand(buttonsInformation[i][1]);
						tb.setName(tb.getActionCommand() + "_Button");
						tb.setRequestFocusEnabled(false);
						tb.addActionListener(tv);
						tv.addTlbButton(tb);
						tlb.add(tb);
					}
				}
			}
	
			tlbPanel = new MJPanel();
			tlbPanel.setLayout(new BoxLayout(tlbPanel, BoxLayout.X_AXIS));
			tlbPanel.add(tlb);
			tlbPanel.add(Box.createHorizontalGlue());
			tlbPanel.add(buttonPanel);

			tablePanel.add(tlbPanel, BorderLayout.NORTH);

			// string fields always show the vertical scroll bar
			if(item instanceof TreeItemField){
				if((field_type.equals("SFString") || field_type.equals("MFString"))){
					v_scrollbar_policy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
				}
			}
	
			if(v_scrollbar_policy < 0){
				v_scrollbar_policy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
			}
	
			scrollPane = new MJScrollPane(v_scrollbar_policy, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	
			scrollPane.setViewportView(table);
	
			// When the table has a row header, it gets its own viewport and a corner button that
			// toggles selecting all rows.
			if(table.getRowHeader() != null){
				JViewport viewport = new JViewport();
				viewport.setView(table.getRowHeader());
				scrollPane.setRowHeader(viewport);
			
				JButton corner = new MJButton();
				corner.setToolTipText("Select All / Unselect All");
				corner.setName("edit_table_corner_Button");
				corner.setRequestFocusEnabled(false);
		
				scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, corner);
				
				corner.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						// If every header row is already selected, the selection is cleared and
						// focus returns to the table; otherwise tv selects all rows.
						if(table.getRowHeader().getSelectedRows().length == table.getRowHeader().getRowCount()){
							table.getRowHeader().clearSelection();
							table.requestFocusInWindow();
						}else{
							tv.selectAllRows();
							requestFocusInWindow();
						}
					}
				});
			}

			// pane exists only for color fields, where the table goes on its left and the chooser
			// on its right.
			if(pane == null){
				tablePanel.add(scrollPane, BorderLayout.CENTER);
			}else{
				pane.setLeftComponent(scrollPane);
			}
				
			tabbed.addTab(TAB_TITLE_VALUE, tablePanel);
			tabsCount++;
		}

		MJPanel commentPanel = new MJPanel(new BorderLayout());
		commentArea = new TreeItemEditTextArea(item, comment);
		// A null comment disables both the text area and its tab.
		commentArea.setEnabled((comment != null));
		
		JScrollPane scrollPane = new MJScrollPane();
		scrollPane.setViewportView(commentArea);		

		commentPanel = new MJPanel(new BorderLayout());
		commentPanel.add(scrollPane, BorderLayout.CENTER);

		tabbed.addTab(TAB_TITLE_COMMENT, commentPanel);
		// tabsCount is 0 or 1 here, which is the index of the Comment tab.
		tabbed.setEnabledAt(tabsCount, (comment != null));
		tabsCount++;
			
		JPanel buttonBar = new MJPanel(new FlowLayout(FlowLayout.RIGHT)); 				
		JButton b = null;
		for(int i = 0; i < mainButtonsInformation.length; i++){
			b = new MJButton(mainButtonsInformation[i][0]);
			b.setToolTipText(mainButtonsInformation[i][0]);
			// Column 2 gives these buttons comment-specific commands, handled by commentArea.
			b.setActionCommand(mainButtonsInformation[i][2]);
			b.setName(b.getActionCommand() + "_Button");
			b.setRequestFocusEnabled(false);
			b.setEnabled(false);	
			b.addActionListener(commentArea);
			commentArea.addControlButton(b);
			buttonBar.add(b);
			
			if(i == 0){
				// applyButtons ends up holding the table's Apply (when present) followed by the
				// comment Apply.
				applyButtons.add(b);
			}
		}
		
		commentPanel.add(buttonBar, BorderLayout.NORTH);
		
		// USE items get a fully disabled tab pane and comment area.
		if(item instanceof TreeItemUSE){
			tabbed.setEnabled(false);
			commentArea.setEnabled(false);
		}

		tabbed.addChangeListener(commentArea);
		tabbed.addMouseListener(commentArea);
		if(table != null){
			tabbed.addChangeListener(table);	
			tabbed.addMouseListener(table);
	
			table.addSubmitActionKeyStrokeToComponent(this);
			
			if(table.getRowHeader() != null) table.getRowHeader().getSelectionModel().addListSelectionListener(tv);
			
			// This is deferred to the event thread, so the toolbar buttons reflect the table's
			// selection once construction is finished.
			java.awt.EventQueue.invokeLater(new Runnable(){
				public void run(){
					tv.updateTlbButtons(table.getSelectedRows().length > 0);
				}
			});
		}
	}
	
	public void disableAutoApplyFunctionality(){
		autoApplyFunctionality = false;
	}
	
	public TreeItem getTreeItem(){
		return item;
	}
	
	public void removeNotify(){
		// Pending edits are applied before super.removeNotify, while the pane is still attached.
		applyChanges();
		super.removeNotify();
	}
	
	public void applyChanges(){
		if(!autoApplyFunctionality){
			return;
		}
		
		// The list is walked backwards, so the comment Apply fires before the table Apply.
		// Disabled buttons are skipped. Each listener receives a synthetic ACTION_PERFORMED event
		// carrying the button's command.
		for(int i = applyButtons.size() - 1; i >= 0; i--){
			JButton b = applyButtons.get(i);
			if(b.isEnabled()){
				ActionEvent e = new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand());
				ActionListener l[] = b.getActionListeners();
				for(ActionListener listener : l){
					listener.actionPerformed(e);
				}
			}
		}
	}
}
