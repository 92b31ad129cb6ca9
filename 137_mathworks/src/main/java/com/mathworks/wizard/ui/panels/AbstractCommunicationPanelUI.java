package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.ui.ComponentName;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A page that shows a text for the user to read: the text of getTextToDisplay in a scrolling pane,
 * named by getScrollPaneName, that fills the page. A subclass sets what its getters read, then calls
 * createDisplayPanel.
 */
abstract class AbstractCommunicationPanelUI extends AbstractPanelUI {
    private final PanelBuilder panelBuilder;
    private JPanel panel;

    AbstractCommunicationPanelUI(final ResourceBundle bundle, final SwingComponentFactory factory,
                                 final String panelTitle, final PanelBuilder panelBuilder) {
        super(bundle, factory, panelTitle);
        this.panelBuilder = panelBuilder;
    }

    final void createDisplayPanel() {
        panel = panelBuilder.addVerticalFillRow(
            factory.createScrollPane(factory.createPrintableEditorPane(getTextToDisplay(), getScrollPaneName()))).buildPanel();
    }

    abstract String getTextToDisplay();

    abstract ComponentName getScrollPaneName();

    /** The page's text as the log records it. */
    public abstract String getLoggerData();

    public JComponent getInitialFocus(final JComponent defaultFocus) {
        return defaultFocus;
    }

    public JPanel getPanel() {
        return panel;
    }
}
