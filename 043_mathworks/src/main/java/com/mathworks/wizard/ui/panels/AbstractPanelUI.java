package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.ui.components.SwingComponentFactory;
import com.mathworks.wizard.ui.navigation.NavigationButtonFactory;

import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Base for the wizard panels. It holds the bundle, the component factory and the resource keys for
 * the page title and help. Every hook below is a no-op default that panels override.
 */
public abstract class AbstractPanelUI implements PanelUI {
    private final String titleKey;
    private final String helpKey;
    protected final SwingComponentFactory factory;
    protected final ResourceBundle bundle;

    /**
     * Package-private, so only panels in this package can extend it.
     */
    AbstractPanelUI(ResourceBundle bundle, SwingComponentFactory factory, String titleKey, String helpKey) {
        this.bundle = bundle;
        this.factory = factory;
        this.titleKey = titleKey;
        this.helpKey = helpKey;
    }

    /**
     * For the newer panels, which hand in their title as text and no help key.
     */
    AbstractPanelUI(ResourceBundle bundle, SwingComponentFactory factory, String panelTitle) {
        this(bundle, factory, panelTitle, null);
    }

    /**
     * ResourceBundle.getString throws MissingResourceException for an absent key; it does not
     * return null.
     */
    protected final String getString(String key) {
        return bundle.getString(key);
    }

    protected static void setAccessibleName(JComponent component, String accessibleName) {
        component.getAccessibleContext().setAccessibleName(accessibleName);
    }

    /**
     * Overrides append to buttons. The default adds none.
     */
    public void addCustomButtonsInBetweenBackAndNext(NavigationButtonFactory factory, Collection<AbstractButton> buttons) {
        /* By default, do nothing */
    }

    public boolean apply() {
        /* By default, do nothing and always succeed. Often overridden in subclasses. */
        return true;
    }

    public void configureHelpButton(AbstractButton button) {
        /* By default, do nothing. Often overridden in subclasses. */
    }

    public void configureCancelButton(AbstractButton button) {
        /* By default, do nothing. Often overridden in subclasses. */
    }

    public void configureNextButton(AbstractButton button) {
        /* By default, do nothing. Often overridden in subclasses. */
    }

    public void configureBackButton(AbstractButton button) {
        /* By default, do nothing. Often overridden in subclasses. */
    }

    public final String getTitleKey() {
        return titleKey;
    }

    public final String getHelpKey() {
        return helpKey;
    }
}
