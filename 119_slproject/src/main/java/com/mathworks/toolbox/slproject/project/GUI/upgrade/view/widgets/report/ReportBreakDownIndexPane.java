/*
 * Shows the report's files as a single-selection list of file names and tells listeners which file
 * was picked, together with the UpgradeResult passed to the last refresh. refreshList replaces the
 * contents, dropping duplicate files while keeping first-seen order, then selects the first row.
 * That selection reaches listeners through the list's selection listener, the same path a user's
 * click takes.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils.BORDER;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils.BORDER_TOP;

/**
 * Displays the names of the files in the upgrade report.
 */
@ThreadCheck (access = OnlyEDT.class)
public class ReportBreakDownIndexPane implements ComponentBuilder, Disposable {
    private final JScrollPane fScrollPane;
    private final JList<File> fList = new JList<File>();
    // Assigned at the start of each refresh, so selection events raised during and after that
    // refresh pass the new result.
    private volatile UpgradeResult fUpgradeResult;
    // Removes duplicates from each refresh while keeping the order the files were given in.
    private final Set<File> fIndexItems = new LinkedHashSet<File>();
    private final Collection<Listener> fListeners = new ArrayList<Listener>();


    public ReportBreakDownIndexPane() {
        fScrollPane = new MJScrollPane(fList);
        fScrollPane.setName("upgrade.widget.report.breakDown.index");
        fScrollPane.getViewport().setOpaque(false);
        fScrollPane.setLayout(new ScrollPaneLayout());
        // Notifies listeners only when a selection has settled on a non-null file. When the
        // selection becomes empty, the lead row is reselected so that one row stays selected
        // wherever the lead index allows.
        fList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                if (listSelectionEvent.getSource() == fList && !listSelectionEvent.getValueIsAdjusting()) {
                    final File file = fList.getSelectedValue();
                    if (file != null) {
                        fireFileSelectedEvent(file);
                    }
                }
                if (fList.isSelectionEmpty()) {
                    final int leadSelectionIndex = fList.getSelectionModel().getLeadSelectionIndex();
                    fList.setSelectedIndex(leadSelectionIndex);
                }
            }
        });
        fList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fList.setCellRenderer(getSetTextOverridingRenderer(fList.getCellRenderer()));
        fList.setName("upgrade.widget.report.breakDown.index.list");
        fList.setBorder(null);
    }


    @Override
    public JComponent getComponent() {
        return fScrollPane;
    }


    @Override
    public void dispose() {
        fListeners.clear();
    }


    public interface Listener {
        void selected(File file, UpgradeResult upgradeResult);
    }


    public void addListener(Listener listener) {
        fListeners.add(listener);
    }


    // For example, files [a, b, a] give a list showing a, b. The result is stored before the list
    // data changes, so any selection event raised by the new data already carries it.
    public void refreshList(List<File> files, UpgradeResult result) {
        fUpgradeResult = result;
        fIndexItems.clear();
        fIndexItems.addAll(files);
        fList.setListData(new Vector<File>(fIndexItems));
        fScrollPane.revalidate();
        fScrollPane.repaint();
        // getVisibleRowCount is the list's configured number of visible rows, not its item count;
        // if the list is empty, JList ignores setSelectedIndex(0) because 0 is out of range.
        if (fList.getVisibleRowCount() > 0) {
            // select the first row
            fList.setSelectedIndex(0);
        }
    }


    // Every listener gets the same file and the result stored by the latest refreshList.
    private void fireFileSelectedEvent(File file) {
        for (Listener listener : fListeners) {
            listener.selected(file, fUpgradeResult);
        }
    }


    // Reuses the delegate's component, which must be a JLabel for the cast to succeed, and only
    // replaces its border and text. Only the file's name is shown, so files with the same name in
    // different folders look the same in the list.
    private ListCellRenderer<? super File> getSetTextOverridingRenderer(final ListCellRenderer<? super File> renderer) {
        return new ListCellRenderer<File>() {
            @Override
            public Component getListCellRendererComponent(JList<? extends File> list, File file, int index, boolean isSelected, boolean cellHasFocus) {
                final JLabel listCellRendererComponent = (JLabel) renderer.getListCellRendererComponent(list, file, index, isSelected, cellHasFocus);
                listCellRendererComponent.setBorder(new EmptyBorder(BORDER_TOP, BORDER, 0, BORDER));
                String text = file.getName();
                listCellRendererComponent.setText(text);
                return listCellRendererComponent;
            }
        };
    }
}
