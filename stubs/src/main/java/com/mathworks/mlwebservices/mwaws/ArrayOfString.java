package com.mathworks.mlwebservices.mwaws;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the string list of the vendor's activation web-service client (no registry serves
 * it). Called members only.
 */
public class ArrayOfString {

    private final List<String> items = new ArrayList<String>();

    public void addItem(String item) {
        items.add(item);
    }

    public String[] getItem() {
        return items.toArray(new String[items.size()]);
    }
}
