/*
 * Declares the factory through which the wizard UI builds its Swing widgets, and it extends
 * ButtonFactory so buttons come from the same object. Many methods take a ComponentName, which
 * SwingComponentFactoryImpl sets as the Swing component name. Several methods return only a
 * general type such as JComponent or JTextComponent, so callers do not depend on the concrete
 * widget. A few methods create nothing visible and instead wire existing components together:
 * button groups, enable/disable relationships and document observers.
 */
package com.mathworks.wizard.ui.components;

import com.mathworks.wizard.WizardObserver;
import com.mathworks.wizard.ui.ButtonProperties;
import com.mathworks.wizard.ui.ComponentName;

import java.awt.Component;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.LayoutManager;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public interface SwingComponentFactory extends ButtonFactory {

    JComponent createLabel(String labelText, ComponentName componentName);

    JTextComponent createEditableLabel(ComponentName componentName);

    AbstractButton createRadioButton(String labelText, ComponentName componentName);

    /**
     * Returns a separate ButtonFactory for the given properties; SwingComponentFactoryImpl returns
     * a MinimumSizeButtonFactory that calls back into it.
     */
    ButtonFactory createButtonFactory(ButtonProperties... buttonPropertiesList);

    JComponent createImageComponent(String imagePath);

    Image createImage(String imagePath);

    JOptionPane createOptionPane(String messageKey, int messageType, int optionType, ComponentName componentName);

    JPanel createPanel();

    JPanel createPanel(LayoutManager layoutManager);

    JPanel createBackgroundPanel();

    JPanel createNavigationBackgroundPanel();

    JComponent createPrintableEditorPane(String labelText, ComponentName componentName);

    JComponent createPrintableTransparentEditorPane(String labelText, ComponentName componentName);

    JTextComponent createTextField(ComponentName componentName);

    JTextComponent createTextField(ComponentName componentName, String accessibleName);

    JScrollPane createScrollPane(JComponent view);

    JScrollPane createTransparentScrollPane(JComponent view);

    JFileChooser createFileChooser(String directory);

    JProgressBar createProgressBar();

    JTextComponent createNonWrappingEditableLabel(ComponentName componentName);

    JComponent createNonWrappingLabel(String labelText, ComponentName componentName);

    JTextComponent createNonWrappingNonAccessibleEditableLabel(ComponentName componentName);

    /**
     * Returns nothing, because the grouping is held by the buttons themselves, which makes them
     * mutually exclusive.
     */
    void createButtonGroup(AbstractButton... buttons);

    /**
     * Ties the enabled state of the child components to whether the item is selected, both at the
     * time of the call and on every later change.
     */
    void createRelationship(ItemSelectable itemSelectable, Component... childComponents);

    /**
     * The observer is notified of every insert, removal or attribute change in the document, with
     * no details of the change.
     */
    void addDocumentObserver(Document document, WizardObserver observer);

    AbstractButton createCheckBox(String labelText, ComponentName componentName);

    JPanel createTitledBorderPanel(String title, ComponentName componentName);

    void setButtonProperties(AbstractButton button, ButtonProperties buttonProperties);
}
