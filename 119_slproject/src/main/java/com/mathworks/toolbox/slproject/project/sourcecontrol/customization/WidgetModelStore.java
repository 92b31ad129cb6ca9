package com.mathworks.toolbox.slproject.project.sourcecontrol.customization;

import com.mathworks.cmlink.api.customization.CMLabel;
import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.toolbox.cmlinkutils.types.OnCloseCustomizable;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.util.Disposable;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;

/**
 * Holds all of the {@link CMLabel} and {@link CMWidget}s that are created by a
 * {@link CustomizationWidgetFactory} and provides a mechanism for visiting all of the stored
 * {@link CMLabel}s.
 */
public class WidgetModelStore implements CustomizationWidgetFactory, Disposable, OnCloseCustomizable {
  private final Collection<CMLabelModel> fModels = new CopyOnWriteList<>();
  private final Collection<Runnable> fOnClose = new CopyOnWriteList<>();
  private final Runnable fOnChange;

  /**
   * @param onChange A function to call on every change to a {@link CMLabelModel}.
   */
  public WidgetModelStore(Runnable onChange) {
    this.fOnChange = onChange;
  }

  @Override
  public CMLabel createLabelWidget(String text) {
    // Every model shares the store's single change callback, so a change to any label or widget
    // calls fOnChange.
    CMLabelModel label = new CMLabelModel(text, fOnChange);
    fModels.add(label);
    return label;
  }

  @Override
  public CMWidget createActionWidget(String text, Icon icon, CoreAction action) {
    CMWidgetModel label = new CMWidgetModel(text, icon, action, fOnChange);
    fModels.add(label);
    return label;
  }

  @Override
  public void createLineBreak() {
    // Nothing happens, line breaks are not stored in the model
  }

  @Override
  public void addOnCloseCustomization(Runnable customization) {
    fOnClose.add(customization);
  }

  @Override
  public void dispose() {
    // Close handlers run in the order they were added. Dispose clears neither them nor the models,
    // so a second dispose runs each handler again.
    for (Runnable onClose : fOnClose) {
      onClose.run();
    }
  }

  /**
   * Visits all of the models that have been created by this factory.
   */
  public void visitModels(SortOrder order, ModelVisitor visitor) {
    // The visitor walks this snapshot, so models created during the visit are not visited in this
    // call.
    Collection<CMLabelModel> copy = new ArrayList<>();
    if (order == SortOrder.WIDGET_FIRST) {
      // Widgets are gathered in a first pass and plain labels in a second, so every widget is
      // visited before any label.
      copy.addAll(ListTransformer.transform(fModels, new SafeListFilter<CMLabelModel>() {
        @Override
        public boolean accept(CMLabelModel element) {
          return (element instanceof CMWidgetModel);
        }
      }));

      copy.addAll(ListTransformer.transform(fModels, new SafeListFilter<CMLabelModel>() {
        @Override
        public boolean accept(CMLabelModel element) {
          return !(element instanceof CMWidgetModel);
        }
      }));
    } else {
      copy.addAll(fModels);
    }

    for (CMLabelModel model : copy) {
      // Every widget is also a CMLabelModel, so only this instanceof test decides between
      // visitModel and visitLabel.
      if (model instanceof CMWidgetModel) {
        visitor.visitModel((CMWidgetModel) model);
      } else {
        visitor.visitLabel(model);
      }
    }
  }

  public enum SortOrder {
    /** Preserve the creation order of the labels and widgets */
    AS_SPECIFIED,

    /** Visit all widgets first, and then all labels */
    WIDGET_FIRST
  }

  /**
   * Used to visit the {@link CMLabel} and {@link CMWidget} items stored in the {@link
   * WidgetModelStore}.
   */
  public interface ModelVisitor {

    /**
     * Visit a {@link CMLabel}.
     */
    void visitLabel(CMLabelModel label);

    /**
     * Visit a {@link CMWidget}.
     */
    void visitModel(CMWidgetModel widget);
  }
}
