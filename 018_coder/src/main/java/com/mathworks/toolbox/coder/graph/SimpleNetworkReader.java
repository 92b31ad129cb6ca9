/*
 * Parses a line-based text file into a Network. A line that does not start with ">" or "<" begins
 * a new component. The ">" and "<" lines after it add input and output signals to that component,
 * so a component line must come before any such line. Each signal id is built from the names at
 * both of its ends.
 */
package com.mathworks.toolbox.coder.graph;

import com.mathworks.project.impl.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A simple reader to read a text file and create a network that can then be
 * laid out as widgets.
 */
public class SimpleNetworkReader {

  public static  Network read(File file) throws IOException {
    BufferedReader reader = new BufferedReader(new FileReader(file));
    try {
    String line;

    Network network = new Network("network", "network");

    CircuitComponent component = null;
    while ((line = reader.readLine()) != null) {
      line = line.trim();
      if (line.isEmpty()) {
        continue;
      }
      
      if (line.startsWith(">")) {
        String string = line.substring(1).trim();
        // For "> a" under component "b" the id is "[a] -> [b]", the same id that "< b" under "a"
        // builds, so both ends name one signal and SignalMap can pair its source with its
        // destination.
        String id = "[" + string + "] -> [" + component.getId() + "]"; 
        network.add(new Signal(id, id));
        component.addInput(id);
        if( string.contains("_in")) {
          network.addInput(id);
        }
        continue;
      }
      
      if (line.startsWith("<")) {
        String string = line.substring(1).trim();
        String id = "[" + component.getId() + "] -> [" + string + "]"; 
        network.add(new Signal(id, id));
        if (string.contains("_out")) {
          network.addOutput(id);
        }
        component.addOutput(id);
        continue;
      }

      String string = line;
      
      // The kind comes from the name with its digits removed, upper-cased. A result starting with
      // "_" becomes a PORT; any other result must match a ComponentKind constant exactly, or
      // valueOf throws. The id and name keep the raw line.
      string = StringUtils.camelCaseToLowerCase(stripOrdinal(string));
      string = string.toUpperCase();

      if (string.startsWith("_")) {
        component = new CircuitComponent(line, line, ComponentKind.PORT);
      } else {
        component = new CircuitComponent(line, line, ComponentKind.valueOf(string));
      }
      network.add(component);
    }
    return network;
    } finally {
      reader.close();
    }
  }

  /**
   * Removes the digits from the string name such that the remaining portion of 
   * the string can be mapped to the ComponentKind type. 
   */
  private static String stripOrdinal(String input) {
    
    StringBuilder builder = new StringBuilder();
    
    // Digits are removed wherever they appear, so "adder12" becomes "adder".
    for (int i = 0 ; i< input.length();i++) {
      if (!Character.isDigit(input.charAt(i)))
        builder.append(input.charAt(i));
    }
    
    return builder.toString();
  }
}
