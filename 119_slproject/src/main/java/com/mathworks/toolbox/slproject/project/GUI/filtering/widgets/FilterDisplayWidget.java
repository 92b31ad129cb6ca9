/*
 * Keeps a read-only, word-wrapping text area in step with a CoreFilterBuilder. On each
 * configuration change it regenerates the filter and shows its description inside a localized
 * template, or empty text when the builder yields null.
 */
package com.mathworks.toolbox.slproject.project.GUI.filtering.widgets;

import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.slproject.project.filtering.filterbuilding.AbstractFilterBuilder;
import com.mathworks.toolbox.slproject.project.filtering.filterbuilding.CoreFilterBuilder;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class FilterDisplayWidget implements ComponentBuilder {

    private final JTextArea fDisplay;

    public FilterDisplayWidget(final CoreFilterBuilder coreFilterBuilder) {
        this.fDisplay = createTextView();

        // The listener calls generate on every change, so the text always describes the builder's
        // full current state and not just the setting that changed.
        coreFilterBuilder.addListener(new AbstractFilterBuilder.Listener() {
            @Override
            public void configurationChanged() {
                show(coreFilterBuilder.generate());
            }
        });
    }

    private void show(final Filter<?, ?, ?> filter) {
        final String filterText;
        // A null filter, when no setting is active, gives empty text rather than the template with
        // nothing in it.
        if (filter == null) {
            filterText = "";
        } else {
            filterText = SlProjectResources.getFilterString("gui.filterDisplay", filter.getDescription());
        }

        fDisplay.setText(filterText);
    }

    @Override
    public JComponent getComponent() { return fDisplay; }

    private static JTextArea createTextView() {
        final JTextArea view = new MJTextArea();
        // Transparent and not editable, so the text reads as a label; word wrapping keeps a long
        // description within the available width.
        view.setOpaque(false);
        view.setWrapStyleWord(true);
        view.setLineWrap(true);
        view.setEditable(false);

        return view;
    }
}
