/*
 * Presents measurement settings as a three-tab dialog: measurement configuration, measurement
 * properties and measurement types. Switching tabs refreshes the shown page and decides whether an
 * Apply button is offered. OK applies both configuration tabs and Close cancels them; the property
 * page takes part in neither.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.services.ObjectRegistry;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MeasurementPaneEditor extends Editor implements ChangeListener {
  /**
   * Tab indices; they must match the order in which layoutFrame adds the tabs.
   */
  private static final int MEAS = 0;
  private static final int MEAS_PROP = 1;
  private static final int MEAS_TYPE = 2;

  private JTabbedPane tabbedPane;
  private MeasurementTypeConfiguration measurementTypeConfiguration;
  private MeasurementConfiguration measurementConfiguration;
  private MeasurementPropertyPage measurementPropertyPage;

  public MeasurementPaneEditor(
      Scope scope,
      Vector panes,
      Vector filters,
      ChannelSet channelSet,
      ObjectRegistry channelProxy) {
    super(scope, panes, filters, channelSet, channelProxy, "Measurement Editor");
  }

  protected void layoutFrame(
      Scope scope,
      Vector panes,
      Vector filters,
      ChannelSet channelSet,
      ObjectRegistry channelProxy) {
    tabbedPane = new JTabbedPane();
    outerPanel.add(tabbedPane, BorderLayout.CENTER);

    measurementConfiguration = new MeasurementConfiguration(panes, channelSet);
    measurementPropertyPage = new MeasurementPropertyPage(panes, channelProxy);
    measurementTypeConfiguration = new MeasurementTypeConfiguration(panes);

    tabbedPane.add("Measurement", measurementConfiguration);
    tabbedPane.add("Measurement Properties", measurementPropertyPage);
    tabbedPane.add("Measurement Type", measurementTypeConfiguration);
    tabbedPane.addChangeListener(this);
  }

  /**
   * Refreshes the newly shown page from current state; the properties tab is the one tab shown
   * without an Apply button.
   */
  public void stateChanged(ChangeEvent evt) {
    switch (tabbedPane.getSelectedIndex()) {
      case MEAS :
        measurementConfiguration.update();
        addApplyButton(true);
        break;
      case MEAS_PROP :
        measurementPropertyPage.update();
        addApplyButton(false);
        break;
      case MEAS_TYPE :
        measurementTypeConfiguration.update();
        addApplyButton(true);
        break;
    }

    // validate and repaint redo the layout after the button area may have changed.
    validate();
    repaint();
  }

  public String getHelpTopic() {
    switch (tabbedPane.getSelectedIndex()) {
      case MEAS :
        return "softscope_measurement";
      case MEAS_PROP :
        return "softscope_measurement_properties";
      case MEAS_TYPE :
        return "softscope_measurement_type";
      // Reached when no tab is selected, since getSelectedIndex then returns -1.
      default :
        return "";
    }
  }

  /**
   * Applies both configuration pages regardless of which tab is shown.
   */
  public void okCallback() {
    measurementConfiguration.apply();
    measurementTypeConfiguration.apply();
  }

  /**
   * Applies only the shown tab; on the properties tab nothing is applied here.
   */
  public void applyCallback() {
    switch (tabbedPane.getSelectedIndex()) {
      case MEAS :
        measurementConfiguration.apply();
        break;
      case MEAS_TYPE :
        measurementTypeConfiguration.apply();
        break;
    }

    validate();
    repaint();
  }

  /**
   * Cancels both configuration pages so their pending edits are discarded together.
   */
  public void closeCallback() {
    measurementConfiguration.cancel();
    measurementTypeConfiguration.cancel();
  }
}
