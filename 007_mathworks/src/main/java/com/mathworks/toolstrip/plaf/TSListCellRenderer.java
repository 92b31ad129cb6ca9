package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Paints the items of toolstrip lists (a ListItem as its title, with the icon and description
 * that the list's style shows, or with its check box ticked or not; any other value as text),
 * and, in a popup list, tells the list action listeners which enabled item a click released on
 * (or Return or Space was pressed on), its popup closed first (a click on an item with a check box
 * ticks or clears it).
 */
public class TSListCellRenderer extends DefaultListCellRenderer {
    private final List<ListActionListener> fListeners = new CopyOnWriteArrayList<ListActionListener>();
    private final JCheckBox fCheckBox = new JCheckBox();
    private JList fInstalledOn;

    public void addListActionListener(ListActionListener listener) {
        fListeners.add(listener);
    }

    public void removeListActionListener(ListActionListener listener) {
        fListeners.remove(listener);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        installOn(list);
        if (!(value instanceof ListItem)) {
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
        ListItem item = (ListItem) value;
        if (item.isSeparator()) {
            return new JSeparator();
        }
        ListStyle style = list instanceof PopupList ? ((PopupList) list).getListStyle() : ListStyle.ICON_TEXT;
        if (item.getAttributes().getAttribute(ListItem.STYLE) != null) {
            style = item.getAttributes().getAttribute(ListItem.STYLE);
        }
        String title = item.getAttributes().getAttribute(ListItem.TITLE);
        String description = item.getAttributes().getAttribute(ListItem.DESCRIPTION);
        String text = title == null ? item.getName() : title;
        if (description != null && (style == ListStyle.ICON_TEXT_DESCRIPTION || style == ListStyle.SINGLE_LINE_DESCRIPTION
                || style == ListStyle.LARGE_ICON_TEXT)) {
            text = style == ListStyle.SINGLE_LINE_DESCRIPTION
                    ? text + " - " + description
                    : "<html><b>" + text + "</b><br>" + description + "</html>";
        }
        boolean header = item.isHeader();
        boolean enabled = !header && item.getAttributes().getAttribute(ListItem.ENABLED_STATE);
        super.getListCellRendererComponent(list, text, index, isSelected && enabled, cellHasFocus && enabled);
        Icon icon = item.getAttributes().getAttribute(ListItem.ICON);
        setIcon(style == ListStyle.TEXT_ONLY || header ? null : icon);
        setEnabled(enabled || header);
        if (header) {
            setFont(getFont().deriveFont(java.awt.Font.BOLD));
            setBackground(ToolstripTheme.getInstance() == null ? getBackground() : list.getBackground().darker());
        }
        setBorder(BorderFactory.createEmptyBorder(3, header ? 4 : 8, 3, 8));
        if (item.getAttributes().getAttribute(ListItem.HAS_CHECKBOX)) {
            fCheckBox.setText(text);
            fCheckBox.setSelected(item.getAttributes().getAttribute(ListItem.CHECKVALUE_STATE));
            fCheckBox.setEnabled(enabled);
            fCheckBox.setFont(getFont());
            fCheckBox.setForeground(getForeground());
            fCheckBox.setBackground(getBackground());
            fCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 8));
            return fCheckBox;
        }
        return this;
    }

    private void installOn(final JList list) {
        if (fInstalledOn == list || !(list instanceof PopupList)) {
            return;
        }
        fInstalledOn = list;
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                int index = list.locationToIndex(e.getPoint());
                if (index >= 0 && list.getCellBounds(index, index).contains(e.getPoint())) {
                    fire(list, index, e.getModifiersEx());
                }
            }
        });
        // Return and Space on the highlighted item do what a release on it does.
        list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "toolstrip-list-fire");
        list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toolstrip-list-fire");
        list.getActionMap().put("toolstrip-list-fire", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (list.getSelectedIndex() >= 0) {
                    fire(list, list.getSelectedIndex(), e.getModifiers());
                }
            }
        });
    }

    private void fire(JList list, int index, int modifiers) {
        Object value = list.getModel().getElementAt(index);
        if (value instanceof ListItem) {
            ListItem item = (ListItem) value;
            if (!item.isHeader() && !item.isSeparator() && item.getAttributes().getAttribute(ListItem.ENABLED_STATE)) {
                if (item.getAttributes().getAttribute(ListItem.HAS_CHECKBOX)) {
                    item.getAttributes().setAttribute(ListItem.CHECKVALUE_STATE,
                            !item.getAttributes().getAttribute(ListItem.CHECKVALUE_STATE));
                }
                ListActionEvent event = new ListActionEvent(list, item, modifiers);
                // The popup closes on the choice, before an item's action opens a dialog.
                TSUtil.toolstripActionProcessed(list);
                for (ListActionListener listener : fListeners) {
                    listener.listItemSelected(event);
                }
            }
        }
    }
}
