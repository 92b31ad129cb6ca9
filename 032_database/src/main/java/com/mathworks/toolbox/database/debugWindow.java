/*
 * Shows an AWT frame with a connection string, an SQL statement and the data it returned, each in
 * a read-only field. The constructor only stores the three strings and registers the frame as its
 * own window listener. Nothing appears until init builds the GridBagLayout and calls setVisible.
 * Closing the window or pressing Close only hides the frame, so the same object can be shown
 * again.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * The frame is its own WindowListener and ActionListener, so window events and the Close button
 * are handled by the methods below.
 */
public class debugWindow extends Frame implements WindowListener ,ActionListener,AutoConvertStringToMatlabChar{ 
	  Connection dbConnection;
	  ResultSet  rSet;
	  Button  closeButton;
	  String connectionString;
	  String databaseQuery;
	  String outputData;
	 
	 public void windowClosed(WindowEvent e){}
	 public void windowDeiconified(WindowEvent e){}
	 public void windowIconified(WindowEvent e){}
	 /**
	  * Activating or opening the window both force the frame visible.
	  */
	 public void windowActivated(WindowEvent e){
		setVisible(true);
	 }
	  public void windowDeactivated(WindowEvent e){}
	  public void windowOpened(WindowEvent e){
	  	setVisible(true);
	  }
	  /**
	   * Hiding rather than disposing keeps the components, so a later setVisible(true) shows the
	   * same contents.
	   */
	  public void windowClosing(WindowEvent e) {
		 setVisible(false);
	 }
	 
	 /**
	  * str becomes the frame title. conn, query and result are only read later by init, which
	  * places them into the text fields.
	  */
	 debugWindow(String str,String conn, String query,String result){
		  super(str);
		  connectionString = conn;
		  databaseQuery = query;
		  outputData=result;
		  this.addWindowListener(this);
		 
	}
	  /**
	   * One GridBagConstraints object is reused for every component. GridBagLayout.setConstraints
	   * copies its current values, so each change below affects only components placed after that
	   * change.
	   */
	  public void init() {
		GridBagLayout l=new GridBagLayout();
		GridBagConstraints c=new GridBagConstraints();
		Label url,sql,data;
		TextField urlName;
		TextArea  sqlName,dataOutput;
		
		// Window size in pixels, applied by setSize at the end of init.
		int xs=500;
		int ys=450;
		Font f = new Font("Times-Bold",Font.BOLD,12);
		setFont(f);
		setLayout(l);
	
		/*----------------------------------------------------------------------------------
			Initialize the GridBagConstraints Class
		-----------------------------------------------------------------------------------*/	
		c.fill=GridBagConstraints.NONE;
		c.weightx=0.0;
		// RELATIVE makes the URL label take all but the last cell of its row, leaving the text
		// field to finish that row.
		c.gridwidth=GridBagConstraints.RELATIVE;
		c.anchor=GridBagConstraints.NORTH;
		/*----------------------------------------------------------------------------------
			Set application background to white
		-----------------------------------------------------------------------------------*/	
		setBackground(Color.white);
		/*----------------------------------------------------------------------------------
			Label: text for the database URL
		-----------------------------------------------------------------------------------*/	
		url = new Label("Database URL : ",Label.LEFT);
		l.setConstraints(url,c);
		add(url);
		/*----------------------------------------------------------------------------------
			Transfer url connection string to textbox
		-----------------------------------------------------------------------------------*/	
		urlName = new TextField(30);
  		urlName.setEditable(false);
  		urlName.setText(connectionString );  
  		/*----------------------------------------------------------------------------------
			Place the textbox on grid
		-----------------------------------------------------------------------------------*/	
		c.gridwidth=GridBagConstraints.REMAINDER;
		l.setConstraints(urlName,c);
  		add(urlName);
  		c.fill=GridBagConstraints.BOTH;
  		c.gridwidth=GridBagConstraints.REMAINDER;
		/*----------------------------------------------------------------------------------
			Label: text for sql query
		-----------------------------------------------------------------------------------*/	
		sql = new Label("SQL Statement: ",Label.LEFT);
		l.setConstraints(sql,c);
		add(sql);		
  		c.gridwidth=GridBagConstraints.REMAINDER;
		// HORIZONTAL fill with weightx 1.0 lets the query and data areas stretch across the window
		// width.
		c.fill=GridBagConstraints.HORIZONTAL;
		c.weightx=1.0;
		/*----------------------------------------------------------------------------------
			Text box for query
		-----------------------------------------------------------------------------------*/	
		sqlName = new TextArea(databaseQuery,3,750);
  		sqlName.setEditable(false);
		l.setConstraints(sqlName,c);
		add(sqlName);			 
		c.gridwidth=GridBagConstraints.REMAINDER;
		/*----------------------------------------------------------------------------------
			Label  : text for the data returned from the database
		-----------------------------------------------------------------------------------*/	
		c.weightx=1.0;
		data = new Label("Data Retrieved : ",Label.LEFT);
		l.setConstraints(data,c);
		add(data);				
		/*----------------------------------------------------------------------------------
			TextArea: text for the data returned from the database
		-----------------------------------------------------------------------------------*/	
		dataOutput = new TextArea(outputData,9,750);
  		dataOutput.setEditable(false);
		c.gridwidth=GridBagConstraints.REMAINDER;
		l.setConstraints(dataOutput,c);
		add(dataOutput);			 		
		/*----------------------------------------------------------------------------------
			Close button definitions
		-----------------------------------------------------------------------------------*/	
		closeButton=new Button("Close");
		c.gridwidth=GridBagConstraints.REMAINDER;
		// SOUTHWEST anchors the Close button at the lower left of its cell instead of the NORTH
		// anchor used above.
		c.anchor=GridBagConstraints.SOUTHWEST;
		l.setConstraints(closeButton,c);
		closeButton.addActionListener(this);
		add(closeButton);
		/*----------------------------------------------------------------------------------
			Display the monitor GUI
		-----------------------------------------------------------------------------------*/	
		setSize(xs,ys);
		setVisible(true);
	   }
	   /*----------------------------------------------------------------------------------
			Handle the close button selected event.
		-----------------------------------------------------------------------------------*/	
	  public void actionPerformed(ActionEvent evt) {
	  
	  	// The source is compared with closeButton, so any other action source does nothing.
	  	Object src = evt.getSource();
		  	if(src == closeButton){
			   setVisible(false);
			   // After hiding, garbage collection is requested. The frame itself is not disposed.
			   System.gc();
			}	
	  }
}
