package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.ui.components.SwingComponentFactory;
import com.mathworks.wizard.ui.navigation.NavigationButtonFactory;

import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;

/**
 * Common behaviour for all UIs filling the wizard dialog. The default implementation does nothing.
 */
public abstract class AbstractPanelUI implements PanelUI{
    /**
     * Application's component factory
     */
    protected final SwingComponentFactory factory;
    protected final ResourceBundle bundle;
    private final String title;


    /**
     * Creates an abstract panelUI.
     *
     * @param bundle resource bundle
     * @param factory component factory
     * @param panelTitle the title of the panel
     */
    protected AbstractPanelUI(final ResourceBundle bundle, final SwingComponentFactory factory, String panelTitle) {
        this.bundle = bundle;
        this.factory = factory;
        title = panelTitle;
    }

    @Override
    public void addCustomButtonsInBetweenBackAndNext(NavigationButtonFactory navigationButtonFactory, Collection<AbstractButton> addedCustomButtons) {
        //Does nothing
    }

    /**
     * The default stores nothing and always reports success.
     */
    @Override
    public boolean apply() {
        return true;       //Does Nothing
    }

    @Override
    public void configureHelpButton(AbstractButton helpButton) {
        //Does Nothing
    }

    @Override
    public void configureCancelButton(AbstractButton cancelButton) {
        //Does Nothing
    }

    @Override
    public void configureNextButton(AbstractButton nextButton) {
        //Does Nothing
    }

    @Override
    public void configureBackButton(AbstractButton backButton) {
        //Does Nothing
    }

    /**
     * Returns an empty string, not null, when a panel has nothing to log.
     */
    @Override
    public String getLoggerData() {
        return "";
    }

    /**
     * ResourceBundle throws MissingResourceException if the key is absent.
     */
    protected final String getString(final String key) {
        return bundle.getString(key);
    }

    /**
     * Final: the title is fixed at construction and subclasses cannot change it.
     */
    @Override
    public final String getTitle() {
        return title;
    }
}
