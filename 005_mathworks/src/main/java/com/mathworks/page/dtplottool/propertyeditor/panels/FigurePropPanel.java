/*
 * Edits figure-level settings: the name and title numbering, the colormap and the background
 * colour, laid out in a left-aligned FormPanel with the button panel on the east. Name,
 * NumberTitle and Color are bound controls, while the colormap combo and the Export Setup button
 * call MATLAB functions through fMatlab.feval on the objects in fObjects. The wait cursor is set
 * before the export call and cleared in fExportLsnr when MATLAB answers. Each MatlabListener
 * reports a non-zero status through ErrorHandler, using the name of the function that failed.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.ErrorHandler;
import com.mathworks.page.dtplottool.PropertyEditor;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.TextControl;
import com.mathworks.widgets.FormPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class FigurePropPanel extends PropertyPanel {

	/**
	 * Names of the colormaps offered in the colormap combo box.
	 */
	protected static String[] CMAP_NAMES = new String[] { "Jet", "HSV",
			"Hot", "Cool",
			"Spring", "Summer",
			"Autumn", "Winter",
			"Gray", "Bone",
			"Copper", "Pink",
			"Lines" };
	
	/**
	 * Shows each colormap entry as its localized name with an icon. The icons are cached by name
	 * in the Hashtable, so each image loads only once per renderer.
	 */
	class ColormapRenderer extends BasicComboBoxRenderer {
		private Hashtable icons = new Hashtable();
		
		public Component getListCellRendererComponent(JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {
			JLabel retValue = (JLabel) super.getListCellRendererComponent(list, value,
					index, isSelected, cellHasFocus);
			// Each value is one of the CMAP_NAMES strings and is turned into a resource key; for
			// example, "Jet" looks up "value.Jet".
			retValue.setText(PropertyEditorResources.getBundle().getString( "value." + ((String) value) ));
			retValue.setIcon(findIconForText((String) value));
			return retValue;
		}
		
		private ImageIcon findIconForText(String text) {
			ImageIcon icon = null;
			if (icons.containsKey(text)) {
				icon = (ImageIcon) icons.get(text);
			} else {
				// The image file name is built from the lower-cased name; for example, "Summer"
				// gives "cmap-summer.gif".
				icon = PropertyEditor.makeImage("cmap-"
						+ text.toLowerCase() + ".gif");
				icons.put(text, icon);
			}
			
			return icon;
		}
	}

	public FigurePropPanel() {
		setLayout(new BorderLayout(10, 0));
		

		TextControl name = new TextControl("Name",this);
		
		//Figure Color Control
		ColorControl figureColor = new ColorControl("Color",this,
				ColorPicker.NO_OPTIONS, ColorPicker.FILL_ICON,
				PropertyEditorResources.getBundle().getString("ColorControl.caption.background"));

		//Colormap Control
		MJComboBox popupCtrl = new MJComboBox(CMAP_NAMES);
		// The maximum row count equals the number of names (13), so the whole list shows without a
		// scrollbar.
		popupCtrl.setMaximumRowCount(CMAP_NAMES.length);
		popupCtrl.setRenderer(new ColormapRenderer());
		// The selection is set before the listener is attached, so choosing "Jet" here sends no
		// colormap call. Field initializers run before the constructor body, so fColormapLsnr is
		// already set even though it is declared lower down.
		popupCtrl.setSelectedItem( CMAP_NAMES[0] );
		popupCtrl.addActionListener(fColormapLsnr);	    
		MJPanel cmapPnl = new MJPanel(new GridLayout(1, 1));
		cmapPnl.add(popupCtrl);
				
		BooleanControl numberFigTitle = new BooleanControl("NumberTitle",this,
				PropertyEditorResources.getBundle().getString("label.figurenumber"));
		// NumberTitle is stored as Integer 0 and 1 rather than as a Boolean.
		numberFigTitle.setFalseValue(new Integer(0));
		numberFigTitle.setTrueValue(new Integer(1));

		name.setWidth(140);
		name.setMinimumWidth(20);
		// Keeps the panel's own minimum height but raises its minimum width to 150.
		cmapPnl.setMinimumSize(new Dimension(150, cmapPnl.getMinimumSize().height));

		MJPanel namePanel = new MJPanel(new BorderLayout(10, 0));
        namePanel.add(name, BorderLayout.CENTER);
        namePanel.add(numberFigTitle, BorderLayout.EAST);

        FormPanel fp = new FormPanel();
        fp.setRightAligned(false);
        fp.addRow(PropertyEditorResources.getBundle().getString("label.figurename"), namePanel, 1);
        fp.addRow(PropertyEditorResources.getBundle().getString("label.colormap"), cmapPnl, 0);        
        fp.addRow(PropertyEditorResources.getBundle().getString("label.figurecolor"), figureColor, 0);

        add(fp, BorderLayout.CENTER);

        JPanel buttonPnl = this.createButtonPanel();
        MJButton btnExportSetup = this.createButton(PropertyEditorResources.getBundle().getString("button.exportsetup"), "ExportButton");
        btnExportSetup.setToolTipText( PropertyEditorResources.getBundle().getString("tooltip.exportsetup") );

        btnExportSetup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                 setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                 // The whole fObjects array is passed as the argument with 0 outputs; the cursor
                 // stays as a wait cursor until fExportLsnr runs.
                 fMatlab.feval("exportsetupdlg", fObjects, 0, fExportLsnr);
            }
        });

        addAdditionalButton(btnExportSetup);

        MJPanel east = new MJPanel(new BorderLayout());
        east.add(buttonPnl, BorderLayout.NORTH);

        add(east, BorderLayout.EAST);

    }

	private MatlabListener fExportLsnr = 
        new MatlabListener() {
            public void matlabEvent(MatlabEvent evt) {
                // The cursor is reset whatever the status, so a failed export does not leave the
                // wait cursor showing.
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                if (evt.getStatus() != 0) {
                    ErrorHandler.showMatlabError("exportsetupdlg", evt, fMatlab);
                }
            }
        };

    private ActionListener fColormapLsnr = 
        new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
		        // One colormap call is made for each object, passing the object and the chosen
		        // name. Each reply comes back through changeColormapLsnr on its own, so every
		        // failing call shows its own error.
		        String cmapName = (String) ((MJComboBox) ev.getSource()).getSelectedItem();
				for (int i = 0; i < fObjects.length; i++) {
					fMatlab.feval("colormap", new Object[] { fObjects[i], cmapName }, 0, changeColormapLsnr );
				}
            }
        };

	private MatlabListener changeColormapLsnr =
		new MatlabListener() {
			public void matlabEvent(MatlabEvent evt) {
				if (evt.getStatus() != 0) {
					ErrorHandler.showMatlabError("colormap", evt, fMatlab);
				}				
                                
			}
		};

}
