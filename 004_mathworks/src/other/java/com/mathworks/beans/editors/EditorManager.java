/*
 * Registers editor classes with the java.beans PropertyEditorManager for Color, Point, Rectangle,
 * Dimension, boolean, char, Font, MWImageResource and the String, double and int array types. init
 * does all registrations in one pass, guarded by a static flag so later calls do nothing once a
 * pass has finished. Each class is resolved by name through loadClass and kept in a static field
 * after first resolution. A class that cannot be found raises NoClassDefFoundError out of init
 * before the flag is set. Registrations made before the failure remain in place, and the next init
 * call runs the whole pass again.
 */
package com.mathworks.beans.editors;

import java.beans.PropertyEditorManager;
import java.lang.reflect.Array;

/**
 * Load all of the MATLAB property editors
 */
public class EditorManager {
    /**
     * Becomes true only after every registration in init has returned; it is never reset.
     */
    private static boolean sEditorsRegistered = false;

    // Lazily instantiate the editor classes in case they are not
    // actually used.
    static Class colorType;
    /**
     * These Class fields stay null until init resolves them, after which each ternary in init
     * reuses the stored value instead of calling loadClass again.
     */
    static Class colorEditorType;
    static Class pointType;
    static Class pointEditorType;
    static Class rectangleType;
    static Class rectangleEditorType;
    static Class dimensionType;
    static Class dimensionEditorType;
    static Class booleanEditorType;
    static Class charEditorType;
    static Class fontType;
    static Class fontEditorType;
    static Class mwImageResourceType;
    static Class mwImageResourceEditorType;
    static Class stringType;
    static Class stringArrayEditorType;
    static Class doubleArrayEditorType;
    static Class intArrayEditorType;

    /**
     * Each ternary in the body loads a class only when its field is still null, assigns the field
     * and passes the result on in one expression. The zero-length arrays serve only to get the
     * String[], double[] and int[] classes used as registration keys, and primitive types use
     * boolean.class and char.class directly.
     */
    public static void init() {
        // Skips the whole pass after a successful earlier call.
        if (!sEditorsRegistered ) {
            // Color property editor
            PropertyEditorManager.registerEditor(
                                         (colorType == null) ? (colorType = loadClass("java.awt.Color")) : colorType,
                                         (colorEditorType == null) ? (colorEditorType = loadClass("com.mathworks.beans.editors.ColorEditor")) : colorEditorType);
            // Point property editor
            PropertyEditorManager.registerEditor(
                                         (pointType == null) ? (pointType = loadClass("java.awt.Point")) : pointType,
                                         (pointEditorType == null) ? (pointEditorType = loadClass("com.mathworks.beans.editors.PointEditor")) : pointEditorType);
            // Rectangle property editor
            PropertyEditorManager.registerEditor(
                                         (rectangleType == null) ? (rectangleType = loadClass("java.awt.Rectangle")) : rectangleType,
                                         (rectangleEditorType == null) ? (rectangleEditorType = loadClass("com.mathworks.beans.editors.RectangleEditor")) : rectangleEditorType);
            // Dimension property editor
            PropertyEditorManager.registerEditor(
                                         (dimensionType == null) ? (dimensionType = loadClass("java.awt.Dimension")) : dimensionType,
                                         (dimensionEditorType == null) ? (dimensionEditorType = loadClass("com.mathworks.beans.editors.DimensionEditor")) : dimensionEditorType);
            // Boolean property editor
            PropertyEditorManager.registerEditor(
                    boolean.class,
                    (booleanEditorType == null) ? (booleanEditorType = loadClass("com.mathworks.beans.editors.BooleanEditor")) : booleanEditorType);
             // Character property editor
            PropertyEditorManager.registerEditor(
                    char.class,
                    (charEditorType == null) ? (charEditorType = loadClass("com.mathworks.beans.editors.CharEditor")) : charEditorType);
              // Font property editor
            PropertyEditorManager.registerEditor(
                                         (fontType == null) ? (fontType = loadClass("java.awt.Font")) : fontType,
                                         (fontEditorType == null) ? (fontEditorType = loadClass("com.mathworks.beans.editors.FontEditor")) : fontEditorType);
            // MWImageResource property editor
            PropertyEditorManager.registerEditor(
                                         (mwImageResourceType == null) ? (mwImageResourceType = loadClass("com.mathworks.mwt.MWImageResource")) : mwImageResourceType,
                                         (mwImageResourceEditorType == null) ? (mwImageResourceEditorType = loadClass("com.mathworks.beans.editors.MWImageResourceEditor")) : mwImageResourceEditorType);

            // StringArray property editor
            PropertyEditorManager.registerEditor(
                                         Array.newInstance((stringType == null) ? (stringType = loadClass("java.lang.String")) : stringType, 0).getClass(),
                                         (stringArrayEditorType == null) ? (stringArrayEditorType = loadClass("com.mathworks.beans.editors.StringArrayEditor")) : stringArrayEditorType);
             // DoubleArray property editor
             PropertyEditorManager.registerEditor(
                     (new double[0]).getClass(),
                     (doubleArrayEditorType == null) ? (doubleArrayEditorType = loadClass("com.mathworks.beans.editors.DoubleArrayEditor")) : doubleArrayEditorType);

             // IntArray property editor
             PropertyEditorManager.registerEditor(
                     (new int[0]).getClass(),
                     (intArrayEditorType == null) ? (intArrayEditorType = loadClass("com.mathworks.beans.editors.IntArrayEditor")) : intArrayEditorType);
             // Set last, so a NoClassDefFoundError from any loadClass call above leaves it false.
             // A retry then registers the same type and editor pairs a second time.
             sEditorsRegistered = true;
        }
    }

    /**
     * Resolves the name with Class.forName, so it can be called inside the expressions in init
     * without a try block there.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows the checked ClassNotFoundException as an unchecked error carrying the same
            // message, so callers of init do not have to declare or catch it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
