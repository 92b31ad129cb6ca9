package com.mathworks.toolbox.coder.graph;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * GraphvizAPI provides an API to layout a {@link Network} using Graphviz
 * through it's command line interface.
 */
public class GraphvizAPI {
  
  /** Pixels per inch */
  private static final double PPI =
      PlatformInfo.getVirtualScreenDPI();

  /** Command to invoke Graphviz dot layout algorithm */
  private static final String DOT_COMMAND =
      Matlab.isMatlabAvailable() ? getMatlabDotCommand() : "dot";
  
  // Disallow construction of GraphvizAPI
  private GraphvizAPI() { }
  
  /**
   * Obtain command for Graphviz dot layout algorithm shipped with MATLAB.
   */
  private static String getMatlabDotCommand() { 
    // Builds <matlab root>/bin/<architecture>/mwdot<suffix>, for example bin/glnxa64/mwdot on
    // 64-bit Linux or bin\win64\mwdot.exe on 64-bit Windows.
    return new File(new File(Matlab.matlabRoot()), "bin" + File.separator +
        getArchitecture() + File.separator + "mwdot" +
        getExecutableSuffix()).getAbsolutePath();
  }
  
  /**
   * Get platform specific executable suffix
   */
  private static String getExecutableSuffix() {
    return PlatformInfo.isWindows() ? ".exe" : "";
  }
  
  /**
   * Get platform architecture
   */
  private static String getArchitecture() {
    // Order matters: the 64-bit Linux check must come before the generic Linux check, or a 64-bit
    // host would get glnx86. Any platform not matched falls back to win32.
    if (PlatformInfo.isWindows64()) {
      return "win64";
    } else if (PlatformInfo.isLinux64()) {
      return "glnxa64";
    } else if (PlatformInfo.isLinux()) {
      return "glnx86";
    } else if (PlatformInfo.isMacintosh() && PlatformInfo.is64Bit()) {
      return "maci64";
    }
    return "win32";
  }
  
  /**
   * Generates the layout of a network by invoking the Graphviz dot command.
   * 
   *  @param  network  the circuit network to layout
   *  @param  sizes    sizes of the network component widgets
   * 
   *  @return bounds of each component in the network in pixels
   */
  public static Map<CircuitComponent, Rectangle> layout(Network network,
      Map<CircuitComponent, Dimension> sizes) {
    try {
      File in = File.createTempFile("graph", ".dot");
      try {
        generateDotFile(network, sizes, in);
        return translateDotFile(network, in);
      } finally {
        in.delete();
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Translates the layout results of GraphViz to a Map<CircuitComponent,
   * Rectangle> of bounds of each CircuitComponent
   */
  private static Map< CircuitComponent, Rectangle> translateDotFile(
      Network network, File in) throws IOException
  {
    
    File out = File.createTempFile("graph", ".txt");
    try {
      Map< CircuitComponent, Rectangle> bounds =
        new HashMap< CircuitComponent, Rectangle>();
      
      // -Tplain makes dot write the plain text format read below: a "graph scale width height" line,
      // then "node name x y width height ..." lines, in inches with the origin at the bottom left.
      Process p = new ProcessBuilder(DOT_COMMAND, "-Tplain", in.getAbsolutePath(),
        "-o", out.getAbsolutePath()).start();
      
      int exitCode;
      try { 
        // The output file is only complete once dot has exited.
        exitCode = p.waitFor();
      } catch(InterruptedException e) {
        throw new IllegalStateException(e);
      }
      if (exitCode != 0) {
        throw new IllegalStateException("dot exited with code " + exitCode);
      }
      
      BufferedReader reader = new BufferedReader(new FileReader(out));
      String line;
      double maxY = 0;
      double scale = 1;
      while ((line = reader.readLine()) != null) {
        if (line.isEmpty()) {
          continue;
        }
        StringTokenizer stok = new StringTokenizer(line, " \t");
        String tok = stok.nextToken();
        if (tok.equals("node")) {
            String id = stok.nextToken();
            
            double x = Double.parseDouble(stok.nextToken()) * PPI/scale;
            // dot's y axis points up and Swing's points down, so y is measured from the graph
            // height. With height 3.0, node y 2.5 and 96 PPI: (3.0 - 2.5) * 96 = 48 pixels from the
            // top.
            double y = (maxY - Double.parseDouble(stok.nextToken())) * PPI/scale;
            double w = Double.parseDouble(stok.nextToken()) * PPI/scale;
            double h = Double.parseDouble(stok.nextToken()) * PPI/scale;
            
            // dot gives node centres, so half the size is subtracted to get the top-left corner. A
            // centre x of 96 with width 48 gives left edge 72.
            bounds.put(network.getComponent(id), 
                new Rectangle((int) (x - w/2), (int) (y - h/2), (int) w, (int) h));
        } else if (tok.equals("graph")) {
            // The graph line comes before the node lines, so scale and maxY are set before any node
            // is converted.
            scale = Double.parseDouble(stok.nextToken());
            // Skips the graph width, which is not needed.
            Double.parseDouble(stok.nextToken());
            maxY = Double.parseDouble(stok.nextToken());
        }
      }
      reader.close();
      return bounds;
    } finally {
      out.delete();
    }
  }

  /**
   * Generates the dot file to be laid out by Graphviz of the given network.
   */
  private static void generateDotFile(Network network, 
      Map<CircuitComponent, Dimension> sizes, File in) throws IOException  {
    SignalMap signalMap = new SignalMap(network);
    DecimalFormat df = new DecimalFormat("###0.00");
    PrintWriter writer = new PrintWriter(new FileWriter(in));
    writer.println("digraph G {");
    // Left-to-right ranking matches the line routing in NetworkPanel, which runs from a source's
    // right edge to a destination's left edge.
    writer.println("\trankdir = LR;");
    writer.println("\tordering = in;");
    writer.println();
    for (CircuitComponent component : network.getComponents()) {
      Dimension size = sizes.get(component);
      // Every component needs an entry in sizes. Pixels are converted to inches for dot, e.g. 96
      // px at 96 PPI gives "1.00". The label is empty so text does not change the node size.
      writer.println("\t" + component.getId() + " [label=\"\", width=" +
        df.format(size.getWidth()/PPI) + ", height = " +
        df.format(size.getHeight()/PPI) + "];");
    }
    writer.println();
    for (CircuitComponent component : network.getComponents()) {
      for (String out : component.getOutputs()) {
        Signal signal = network.getSignal(out);
        if (signal == null) {
          // Every output id must name a signal added to the network; the exception carries the
          // unknown id.
          throw new IllegalStateException(out);
        }
        CircuitComponent comp2 = signalMap.getDestination(signal);
        // Outputs that no component consumes get no edge.
        if (comp2 != null) {
          writer.println("\t" + component.getId() + " -> " + comp2.getId() + ";");
        }
      }
    }
    writer.println("}");
    writer.close();
  }
}
