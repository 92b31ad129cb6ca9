/*
 * Derives one font from the current option pane font and installs it into many Swing defaults
 * through the shared table, together with a title colour, a table focus border and a cancel button
 * label. The font is computed once in the constructor, so it reflects the option pane font at
 * construction time, before initialize overwrites that key. Undo is left to the table, which
 * restores the values it recorded while initialize ran.
 */
package com.mathworks.wizard.ui.laf;

import java.awt.Color;
import java.awt.Font;
import java.util.ResourceBundle;
import javax.swing.BorderFactory;

final class DefaultUIProperties implements UIProperties 
{
    private final UIDefaultsTable table;
    private final ResourceBundle bundle;
    private final Font font;

    DefaultUIProperties (UIDefaultsTable table, ResourceBundle bundle, FontProvider fontProvider)
    {
        this.table = table;
        this.bundle = bundle;
        this.font = fontProvider.getFont((Font)this.table.getProperty("OptionPane.font"));
    }

    @Override
    public void initialize ()
    {
        table.setProperty("EditorPane.font", font);
        table.setProperty("OptionPane.font", font);
        table.setProperty("OptionPane.messageFont", font);
        table.setProperty("OptionPane.buttonFont", font);
        table.setProperty("Panel.font", font);
        table.setProperty("RadioButton.font", font);
        table.setProperty("CheckBox.font", font);
        table.setProperty("TextField.font", font);
        table.setProperty("TableHeader.font", font);
        table.setProperty("Table.font", font);
        table.setProperty("ScrollPane.font", font);
        table.setProperty("Label.font", font);
        table.setProperty("TextArea.font", font);
        table.setProperty("Button.font", font);
        table.setProperty("TitledBorder.font", font);
        table.setProperty("PasswordField.font", font);
        table.setProperty("ComboBox.font", font);
        table.setProperty("Menu.font", font);
        table.setProperty("ListBox.font", font);
        table.setProperty("MenuItem.font", font);
        table.setProperty("TitledBorder.titleColor", Color.BLACK);
        // Reads the selection background at initialize time, so the focus border uses the table
        // selection colour then in force.
        table.setProperty("Table.focusCellHighlightBorder",
                BorderFactory.createLineBorder((Color)table.getProperty("Table.selectionBackground")));
        // Needs a button.cancel entry in the bundle; without one getString throws
        // MissingResourceException.
        table.setProperty("FileChooser.cancelButtonText", bundle.getString("button.cancel"));
    }

    @Override
    public void undo ()
    {
        table.undo();
    }
}
