/*
 * Registers this package's property editors with the standard PropertyEditorManager, and keeps a
 * separate static map of EditorCustomizer objects keyed by their target key. init must run before
 * the standard manager can find these editors, and it does its work only once per class load.
 * getCustomEditor looks only in the customizer map and returns null whenever no customizer claims
 * the object and property, so callers keep their default editor.
 */
package com.mathworks.beans.editors;

import com.mathworks.util.CategoricalVariable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * <code>EditorManager</code> registers with the PropertyEditorManager all
 * Property Editors that come with the com.mathworks.beans.editors package.
 */

public class EditorManager {
    /**
     * Guards init so repeated calls do not register the editors again; it is set only after every
     * registration has run.
     */
    private static boolean sEditorsRegistered = false;

    /** Register all our property editors with the PropertyEditorManager. */
    public static void init() {
        if (!sEditorsRegistered) {
            PropertyEditorManager.registerEditor(Color.class,      ColorEditor.class);
            PropertyEditorManager.registerEditor(Point.class,      PointEditor.class);
            PropertyEditorManager.registerEditor(Rectangle.class,  RectangleEditor.class);
            PropertyEditorManager.registerEditor(Dimension.class,  DimensionEditor.class);
            PropertyEditorManager.registerEditor(boolean.class,    BooleanEditor.class);
            PropertyEditorManager.registerEditor(Boolean.class,    BooleanEditor.class);
            PropertyEditorManager.registerEditor(char.class,       CharEditor.class);

            PropertyEditorManager.registerEditor(Font.class,       FontEditor.class);

            // Register the array editors
            PropertyEditorManager.registerEditor(Array.newInstance(String.class, 0).getClass(),  StringArrayEditor.class);
            // new double[0].getClass() yields double[].class, so double[] properties map to
            // DoubleArrayEditor; the int[] line works the same way.
            PropertyEditorManager.registerEditor(new double[0].getClass(),                        DoubleArrayEditor.class);
            PropertyEditorManager.registerEditor(new int[0].getClass(),                           IntArrayEditor.class);

            PropertyEditorManager.registerEditor(CategoricalVariable.class, CategoricalVariableEditor.class);
            sEditorsRegistered = true;
        }
    }

    private static HashMap<Object, EditorCustomizer> sCustomEditorMap = new HashMap<Object, EditorCustomizer>();

    public static void registerCustomEditor(EditorCustomizer editor) {
        if (editor != null) {
            // A later customizer with an equal key replaces the earlier one; a null editor is
            // ignored.
            sCustomEditorMap.put(editor.getTargetClassKey(), editor);
        }
    }

    public static PropertyEditor getCustomEditor(Object customObject, PropertyDescriptor property, PropertyEditor defaultEditor) {
        PropertyEditor customEditor = null;
        // The object passed in is itself the lookup key, matched by equals and hashCode against
        // the registered target keys; a null object, no match, or a customizer that declines the
        // property all give null.
        if (customObject != null && sCustomEditorMap.containsKey(customObject)) {
            EditorCustomizer customizer = sCustomEditorMap.get(customObject);
            if (customizer.hasCustomEditorForProperty(property)) {
                customEditor = customizer.getCustomPropertyEditor(property, defaultEditor);
            }
        }
        return customEditor;
    }
}
