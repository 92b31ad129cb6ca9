/*
 * Wires a table's inline text field so Enter, which fires the field's action event, calls
 * stopEditing(false), and Escape calls stopEditing(true); either way focus returns to the table.
 */
package com.mathworks.toolbox.coder.proj.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public final class TextFieldUtils {

    private TextFieldUtils() {
    }
    
    public static <T> void installCommitAndCancelKeystrokes(final PropertyTable<T> table,
                                                            final JTextField field) {
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                table.stopEditing(false);
                table.requestFocus();
            }
        });
        
        field.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                // Escape is caught as a raw key press because it does not fire the field's action
                // event.
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    table.stopEditing(true);
                    table.requestFocus();
                }
            }
        });
    }
}
