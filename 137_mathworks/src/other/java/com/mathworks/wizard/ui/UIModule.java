/*
 * Guice configuration for the wizard UI. Two singleton WizardUI implementations are bound under
 * names, and the unnamed WizardUI is chosen between them by the mode property. Code that injects
 * plain WizardUI therefore gets either the interactive one or the automated wrapper, which
 * delegates to the interactive one. The module also supplies one shared JFrame, a new Printer per
 * injection and a proxy authentication UI built on the selected WizardUI.
 */
package com.mathworks.wizard.ui;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.mathworks.install_task.ExceptionHandler;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.instutil.wizard.DefaultPrinter;
import com.mathworks.instutil.wizard.EscapeHandler;
import com.mathworks.instutil.wizard.EscapeHandlerImpl;
import com.mathworks.instutil.wizard.Printer;
import com.mathworks.webproxy.ProxyAuthenticationUI;
import com.mathworks.wizard.PropertyKey;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.util.Properties;

import javax.swing.JFrame;

/**
 * Implementation of the Guice {@link AbstractModule}
 * 
 */
public final class UIModule extends AbstractModule {
    /**
     * Name of the interactive implementation, which WizardUIAutomated also requests as its
     * delegate.
     */
    static final String BASE_WIZARD_UI = "BaseWizardUI";
    static final String AUTO_WIZARD_UI = "AutoWizardUI";

    @Override
    protected void configure() {
        bind(WizardUI.class).annotatedWith(Names.named(AUTO_WIZARD_UI)).to(WizardUIAutomated.class).in(Scopes.SINGLETON);
        bind(WizardUI.class).annotatedWith(Names.named(BASE_WIZARD_UI)).to(WizardUIImpl.class).in(Scopes.SINGLETON);
        bind(EscapeHandler.class).to(EscapeHandlerImpl.class);
        bind(ProgressDialogSemaphore.class).to(ProgressDialogSemaphoreImpl.class);
    }

    /**
     * Provides a singleton {@link JFrame}
     */
    @Provides
    @Singleton
    static JFrame provideJFrame() {
        return new JFrame();
    }

    @Provides
    @Singleton
    static WizardUI provideWizardUI(Properties properties, @Named(BASE_WIZARD_UI) WizardUI baseUI, @Named(AUTO_WIZARD_UI) WizardUI autoUI, AppLogger appLogger) {
        // A missing mode property falls back to interactive. Only the value automated, in any
        // letter case, selects the automated UI; any other value gives the base UI.
        final String uiMode = properties.getProperty(PropertyKey.MODE.get(), "interactive");
        return uiMode.equalsIgnoreCase("automated") ? autoUI : baseUI;
    }

    @Provides
    static Printer providePrinter(ExceptionHandler eh){
        // Not scoped, so each injection gets a new DefaultPrinter.
        return new DefaultPrinter(eh);
    }

    @Provides
    static ProxyAuthenticationUI provideProxyAuthenticationUI(WizardUI ui, SwingComponentFactory sf){
        return new WizardProxyAuthenticationUI(ui, sf);
    }
}
