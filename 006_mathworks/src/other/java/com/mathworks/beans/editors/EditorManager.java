/*
 * Registers the package's property editors with the JavaBeans PropertyEditorManager. These cover
 * colours, geometry types, fonts, primitives, image resources, and String, double and int arrays.
 * A static flag makes every init() call after the first do nothing.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Array;

/**
 * Ensures that the editors in this package are registered properly. A call
 * to init() is sufficient.
 *
 */

public class EditorManager {

  private static boolean sEditorsRegistered = false;

  public static void init() {

    if (!sEditorsRegistered) {
      PropertyEditorManager.registerEditor(Color.class,ColorEditor.class);
      PropertyEditorManager.registerEditor(Point.class,PointEditor.class);
      PropertyEditorManager.registerEditor(Rectangle.class,RectangleEditor.class);
      PropertyEditorManager.registerEditor(Dimension.class,DimensionEditor.class);
      // boolean.class and char.class are the primitive types, so these editors apply to primitive
      // properties, not to Boolean or Character.
      PropertyEditorManager.registerEditor(boolean.class,BooleanEditor.class);
      PropertyEditorManager.registerEditor(char.class,CharEditor.class);
      PropertyEditorManager.registerEditor(Font.class,FontEditor.class);
      PropertyEditorManager.registerEditor(MWImageResource.class,MWImageResourceEditor.class);

      // Array editors
      PropertyEditorManager.registerEditor(Array.newInstance(String.class,0).getClass(),StringArrayEditor.class);
      // Array editors are keyed by array class; the empty instance only supplies double[].class.
      PropertyEditorManager.registerEditor(new double[] {}.getClass(),DoubleArrayEditor.class);
      PropertyEditorManager.registerEditor(new int[] {}.getClass(),IntArrayEditor.class);
      // The flag is set only after every registration succeeds, so an exception leaves it false
      // and a later init() registers all editors again.
      sEditorsRegistered = true;
    }
  }

}
