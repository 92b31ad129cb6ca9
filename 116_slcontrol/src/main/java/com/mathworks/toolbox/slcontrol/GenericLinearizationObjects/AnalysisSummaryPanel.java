/*
 * Builds a panel with read-only HTML summary text above a row holding a labeled combo of three
 * type names and an export button. Its strings come from '|'-separated resources under
 * "analysissummary.". Other code gets the combo, button and text area through the getters. It adds
 * text through InfoArea.append, which passes the concatenation to utils.invokeInEventThread.
 */
package com.mathworks.toolbox.slcontrol.GenericLinearizationObjects;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;

public class AnalysisSummaryPanel extends MJPanel {
	
	private  ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask", Locale.getDefault());
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();
	private static final String key1 = "analysissummary.";
	
	private MJButton ExportButton;
	private MJLabel comboLabel;
	private MJComboBox comboBox ;
	String[] labelStr;
	String[] comboStr;
	private String SS;
    private String TF;
	private String ZPK;
    private InfoArea SummaryArea;
	private MJScrollPane scrollPane;
	private MJPanel MainPanel;
	private MJPanel ButtonPanel;
	
	public AnalysisSummaryPanel()
	{
		labelStr = utils.tokenize(resources.getString(key1 + "labels") , "|");
		comboStr = utils.tokenize(resources.getString(key1 + "combo") , "|");	
		ExportButton = new MJButton(labelStr[0]);
		// labels needs at least three tokens; index 1 is not used here.
		comboLabel = new MJLabel(labelStr[2]);   
		comboBox = new MJComboBox(); 
		SS = comboStr[0];
	    TF = comboStr[1];
		ZPK = comboStr[2];
		SummaryArea = new InfoArea();
		scrollPane = new MJScrollPane(SummaryArea);
		MainPanel = new MJPanel();
		ButtonPanel = new MJPanel();
		this.setLayout(new BorderLayout());
		MainPanel.setLayout(new BorderLayout(5,5));
		MainPanel.add(scrollPane, BorderLayout.CENTER);
		this.add(MainPanel, BorderLayout.CENTER);
		ButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// Items are added as SS, ZPK, TF, which differs from the resource order SS, TF, ZPK, so
		// combo index 1 holds the third resource token.
		comboBox.addItem(SS); 
	    comboBox.addItem(ZPK); 
	    comboBox.addItem(TF);
		ButtonPanel.add(comboLabel);
	    ButtonPanel.add(comboBox);
		ButtonPanel.add(ExportButton);
		
		this.add(ButtonPanel, BorderLayout.SOUTH);
		
		
	}
	public MJComboBox getLTITypeCombo()
	{
		return comboBox;
	}
	public MJButton getExportButton()
	{
		return ExportButton;
	}
	public InfoArea getSummaryArea()
	{
		return SummaryArea;
	}
	private class InfoArea extends JEditorPane  
	{
			/**
			 * Copy of the last string passed to setText; append builds on this copy instead of on
			 * getText.
			 */
			public String text;
	
		public InfoArea()
		{
			// The content type is set first so the text is treated as HTML. The setText call goes
			// through the override, so text starts as the empty string, not null.
			setContentType("text/html");
			setText("");
			setEditable(false);
			setFont(new Font("Monospaced", Font.PLAIN, 11));
		}
		/**
		 * Keeps text in step with the displayed content on every call, including the constructor's
		 * call.
		 */
		public void setText(String str)
		{  
			super.setText(str);
			text = str;
		}
		/**
		 * Joins the pieces in order onto the stored text and sets the result: with text "a" and
		 * info {"b","c"} the result is "abc". text is read inside the Runnable, so appends that
		 * run one after another each build on the previous result. An empty array sets the same
		 * text again.
		 */
		public void append(final String[] info )
		{
			Runnable updater = new Runnable() {
			      public void run() {
			    	  String temp = text;
			    	  //info is an array of strings.
			    	  for ( int count = 0; count < info.length ; count++)
			    	  {
			    	  temp =  temp + info[count];
			    	  }
			    	  
			    	  
					  setText(temp);
			  	      } 
			  	 };
			     utils.invokeInEventThread(updater);
		}
	}
	
}
