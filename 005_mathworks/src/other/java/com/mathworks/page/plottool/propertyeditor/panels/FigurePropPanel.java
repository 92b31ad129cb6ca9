/*
 * Builds the figure property panel: a name field with a figure-number checkbox, a colormap
 * chooser, a background color control and an Export Setup button, laid out in a form panel with
 * the buttons on the right. The name, color and number-title controls are bound to figure
 * properties by name. The colormap combo and the export button instead call MATLAB functions
 * through the inherited fMatlab on the inherited fObjects handles. Each call passes a
 * MatlabListener, which shows a MATLAB error when the returned status is nonzero; the export
 * listener also restores the cursor.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;
import com.mathworks.widgets.FormPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * @internal
 */
public class FigurePropPanel extends PropertyPanel {

    /**
     * Holds thirteen colormap names. Each name is the argument passed to MATLAB's colormap
     * function, and also the key for its display text ("value." plus the name) and its icon
     * ("cmap-" plus the lowercased name plus ".gif").
     */
    protected static String[] CMAP_NAMES = new String[] {
                             "Jet",
                             "HSV",
                             "Hot",
                             "Cool",
                             "Spring",
                             "Summer",
                             "Autumn",
                             "Winter",
                             "Gray",
                             "Bone",
                             "Copper",
                             "Pink",
                             "Lines"
    };

    public FigurePropPanel() {
        setLayout(new BorderLayout(10, 0));

        // Create
        TextControl name = new TextControl("Name", this);
        ColorControl ccontrol = new ColorControl("Color",
                                                 this,
                                                 ColorPicker.NO_OPTIONS,
                                                 ColorPicker.FILL_ICON,
                                                 PropertyEditorResources.getBundle().getString("ColorControl.caption.background"));
        MJComboBox colormaps = new MJComboBox(CMAP_NAMES);
        // The row count equals the number of names, so all 13 show in the dropdown without
        // scrolling.
        colormaps.setMaximumRowCount(CMAP_NAMES.length);
        colormaps.setRenderer(new ColormapRenderer());
        // The first entry is selected before the listener is attached, so this initial selection
        // does not call colormap on the figures. fColormapLsnr is already non-null here because
        // instance field initializers run before the constructor body.
        colormaps.setSelectedItem(CMAP_NAMES[0]);
        colormaps.addActionListener(fColormapLsnr);
        MJPanel colormapPanel = new MJPanel(new java.awt.GridLayout(1, 1));
        colormapPanel.add(colormaps);

        BooleanControl nt = new BooleanControl("NumberTitle", this, PropertyEditorResources.getBundle().getString("label.figurenumber"));
        // NumberTitle takes integers: 1 when checked and 0 when not.
        nt.setFalseValue(new Integer(0));
        nt.setTrueValue(new Integer(1));

        // Set some widths
        name.setWidth(140);
        name.setMinimumWidth(20);
        // Keeps a minimum width of 150 for the colormap chooser while reusing its current minimum
        // height.
        colormapPanel.setMinimumSize(new Dimension(150, colormapPanel.getMinimumSize().height));

        MJPanel namePanel = new MJPanel(new BorderLayout(10, 0));
        namePanel.add(name, BorderLayout.CENTER);
        namePanel.add(nt, BorderLayout.EAST);
        // Lay out the property panel
        FormPanel fp = new FormPanel();
        fp.setRightAligned(false);
        fp.addRow(PropertyEditorResources.getBundle().getString("label.figurename"), namePanel, 1);
        fp.addRow(PropertyEditorResources.getBundle().getString("label.colormap"), colormapPanel, 0);
        fp.addRow(PropertyEditorResources.getBundle().getString("label.figurecolor"), ccontrol, 0);
        add(fp, BorderLayout.CENTER);

        JPanel buttons = createButtonPanel();
        MJButton export = createButton(PropertyEditorResources.getBundle().getString("button.exportsetup"), "ExportButton");
        export.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.exportsetup"));
        // The wait cursor is set on click and cleared only in fExportLsnr when MATLAB reports
        // back. The call passes the figure handles as its argument and requests zero outputs.
        export.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                fMatlab.feval("exportsetupdlg", fObjects, 0, fExportLsnr);
            }
        });
        addAdditionalButton(export);
        MJPanel buttonContainer = new MJPanel(new BorderLayout());
        buttonContainer.add(buttons, BorderLayout.NORTH);
        add(buttonContainer, BorderLayout.EAST);
    }

    private MatlabListener fExportLsnr = new MatlabListener() {
        public void matlabEvent(MatlabEvent event) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // The cursor is restored whether or not the call failed; a nonzero status is shown as
            // an exportsetupdlg error.
            if (event.getStatus() != 0) {
                ErrorHandler.showMatlabError("exportsetupdlg", event, fMatlab);
            }
        }
    };

    private ActionListener fColormapLsnr = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String cmapName = (String)((MJComboBox)e.getSource()).getSelectedItem();
            // Makes one colormap call per selected handle, each with arguments [handle, name]; for
            // example, picking Hot with two figures selected makes two calls. With no objects,
            // nothing is sent.
            for (int index = 0; index < fObjects.length; index++) {
                Object[] args = new Object[2];
                args[0] = fObjects[index];
                args[1] = cmapName;
                fMatlab.feval("colormap", args, 0, changeColormapLsnr);
            }
        }
    };

    private MatlabListener changeColormapLsnr = new MatlabListener() {
        public void matlabEvent(MatlabEvent event) {
            if (event.getStatus() != 0) {
                ErrorHandler.showMatlabError("colormap", event, fMatlab);
            }
        }
    };

    /**
     * Colormap renderer in the combo box
     */
    class ColormapRenderer extends BasicComboBoxRenderer {
        // Keep a cache of icons
        private Hashtable icons = new Hashtable();

        /**
         * Overridden here to set the icon and text.
         */
        public java.awt.Component getListCellRendererComponent(JList list,
                                                               Object value,
                                                               int index,
                                                               boolean isSelected,
                                                               boolean cellHasFocus) {
            // The superclass sets colors and selection state; only the text and icon are replaced.
            // For the value "Gray", the text comes from the key value.Gray.
            JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index,
                                                                isSelected, cellHasFocus);
            label.setText(PropertyEditorResources.getBundle().getString("value." + (String)value));
            label.setIcon(findIconForText((String)value));
            return label;
        }

        /**
         * Find (lazily) the icon associated with the colormap name
         */
        private ImageIcon findIconForText(String text) {
            ImageIcon icon = null;
            // Icons are loaded once per name and reused on later paints; for example, "HSV" loads
            // cmap-hsv.gif the first time it is drawn and reuses it after.
            if (icons.containsKey(text)) {
                icon = (ImageIcon)icons.get(text);
            } else {
                String imageName = "cmap-" + text.toLowerCase() + ".gif";
                ImageIcon backgroundIcon = new ImageIcon(makeImage(imageName));
                icon = backgroundIcon;
                icons.put(text, icon);
            }
            return icon;
        }
    }

    protected static String IMAGE_PATH = "/com/mathworks/page/plottool/resources/";

    protected java.net.URL makeImage(String imageName) {
        // IMAGE_PATH starts with a slash, so getResource treats it as an absolute classpath path
        // whatever the runtime class's package. For example, cmap-jet.gif resolves to
        // /com/mathworks/page/plottool/resources/cmap-jet.gif.
        return getClass().getResource(IMAGE_PATH + imageName);
    }
    
}
