/*
 * Guice bindings: WizardUI maps to one shared WizardUIImpl. EscapeHandler and Printer are
 * unscoped, so each injection gets a new instance.
 */
package com.mathworks.wizard.ui;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Guice module for the wizard UI classes.
 */
public final class UIModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WizardUI.class).to(WizardUIImpl.class).in(Scopes.SINGLETON);
        bind(EscapeHandler.class).to(EscapeHandlerImpl.class);
        bind(Printer.class).to(PrinterImpl.class);
    }
}
