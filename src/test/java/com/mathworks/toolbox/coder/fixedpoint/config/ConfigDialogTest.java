package com.mathworks.toolbox.coder.fixedpoint.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;

import org.junit.jupiter.api.Test;

/** The settings table's editor for a text setting takes the text that the user types. */
class ConfigDialogTest {

    @Test
    void textSettingTakesTypedText() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("TestBenchName", "old_tb");
        FixPtConfig config = (FixPtConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FixPtConfig.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("set")) {
                        values.put(method.getName().substring(3), args[0]);
                        return null;
                    }
                    return values.get(method.getName().substring(3));
                });
        String stored = onEdt(() -> {
            Class<?> type = Class.forName(ConfigDialog.class.getName() + "$StringConfigSetting");
            Constructor<?> make = type.getDeclaredConstructor(PropertyChangeTrackingSupport.PropertyContext.class, String.class);
            make.setAccessible(true);
            Object setting = make.newInstance(
                    PropertyChangeTrackingSupport.readProperties(FixPtConfig.class, null).get("TestBenchName"), "Test bench");
            Method init = type.getSuperclass().getDeclaredMethod("init", FixPtConfig.class);
            init.setAccessible(true);
            init.invoke(setting, config);
            Method create = type.getDeclaredMethod("createEditor", PropertyTable.class, int.class, int.class);
            create.setAccessible(true);
            List<PropertyTableColumn<Object>> columns = new ArrayList<PropertyTableColumn<Object>>();
            for (String name : new String[] {"Setting", "Value"}) {
                columns.add(new AbstractPropertyTableColumn<Object>(name) {
                    public String getText(Object row) {
                        return String.valueOf(row);
                    }
                });
            }
            PropertyTable<Object> table = new PropertyTable<Object>(
                    new PropertyTableModel<Object>(columns, new ArrayList<PropertyTableNode<Object>>()));
            PropertyTableCellEditor<?> editor = (PropertyTableCellEditor<?>) create.invoke(setting, table, 2, 1);
            editor.loadData(setting, "old_tb");
            ((JTextField) editor.getComponent()).setText("new_tb");
            editor.commitData();
            return (String) values.get("TestBenchName");
        });
        assertEquals("new_tb", stored);
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
