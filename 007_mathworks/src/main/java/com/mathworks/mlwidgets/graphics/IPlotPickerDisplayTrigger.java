package com.mathworks.mlwidgets.graphics;

/** Interface for objects that support the display trigger behavior of plot pickers.
*/
public interface IPlotPickerDisplayTrigger {
  
  /** Add a plot picker opener.    
      @param pickerOpener a {@link PlotPickerOpener opener} to add
   */
  public void addPlotPickerOpener( PlotPickerOpener pickerOpener );
  
  /** Remove a plot picker opener.
      @param pickerOpener the {@link PlotPickerOpener opener} to remove
  */
  public void removePlotPickerOpener( PlotPickerOpener pickerOpener );
  
}
