/*
 * Shows the selected tree path as slash-joined item labels and can show a bold temporary message
 * for five seconds. setTemporaryLabel starts a StatusBarWatch thread, which posts the temporary
 * text to the event queue, sleeps, and then posts the current path text back. While that thread is
 * alive, setLabel only records the new path, so the message stays visible. The restore step later
 * shows whatever path was stored last.
 */
package com.mathworks.toolbox.sl3d.editor;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.BevelBorder;
import javax.swing.tree.TreePath;

public class StatusBar extends MJPanel {
	MJLabel label = null;
	private String labelString = "Status bar shows tree path of currently selected node";
	private String temporaryLabelString = "";
	StatusBarWatch watch = null;

	public StatusBar(){
		setName("Editor_StatusBar");
		label = new MJLabel(labelString);
		setBorder(new StatusBarBorder());
		setLayout(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}

	public void setLabel(TreePath tp){
		// Every path element must be a TreeItem, or the cast fails. For example, the path Scene →
		// Box gives "Scene/Box".
		Object[] path = tp.getPath();
		StringBuffer buff = new StringBuffer();
		
		for(int i = 0; i < path.length; i++){
			TreeItem item = (TreeItem)path[i];
			
			if(i > 0) buff.append("/");
			buff.append(item.getLabel(true));
		}

		labelString = buff.toString();
		if(watch == null || !watch.isAlive()){
			label.setText(labelString);
			label.setToolTipText(labelString);
		}
	}

	public void setTemporaryLabel(String temp){
		temporaryLabelString = temp;
		// A second call while a watch runs only replaces the stored text. The new text shows only
		// if the first posted update has not yet run, and the five-second timer is not restarted.
		if(watch == null || !watch.isAlive()){
			watch = new StatusBarWatch(this);
			watch.start();
		}
	}

	private class StatusBarBorder extends BevelBorder{
		public StatusBarBorder(){
			super(BevelBorder.LOWERED);
		}
		public Insets getBorderInsets(Component c){
			// Only a 5-pixel left gap is reserved, so the bevel takes no vertical space.
			return new Insets(0, 5, 0, 0);
		}
		public Insets getBorderInsets(Component c, Insets insets) {
			insets.bottom = 0;
			insets.top = 0;
			insets.left = 5;
			insets.right = 0;
			return insets;
		}

	}

	private class StatusBarWatch extends Thread{
		StatusBar statbar;

		public StatusBarWatch(StatusBar statbar){
			this.statbar = statbar;
		}

		public void run(){
			java.awt.EventQueue.invokeLater(new Runnable(){
				public void run(){
					statbar.label.setText("<html><b>" + statbar.temporaryLabelString + "</b></html>");
					statbar.label.setToolTipText(statbar.temporaryLabelString);
				}
			});
			
			try{
				// If the thread is interrupted, the restore is skipped and the temporary text
				// stays until the next setLabel.
				Thread.sleep(5000);
				java.awt.EventQueue.invokeLater(new Runnable(){
					public void run(){
						statbar.label.setText(statbar.labelString);
						statbar.label.setToolTipText(statbar.labelString);
					}
				});
			}catch(java.lang.InterruptedException exc){
			}
		}
	}	
}
