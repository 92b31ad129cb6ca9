/*
 * Returns a fixed list of 39 fully qualified class names as strings, covering graphics types, the
 * selection manager, the figure palette and property editor panels and controls; the class keeps
 * no state, and the list is rebuilt on each call.
 */
package com.mathworks.page.dtplottool;

/**
 * Lists the Java classes that the plot tools know about.
 */
public class StartupClasses {
   /**
    * Returns the names of the classes that should be preloaded.
    * 
    * @return An array containing the names of the classes
    */
   public static String[] getClassNames() {
      // The array literal is evaluated on every call, so each caller gets a new array and changing
      // its entries does not affect later calls. The names are plain strings, so a class that is
      // renamed or moved is not caught by the compiler and must be updated here by hand; entries
      // from both the dtplottool and plottool packages appear, so check the package of each one
      // when editing.
      String[] classList = (new String[] {
         "com.mathworks.hg.Root"           ,
         "com.mathworks.hg.Figure"         ,
         "com.mathworks.hg.GObject"        ,
         "com.mathworks.hg.Axes"           ,
         "com.mathworks.hg.Text"           ,
         "com.mathworks.hg.types.HGHandle" , 
         "com.mathworks.hg.types.HGColor" , 
         "com.mathworks.hg.types.HGPoint" , 
         "com.mathworks.hg.types.HGRectangle" , 
         "com.mathworks.hg.types.HGMeshColor" , 
         "com.mathworks.hg.types.HGView" , 
         "com.mathworks.hg.types.HGPoint3" , 
         "com.mathworks.hg.types.HGLineStyles" , 
         "com.mathworks.mlwidgets.graphics.ColorPicker" , 
         "com.mathworks.page.dtplottool.SelectionManager" , 
         "com.mathworks.page.dtplottool.PlotBrowser" , 
         "com.mathworks.page.dtplottool.FigurePalette",
         "com.mathworks.page.dtplottool.figurepalette.AbstractPalettePage",
         "com.mathworks.page.dtplottool.figurepalette.AxesPalettePage",
         "com.mathworks.page.dtplottool.figurepalette.ScribePalettePage",
         "com.mathworks.page.dtplottool.figurepalette.VarsPalettePage",
         "com.mathworks.page.dtplottool.figurepalette.FigurePaletteResources",
         "com.mathworks.page.dtplottool.PropertyEditor",
         "com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources",
         "com.mathworks.page.plottool.propertyeditor.BeanManager",
         "com.mathworks.page.dtplottool.propertyeditor.panels.PropertyPanel",
         "com.mathworks.page.dtplottool.propertyeditor.panels.FigurePropPanel",
         "com.mathworks.page.dtplottool.propertyeditor.panels.AxesPropPanel",
         "com.mathworks.page.dtplottool.propertyeditor.panels.LegendPropPanel",
         "com.mathworks.page.plottool.propertyeditor.controls.PropertyControl",
         "com.mathworks.page.plottool.propertyeditor.controls.ComboControl",
         "com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl",
         "com.mathworks.page.dtplottool.propertyeditor.controls.TextControl",
         "com.mathworks.page.dtplottool.propertyeditor.controls.BooleanControl",
         "com.mathworks.page.dtplottool.propertyeditor.controls.ValueStringVector",
         "com.mathworks.page.dtplottool.propertyeditor.controls.AbstractMultiFieldControl",
         "com.mathworks.page.dtplottool.propertyeditor.controls.LimitsControl",
         "com.mathworks.page.dtplottool.propertyeditor.controls.AbstractPositionSelector",
         "com.mathworks.page.dtplottool.propertyeditor.controls.LegendPositionControl"
      });
      // Nothing else holds a reference to this array, so the caller owns it outright.
      return classList;
   }
}
