/*
 * Edits a folder-path property through a text field with a button that opens a folder chooser.
 * Text is pushed into the Property by commitEdit when the user presses Enter, when the field loses
 * focus, or after a folder is picked. updateUI goes the other way and writes a property value into
 * the field, showing a DefaultValue as empty text. In commitEdit, empty text unsets the property,
 * so an empty field and "use default" are the same state. The field and button share one row whose
 * size is fixed at STRINGVIEW_UI_WIDTH.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * A MJTextField property view for data location.
 */
public class DataLocationView extends ConfigurablePropertyView {
    private final MJTextField fDataLocationTextField;
    private final MJButton    fChooseFolderButton;

    public DataLocationView(Property property, String name) {
        super(property);

        // Text field
        fDataLocationTextField = createStringTextField(name);
        // This must run after fDataLocationTextField is assigned, because updateUI writes straight
        // into that field.
        updateUI(getProperty().getValue());
        JComponent decoratedTf = addUseDefaultOverlayDecorator(fDataLocationTextField, name);

        // Choose folder button
        fChooseFolderButton = new MJButton(
                new MJAbstractAction(sRes.getString("DataLocationView.ChooseFolderButton")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
                        fc.setDialogTitle(sRes.getString("DataLocationView.ChooseFolderDialog.Title"));
                        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        String currentLocation = fDataLocationTextField.getText();
                        // The chooser starts at the typed location only if that path exists.
                        // Otherwise it opens at its own default place and the text is not checked
                        // further.
                        if (currentLocation != null) {
                            File selection = new File(currentLocation);
                            if (selection.exists()) {
                                fc.setSelectedFile(selection);
                                fc.setCurrentDirectory(selection);
                            }
                        }

                        // The same window is the parent of the chooser and of the error message,
                        // so both stay in front of this view's window.
                        Window windowAncestor = SwingUtilities.getWindowAncestor(DataLocationView.this);
                        fc.showOpenDialog(windowAncestor);
                        if (fc.getState() == JFileChooser.APPROVE_OPTION) {
                            File folder = fc.getSelectedFile();
                            if (folder != null) {
                                // A picked folder that does not exist leaves the text field and
                                // the property unchanged. Its name is put into the error message
                                // with MessageFormat.
                                if (folder.exists()) {
                                    fDataLocationTextField.setText(folder.getAbsolutePath());
                                    // Committing here saves the chosen folder at once, without
                                    // waiting for Enter or focus loss.
                                    commitEdit();
                                } else { // Folder does not exist
                                    MJOptionPane.showMessageDialog(windowAncestor,
                                            MessageFormat.format(sRes.getString("DataLocationView.ChooseFolderErrorDialog.Message"), folder.getName()),
                                            sRes.getString("DataLocationView.ChooseFolderErrorDialog.Title"),
                                            MJOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
                });

        // StyleGuide panel for laying out text field and button
        AbstractStyleGuidePanel panel = new StyleGuideEmptyPanel();
        panel.addLine(new JComponent[][] {{decoratedTf, fChooseFolderButton }}, 0, 0);

        // Calculate and set bounds of panel according to text field height
        int textFieldHeight   = (int) panel.getPreferredSize().getHeight();
        Dimension preferredSize = new Dimension(DimensionConstants.STRINGVIEW_UI_WIDTH, textFieldHeight);
        panel.setMinimumSize(preferredSize);
        panel.setMaximumSize(preferredSize);
        panel.setSize(preferredSize);
        panel.setPreferredSize(preferredSize);

        // Add the panel to dialog as single line item
        addLine(panel, 8);

        // Describe the location of the default value
        if (getProperty().getPropertyInfo().hasDefaultString()) {
            // The default-value note is added only when the property info supplies default text.
            addLine(createDefaultValueDecorator());
        }
    }

    private MJTextField createStringTextField( final String name ) {
        final MJTextField stringTextField = new MJTextField();
        // Pressing Enter commits and then moves focus to the field's parent, so the caret leaves
        // the field.
        stringTextField.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                commitEdit();
                stringTextField.getParent().requestFocus();
            }
        });

        // Covers edits that end without Enter, such as clicking elsewhere, by committing through
        // the same path.
        stringTextField.addFocusListener( new ClickAwayFocusListener( stringTextField, new Runnable() {
            @Override
            public void run() {
                commitEdit();
            }
        }));

        stringTextField.addContextMenu(new GlassPaneTextContextMenu());
        stringTextField.setName(name); // For testing.
        return stringTextField;
    }

    @Override
    public void commitEdit()
    {
        Property prop = getProperty();
        final String text = fDataLocationTextField.getText();
        // Only exactly empty text unsets the property. Text made of spaces alone is stored as
        // given.
        if (text.isEmpty())
        {
            prop.unsetValue();
        }
        else
        {
            prop.setValue(text);
        }
    }

    @Override
    public void updateUI(Object value)
    {
        // A DefaultValue shows as an empty field, which commitEdit later turns back into
        // unsetValue. Any other value is shown by its toString form.
        String newValue = (value instanceof DefaultValue ? "" : value.toString());
        fDataLocationTextField.setText(newValue);
    }
}
