package com.mathworks.mlwidgets.graphics;

/**
 * Interface that must be implemented by components which can emit openPlotPicker events.
 */
public interface PlotPickerOpener {

  /**
   * Takes no arguments, so the opener carries whatever context it needs.
   */
  void openPlotPicker();

}
