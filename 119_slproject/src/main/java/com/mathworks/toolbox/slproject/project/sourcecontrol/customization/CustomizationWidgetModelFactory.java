/*
 * Forwards each widget-factory and on-close call unchanged to a WidgetModelStore, so holders of
 * this object can create labels, widgets and close callbacks in the shared store but are given no
 * path to its dispose or visitModels methods.
 */
package com.mathworks.toolbox.slproject.project.sourcecontrol.customization;

import com.mathworks.cmlink.api.customization.CMLabel;
import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.toolbox.cmlinkutils.types.OnCloseCustomizable;

import javax.swing.Icon;

/**
 * An adapter to hide implementation specific methods of the {@link WidgetModelStore}.
 */
public class CustomizationWidgetModelFactory
    implements CustomizationWidgetFactory, OnCloseCustomizable {

  private final WidgetModelStore fWidgetModelStore;

  public CustomizationWidgetModelFactory(WidgetModelStore widgetModelStore) {
    fWidgetModelStore = widgetModelStore;
  }

  @Override
  public CMLabel createLabelWidget(String text) {
    return fWidgetModelStore.createLabelWidget(text);
  }

  @Override
  public CMWidget createActionWidget(String text, Icon icon, CoreAction action) {
    return fWidgetModelStore.createActionWidget(text, icon, action);
  }

  @Override
  public void createLineBreak() {
    // Still forwarded, although the store records nothing for a line break.
    fWidgetModelStore.createLineBreak();
  }

  @Override
  public void addOnCloseCustomization(Runnable customization) {
    // Callbacks registered here run when the underlying store is disposed.
    fWidgetModelStore.addOnCloseCustomization(customization);
  }
}
