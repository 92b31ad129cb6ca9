package com.mathworks.toolbox.coder.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The map keeps the two most recently used keys in its primary map and relegates the others. */
class LRUMapTest {

    private static LRUMap<String, Integer> newMap(Map<String, Integer> secondary) {
        return new LRUMap<String, Integer>(new LRUMap.LRUPredicate<String, Integer>() {
            @Override
            public boolean evictEldestEntry(Map.Entry<String, Integer> eldest, Map<String, Integer> map) {
                return map.size() > 2;
            }
        }, secondary);
    }

    @Test
    void aReadEntryStaysWhileAnUnreadOneIsRelegated() {
        Map<String, Integer> secondary = new HashMap<>();
        LRUMap<String, Integer> map = newMap(secondary);
        map.put("a", 1);
        map.put("b", 2);
        map.get("a");
        map.put("c", 3);

        assertEquals(1, secondary.size());
        assertTrue(secondary.containsKey("b"));
    }

    @Test
    void aRelegatedKeyPutAgainIsCountedOnceAndGoneAfterRemove() {
        LRUMap<String, Integer> map = newMap(new HashMap<String, Integer>());
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        map.put("a", 4);
        assertEquals(3, map.size());

        assertEquals(Integer.valueOf(4), map.remove("a"));
        assertNull(map.get("a"));
        assertFalse(map.containsKey("a"));
    }
}
