package com.mathworks.mlwidgets.inspector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.services.ObjectRegistry;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import org.junit.jupiter.api.Test;

/**
 * The inspector's property list of several objects: the properties of their common class, with
 * the first object's values; an edit goes to every object; a read-only property stays read-only.
 * A choice made in an enumerated custom cell sets the editor to the chosen tag.
 */
class PropertyTargetTest {

    private static Map<String, NamedEditor> properties(Object... objects) {
        PropertyTarget target = new PropertyTarget(objects, null, ObjectRegistry.getRegistry(), true);
        Map<String, NamedEditor> byName = new HashMap<>();
        while (target.hasMoreProperties()) {
            NamedEditor e = target.nextProperty();
            byName.put(e.getName(), e);
        }
        return byName;
    }

    @Test
    void anEditOfSeveralObjectsOfOneClassChangesEachOfThem() {
        JButton first = new JButton("one");
        JButton second = new JButton("two");
        NamedEditor text = properties(first, second).get("text");
        assertEquals("one", text.getEditor().getAsText());
        text.getEditor().setAsText("both");
        assertEquals("both", first.getText());
        assertEquals("both", second.getText());
    }

    @Test
    void anEditThatOneObjectRefusesStillChangesTheOthers() {
        JButton refusing = new JButton("one") {
            @Override
            public void setText(String text) {
                if ("both".equals(text)) {
                    throw new IllegalArgumentException(text);
                }
                super.setText(text);
            }
        };
        JButton second = new JButton("two");
        NamedEditor text = properties(refusing, second).get("text");
        text.getEditor().setAsText("both");
        assertEquals("one", refusing.getText());
        assertEquals("both", second.getText());
    }

    @Test
    void objectsOfDifferentClassesShowOnlyTheirCommonProperties() {
        Map<String, NamedEditor> common = properties(new JButton("b"), new JLabel("l"));
        assertTrue(common.containsKey("enabled"));
        assertFalse(common.containsKey("text"));
        assertFalse(common.get("componentCount").isEditable());
        assertTrue(common.get("enabled").isEditable());
    }

    @Test
    void aChoiceOfAnEnumeratedCustomCellSetsThatTag() {
        JButton button = new JButton("one");
        NamedEditor enabled = properties(button).get("enabled");
        String[] tags = enabled.getEditor().getTags();
        int other = tags[0].equals(enabled.getEditor().getAsText()) ? 1 : 0;
        new PropertyCellCustomEnum(new JPanel(), null, 0, 0, enabled).doCommand(other);
        assertEquals(tags[other], enabled.getEditor().getAsText());
        assertFalse(button.isEnabled());
    }
}
