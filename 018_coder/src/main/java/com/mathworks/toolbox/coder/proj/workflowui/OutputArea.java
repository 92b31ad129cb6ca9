package com.mathworks.toolbox.coder.proj.workflowui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.project.impl.logui.LogDisplay;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.model.OutputTabDefinition;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The bottom of the workflow dialog: the selected step's output (its log, then its extra output
 * tabs) above the dialog's buttons. The model of the selected step is set with setModel.
 */
public final class OutputArea {
    private static final String LOG_TAB_TITLE = "Output";

    private final MJPanel fComponent;
    private final MJTabbedPane fTabs;
    private final MJTextArea fLogText;
    private final LogDisplay fLogDisplay;
    private final PropertyChangeListener fSelectionListener;
    private OutputAreaModel fModel;

    public OutputArea(final JComponent buttons) {
        fLogText = new MJTextArea();
        fLogText.setEditable(false);
        fLogDisplay = new TextAreaLogDisplay();
        fTabs = new MJTabbedPane();
        fTabs.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                if (fModel != null && fTabs.getSelectedIndex() >= 0 && fTabs.getSelectedIndex() != fModel.getSelectedTabIndex()) {
                    fModel.setSelectedTabIndex(fTabs.getSelectedIndex());
                }
            }
        });
        fSelectionListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                selectTab(fModel.getSelectedTabIndex());
            }
        };
        fComponent = new MJPanel(new BorderLayout());
        fComponent.add(fTabs, BorderLayout.CENTER);
        fComponent.add(buttons, BorderLayout.SOUTH);
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /** Shows the output of another step: its log and its extra tabs. */
    public void setModel(final OutputAreaModel model) {
        if (fModel != null) {
            fModel.removePropertyChangeListener(fSelectionListener);
            fModel.getLogSource().unbind();
        }
        fModel = null;
        fTabs.removeAll();
        fLogText.setText("");
        if (model == null) {
            return;
        }
        if (model.isShowingLog()) {
            fTabs.addTab(LOG_TAB_TITLE, new MJScrollPane(fLogText));
            model.getLogSource().bind(fLogDisplay);
        }
        for (final OutputTabDefinition tab : model.getExtraTabs()) {
            fTabs.addTab(String.valueOf(tab), new MJPanel());
        }
        fModel = model;
        model.addPropertyChangeListener(fSelectionListener);
        selectTab(model.getSelectedTabIndex());
    }

    private void selectTab(final int index) {
        if (index >= 0 && index < fTabs.getTabCount()) {
            fTabs.setSelectedIndex(index);
        }
    }

    public void dispose() {
        setModel(null);
    }

    /** Writes the log's lines to the log tab, on the event dispatch thread. */
    private final class TextAreaLogDisplay implements LogDisplay {
        @Override
        public void clear() {
            setText("");
        }

        @Override
        public void flush() {
        }

        @Override
        public String getText() {
            return fLogText.getText();
        }

        @Override
        public void setLive(final boolean live) {
        }

        @Override
        public void setText(final String text) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fLogText.setText(text);
                }
            });
        }

        @Override
        public void write(final LogMessage message) {
            final String line = message.getLine();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fLogText.append(line + "\n");
                }
            });
        }
    }
}
