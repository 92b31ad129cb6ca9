/*
 * Edits colors for a tree-item table. After init binds a TreeItemTableModel, addChangeListener
 * makes each selection change call the model's setColor with "r g b" float text. init unregisters
 * that listener first, so the caller can set an initial color without writing it to the table, and
 * then register it again. CustomPreviewPanel follows the same selection model and fills its whole
 * area with the current color.
 */
package com.mathworks.toolbox.sl3d.editor.edit;

import com.mathworks.mwswing.MJColorChooser;
import com.mathworks.toolbox.sl3d.editor.edit.colorchooser.RGBChooserPanel;
import com.mathworks.toolbox.sl3d.editor.edit.table.TreeItemTableModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <code>ColorChooser</code> is the Editor's color chooser component.
 * It is based on <code>JColorChooser</code>, keeps only the first standard
 * chooser panel, adds an RGB panel and shows a custom preview.
 */
@SuppressWarnings("serial")
public class ColorChooser extends MJColorChooser implements ChangeListener{
    /**
     * These are the label texts and component names shown when no valid color is available for the
     * chooser.
     */
    static public String NO_COLOR_SELECTED_LABEL = "At least one color must be selected in the table.";
    static public String COLOR_SELECTED_NOT_VALID_LABEL = "Apply changes to resolve color value.";
    static public String NO_COLOR_SELECTED_LABEL_NAME = "no_color_selected";
    static public String COLOR_SELECTED_NOT_VALID_LABEL_NAME = "color_selected_not_valid";
    
    ChangeListener changeListener = null;
    TreeItemTableModel tv = null;
    
	public ColorChooser(){
		super();
		
		AbstractColorChooserPanel[] c = getChooserPanels();
		// The loop starts at 1, so only the first standard panel stays, followed by the RGB panel.
		for(int i = 1; i < c.length; i++){
			removeChooserPanel(c[i]);
		}
	
		addChooserPanel(new RGBChooserPanel());
		setPreviewPanel(new CustomPreviewPanel(this));
		setName("edit_color_chooser");
	}

	public void init(TreeItemTableModel tv){
		this.tv = tv;
		removeChangeListener();
		
		java.awt.EventQueue.invokeLater(new Runnable(){
			public void run(){
				// This runs later on the event thread. It walks two parents up from the first
				// panel, expects a JTabbedPane there, and selects its first tab.
				JTabbedPane pane = (JTabbedPane)getChooserPanels()[0].getParent().getParent();
				pane.setSelectedIndex(0);
			}
		});
	}
	
	public TreeItemTableModel getTableModel(){
		return this.tv;
	}
	
	public void addChangeListener(){
		getSelectionModel().addChangeListener(this);
	}
	
	public void removeChangeListener(){
		getSelectionModel().removeChangeListener(this);
	}

	public void stateChanged(ChangeEvent e){
		// getComponents fills four values including alpha; only red, green and blue are sent. For
		// example, pure red becomes "1.0 0.0 0.0".
		float[] parts = new float[4];
		((ColorSelectionModel)e.getSource()).getSelectedColor().getComponents(parts);
		String newColor = parts[0] + " " + parts[1] + " " + parts[2];
		
		// tv is set by init, so this listener must not be registered before init runs.
		tv.setColor(newColor);
	}
	
	public class CustomPreviewPanel extends JPanel implements ChangeListener{
		Color curColor;
		
		public CustomPreviewPanel(JColorChooser chooser){
			setPreferredSize(new Dimension(100, 50));
			setBorder(BorderFactory.createEtchedBorder());
			curColor = chooser.getColor();
			
			chooser.getSelectionModel().addChangeListener(this);
		}
		
		public void stateChanged(ChangeEvent e){
			ColorSelectionModel m = (ColorSelectionModel)e.getSource();
			curColor = m.getSelectedColor();
		}
		
		public void paintComponent(Graphics g){
			Dimension d = getSize();
			g.setColor(curColor);
			g.fillRect(0, 0, d.width, d.height);
		}
	}
}
