package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ButtonGroup;

/**
 * Stand-in for the date chooser panel of a commercial Swing component library that no registry
 * serves: a month of day buttons, with the previous and next month, holding the selected date
 * (a day at midnight, local time).
 */
public class DateChooserPanel extends JPanel {
    private final java.util.Calendar shown = java.util.Calendar.getInstance();
    private Date selected;
    private final JLabel title = new JLabel("", JLabel.CENTER);
    private final JPanel days = new JPanel(new GridLayout(0, 7));

    public DateChooserPanel() {
        super(new BorderLayout());
        JButton previous = new JButton("<");
        JButton next = new JButton(">");
        previous.addActionListener(e -> { shown.add(java.util.Calendar.MONTH, -1); layoutMonth(); });
        next.addActionListener(e -> { shown.add(java.util.Calendar.MONTH, 1); layoutMonth(); });
        JPanel top = new JPanel(new BorderLayout());
        top.add(previous, BorderLayout.WEST);
        top.add(title, BorderLayout.CENTER);
        top.add(next, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        add(days, BorderLayout.CENTER);
        layoutMonth();
    }

    public Date getSelectedDate() {
        return selected == null ? null : new Date(selected.getTime());
    }

    public void setSelectedDate(Date date) {
        selected = date == null ? null : new Date(date.getTime());
        if (date != null)
            shown.setTime(date);
        layoutMonth();
    }

    private void layoutMonth() {
        days.removeAll();
        java.util.Calendar c = (java.util.Calendar) shown.clone();
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        title.setText(new DateFormatSymbols().getMonths()[c.get(java.util.Calendar.MONTH)] + " "
                + c.get(java.util.Calendar.YEAR));
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int d = 1; d <= 7; d++)
            days.add(new JLabel(names[d], JLabel.CENTER));
        for (int i = 1; i < c.get(java.util.Calendar.DAY_OF_WEEK); i++)
            days.add(new JLabel());
        java.util.Calendar sel = java.util.Calendar.getInstance();
        if (selected != null)
            sel.setTime(selected);
        ButtonGroup group = new ButtonGroup();
        int month = c.get(java.util.Calendar.MONTH);
        while (c.get(java.util.Calendar.MONTH) == month) {
            final Date day = c.getTime();
            JToggleButton b = new JToggleButton(String.valueOf(c.get(java.util.Calendar.DAY_OF_MONTH)));
            b.setName("day" + c.get(java.util.Calendar.DAY_OF_MONTH));
            b.setSelected(selected != null && sel.get(java.util.Calendar.YEAR) == c.get(java.util.Calendar.YEAR)
                    && sel.get(java.util.Calendar.DAY_OF_YEAR) == c.get(java.util.Calendar.DAY_OF_YEAR));
            b.addActionListener(e -> selected = day);
            group.add(b);
            days.add(b);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        days.revalidate();
        days.repaint();
    }
}
