/*
 * Shows a dialog in which the user builds a filter, and returns it. The constructor makes a fresh
 * CoreFilterBuilder, hands it to a BasicFilterBuilderWidget, and places that widget above Apply
 * and Cancel buttons. createFilter shows the dialog and reads the result once setVisible returns.
 * Apply clears fCancelled before closing, and Cancel closes without changing it. Closing always
 * hides the window, disposes the filter widget and then the dialog, so each instance serves one
 * createFilter call.
 */
package com.mathworks.toolbox.slproject.project.GUI.filtering;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ProjectDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filtering.filterbuilding.CoreFilterBuilder;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LayoutStyle;

public class FilterBuilderDialog extends ProjectDialog {
    private final CoreFilterBuilder fCoreFilterBuilder;

    private final JComponent fBasicFilterView;
    /**
     * The same object as the filter widget, kept only so close() can release its label palette.
     */
    private final Disposable fToDispose;

    private final JButton fCancel;
    private final JButton fOk;

    /**
     * Starts true and only accept() sets it false, so any close that does not go through Apply
     * counts as a cancel.
     */
    private boolean fCancelled = true;

    private static final String NAME = "FilterBuilderDialog";

    public FilterBuilderDialog(final ProjectManager projectManager, final Component viewContext) {
        super(SlProjectResources.getFilterString("gui.filterBuilder.title"), viewContext);

        setName(NAME);

        // The builder is owned by this dialog; the widgets only write settings into it, and
        // createFilter reads the result.
        this.fCoreFilterBuilder = new CoreFilterBuilder();
        final BasicFilterBuilderWidget basicFilterBuilderWidget = new BasicFilterBuilderWidget(fCoreFilterBuilder, projectManager);
        this.fBasicFilterView = basicFilterBuilderWidget.getComponent();
        this.fToDispose = basicFilterBuilderWidget;

        this.fOk = createOkButton();
        this.fCancel = createCancelButton();

        doLayoutGUI();

        // 500 by 400 pixels, scaled by ResolutionUtils for the screen resolution.
        setSize(new Dimension(ResolutionUtils.scaleSize(500), ResolutionUtils.scaleSize(400)));
    }


    /**
     * Show the dialog and returns the filter constructed by the user.
     *
     * @return A filter which matches the settings chosen by the user,
     * or null if the dialog was cancelled.
     */
    public Filter<File, ProjectManager, ProjectException> createFilter() {
        // The flag and the builder are read as soon as setVisible returns; for a modal dialog that
        // is after Apply or Cancel has run close().
        setVisible(true);

        if (fCancelled) {
            return null;
        } else {
            // The result can be null even after Apply, for example when no setting was chosen, so
            // a caller should check wasCancelled to tell that case from a cancel.
            return fCoreFilterBuilder.generate();
        }
    }

    /**
     * Lets callers tell a cancel apart from an applied dialog whose filter came out null.
     */
    public boolean wasCancelled() {
        return fCancelled;
    }


    /**
     * Hides the window, disposes the label palette through the filter widget, then disposes the
     * dialog. The builder is not disposed, so createFilter can still call generate after this.
     */
    private void close() {
        setVisible(false);
        fToDispose.dispose();
        dispose();
    }

    /**
     * The flag is cleared before close() so it is already false when setVisible returns in
     * createFilter.
     */
    private void accept() {
        fCancelled = false;
        close();
    }

    private void doLayoutGUI() {
        final Container contentPane = getContentPane();
        final GroupLayout grouplayout = new GroupLayout(contentPane);
        contentPane.setLayout(grouplayout);

        // The sequential group is added to the parallel group below and filled in afterwards;
        // GroupLayout keeps the reference, so the late additions still take effect.
        final GroupLayout.SequentialGroup horizontalSequentialGroup = grouplayout.createSequentialGroup();

        grouplayout.setAutoCreateGaps(true);
        grouplayout.setAutoCreateContainerGaps(true);

        final GroupLayout.ParallelGroup horizontalParallelGroup = grouplayout.createParallelGroup();
        horizontalParallelGroup.addComponent(fBasicFilterView);
        horizontalParallelGroup.addGroup(horizontalSequentialGroup);
        grouplayout.setHorizontalGroup(horizontalParallelGroup);

        // A gap with no upper bound ahead of the buttons pushes Apply and Cancel to the right
        // edge, under the filter view.
        horizontalSequentialGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        horizontalSequentialGroup.addComponent(fOk);
        horizontalSequentialGroup.addComponent(fCancel);

        final GroupLayout.SequentialGroup verticalSequentialGroup = grouplayout.createSequentialGroup();
        verticalSequentialGroup.addComponent(fBasicFilterView);

        // Both buttons share one parallel group, so they sit in the same row beneath the filter
        // view.
        final GroupLayout.ParallelGroup verticalParallelGroup = grouplayout.createParallelGroup();
        verticalParallelGroup.addComponent(fOk);
        verticalParallelGroup.addComponent(fCancel);
        verticalSequentialGroup.addGroup(verticalParallelGroup);

        grouplayout.setVerticalGroup(verticalSequentialGroup);
    }

    private JButton createCancelButton() {
        // Cancel only closes, leaving fCancelled true.
        final JButton cancel = new MJButton(SlProjectResources.getString("ui.button.cancel"));
        cancel.setName("ui.button.cancel");
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                close();
            }
        });

        return cancel;
    }

    private JButton createOkButton() {
        // The button text is the "apply" resource, while its component name is "filter.dialog.ok".
        final JButton ok = new MJButton(SlProjectResources.getString("ui.button.apply"));
        ok.setName("filter.dialog.ok");
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                accept();
            }
        });

        return ok;
    }
}
