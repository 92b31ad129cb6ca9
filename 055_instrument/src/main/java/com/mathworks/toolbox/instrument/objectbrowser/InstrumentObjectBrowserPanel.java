package com.mathworks.toolbox.instrument.objectbrowser;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.InstrumentObjectListener;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the instrument objects that the object lists offer, each by its name, and follows their
 * creation and deletion. Selecting one tells the browser listeners through its client.
 */
public class InstrumentObjectBrowserPanel extends MJPanel
    implements InstrumentObjectListener, ListSelectionListener {

    private final DefaultListModel<Instrument> model = new DefaultListModel<Instrument>();
    private final JList<Instrument> list = new JList<Instrument>(model);
    private final InstrumentObjectBrowserClient client = new InstrumentObjectBrowserClient(this);
    private boolean rightClickEditProperties;
    private boolean okToDoubleClick;

    public InstrumentObjectBrowserPanel() {
        super(new BorderLayout());
        for (Object object : Instrument.getNonLockedObjects())
            model.addElement((Instrument) object);
        list.setName("Instrument Object List");
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> l, Object value, int index,
                                                          boolean selected, boolean focus) {
                return super.getListCellRendererComponent(l, ((Instrument) value).getName(),
                                                          index, selected, focus);
            }
        });
        list.addListSelectionListener(this);
        add(list, BorderLayout.CENTER);
        Instrument.addInstrumentObjectListener(this);
    }

    public InstrumentObjectBrowserClient getInstrumentObjectBrowserClient() {
        return client;
    }

    public void setRightClickEditProperties(boolean value) {
        rightClickEditProperties = value;
    }

    public void setOkToDoubleClick(boolean value) {
        okToDoubleClick = value;
    }

    void select(Instrument instrument) {
        if (instrument == null)
            list.clearSelection();
        else
            list.setSelectedValue(instrument, true);
    }

    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting())
            client.fireSelected(list.getSelectedValue());
    }

    public void instrumentObjectAdded(final Instrument object, String type, String name) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (!model.contains(object))
                    model.addElement(object);
            }
        });
    }

    public void instrumentObjectDeleted(final Instrument object, String type, String name) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                model.removeElement(object);
            }
        });
    }
}
