package com.mathworks.widgets.grouptable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A grouping table of records made here (run under Xvfb): grouped by their first letter, a group
 * collapse and expand again from the header menu's actions, and the rows sort both ways within the groups.
 */
class GroupingTableJobTest {

    private static final GroupingMode<String> BY_LETTER = new GroupingMode<String>() {
        public String getName() {
            return "First letter";
        }

        public String getKey() {
            return "letter";
        }

        public List<Group<String>> getGroups(List<String> items) {
            Map<String, Group<String>> groups = new LinkedHashMap<>();
            for (String item : items) {
                String key = item.substring(0, 1);
                groups.computeIfAbsent(key, k -> new Group<>(k, k.toUpperCase())).addItem(item);
            }
            return new ArrayList<>(groups.values());
        }
    };

    @Test
    void groupsCollapsesExpandsAndSorts() throws Exception {
        GroupingTableColumn<String> name = new GroupingTableColumn<>("name", "Name", false, s -> s);
        GroupingTableConfiguration<String> configuration = new GroupingTableConfiguration<>(Arrays.asList(name));
        List<GroupingTable<String>> table = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> table.add(new GroupingTable<>(new GroupingTableModel<>(configuration, null))));
        GroupingTableTransaction<String> records = new GroupingTableTransaction<>();
        for (String record : new String[]{"banana", "apple", "cherry", "avocado", "blueberry"}) {
            records.add(GroupingTableTransaction.Type.ADD, record);
        }
        table.get(0).getGroupingModel().change(records);
        waitFor(table.get(0), rows -> rows.size() == 5);

        configuration.setGroupMode(name, BY_LETTER);
        waitFor(table.get(0), rows -> rows.contains("[A]"));
        assertEquals(Arrays.asList("[B]", "banana", "blueberry", "[A]", "apple", "avocado", "[C]", "cherry"), rows(table.get(0)));

        // the header menu's Collapse All Groups and Expand All Groups
        SwingUtilities.invokeAndWait(configuration::collapseAllGroups);
        waitFor(table.get(0), rows -> rows.size() == 3);
        assertEquals(Arrays.asList("[B]", "[A]", "[C]"), rows(table.get(0)));
        SwingUtilities.invokeAndWait(configuration::expandAllGroups);
        waitFor(table.get(0), rows -> rows.size() == 8);

        SwingUtilities.invokeAndWait(() -> configuration.setSortColumnAndDescending(name, true));
        waitFor(table.get(0), rows -> rows.indexOf("blueberry") < rows.indexOf("banana"));
        assertEquals(Arrays.asList("[B]", "blueberry", "banana", "[A]", "avocado", "apple", "[C]", "cherry"), rows(table.get(0)));
    }

    @Test
    void fixedColumnsKeepTheirPlacesWhenTheOrderIsRestored() {
        GroupingTableColumn<String> a = new GroupingTableColumn<>("a", "A", false, s -> s);
        GroupingTableColumn<String> b = new GroupingTableColumn<>("b", "B", false, s -> s);
        GroupingTableColumn<String> c = new GroupingTableColumn<>("c", "C", true, s -> s);
        GroupingTableConfiguration<String> configuration = new GroupingTableConfiguration<>(Arrays.asList(a, b, c), null,
                new ArrayList<VerticalAttribute<String>>(), new ArrayList<GroupingTablePair<String>>(), null, 2);

        configuration.setColumnDisplayOrderByKeys(new ArrayList<>(Arrays.asList("b", "a", "c")));

        assertEquals(Arrays.asList(a, b, c), configuration.getAllColumns());
    }

    @Test
    void resortRequestReachesTheListeners() {
        GroupingTableColumn<String> name = new GroupingTableColumn<>("name", "Name", false, s -> s);
        GroupingTableConfiguration<String> configuration = new GroupingTableConfiguration<>(Arrays.asList(name));
        List<String> events = new ArrayList<>();
        configuration.addPropertyChangeListener(GroupingTableConfiguration.SORT_COLUMN_PROPERTY, e -> events.add(e.getPropertyName()));

        configuration.fireColumnResortRequest();

        assertEquals(Arrays.asList(GroupingTableConfiguration.SORT_COLUMN_PROPERTY), events);
    }

    @Test
    void tableWideColourSurvivesALaterColumnEffect() {
        ColorStyle red = new ColorStyle() {
            public Color getForegroundColor(JComponent renderer) {
                return Color.RED;
            }

            public Icon getIcon(JComponent renderer, Icon inherited) {
                return inherited;
            }
        };

        DisplayEffects combined = new DisplayEffects(new DisplayEffects(null, "whole table", red),
                new DisplayEffects("name", "name column", null));

        assertSame(red, combined.getColorStyle());
    }

    @Test
    void aColumnWidthSetOnceIsSavedToTheConfiguration() throws Exception {
        GroupingTableColumn<String> name = new GroupingTableColumn<>("name", "Name", false, s -> s);
        GroupingTableColumn<String> size = new GroupingTableColumn<>("size", "Size", true, s -> s);
        GroupingTableConfiguration<String> configuration = new GroupingTableConfiguration<>(Arrays.asList(name, size));
        List<GroupingTable<String>> table = new ArrayList<>();
        List<JFrame> frame = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            table.add(new GroupingTable<>(new GroupingTableModel<>(configuration, null)));
            frame.add(new JFrame());
            frame.get(0).add(new JScrollPane(table.get(0)));
            frame.get(0).pack();
        });
        CountDownLatch saved = new CountDownLatch(1);
        configuration.addPropertyChangeListener(GroupingTableConfiguration.ALL_COLUMN_SIZES_PROPERTY, e -> saved.countDown());

        SwingUtilities.invokeAndWait(() -> {
            table.get(0).setAddedToClient();
            table.get(0).getColumnModel().getColumn(0).setWidth(137);
        });

        try {
            assertTrue(saved.await(10, TimeUnit.SECONDS));
            assertEquals(137, configuration.getColumnSize(name).getSize());
        } finally {
            SwingUtilities.invokeAndWait(() -> frame.get(0).dispose());
        }
    }

    private static List<String> rows(GroupingTable<String> table) throws Exception {
        List<String> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                GroupingTableRow<?> row = (GroupingTableRow<?>) table.getGroupingModel().getRowAt(i);
                rows.add(row.getGroup() != null ? "[" + row.getGroup().getName() + "]" : String.valueOf(row.getItem()));
            }
        });
        return rows;
    }

    private static void waitFor(GroupingTable<String> table, Predicate<List<String>> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.test(rows(table)); i++) {
            Thread.sleep(100);
        }
    }
}
