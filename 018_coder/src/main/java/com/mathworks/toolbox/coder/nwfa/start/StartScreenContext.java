/*
 * Declares what a start screen reads from its context: the title, workflow labels, tooltip, toggle
 * component, optional workflow choice actions and indexed section components, plus property change
 * listener registration so the screen can react to changes.
 */
package com.mathworks.toolbox.coder.nwfa.start;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * {@code StartScreenContext} supplies the labels, actions and section components shown by a
 * {@link StartScreen}.
 *
 */
public interface StartScreenContext {
  String TITLE_PROPERTY = "title";

  void setStartScreen(StartScreen startScreen);

  /**
   * The result may be null, as the annotation marks.
   */
  @Nullable
  List<MJAbstractAction> getWorkflowChoiceActions();

  JComponent getWorkflowToggleComponent();

  String getWorkflowLabel();

  String getWorkflowToggleLabel();

  String getWorkflowToggleTooltip();

  String getTitle();

  int getSectionCount();

  Component getSectionComponent(int index);

  boolean isSectionActive(int index, boolean skipUpdate);

  void expansionNotify(boolean isSelected);

  void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);

  void removePropertyChangeListener(PropertyChangeListener propertyChangeListener);
}
