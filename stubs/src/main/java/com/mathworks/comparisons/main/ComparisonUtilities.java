/*
 * Stand-in for the host comparison tool (com.mathworks.comparisons.main.ComparisonUtilities), which
 * is a program of its own: a plain window that shows the text of the two files side by side.
 */
package com.mathworks.comparisons.main;

import com.mathworks.comparisons.selection.ComparisonSelection;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class ComparisonUtilities {
    private ComparisonUtilities() {
    }

    public static void startComparison(final ComparisonSelection selection) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            File left = file(selection.getLeft());
            File right = file(selection.getRight());
            JPanel sides = new JPanel(new GridLayout(1, 2));
            sides.add(new JScrollPane(text(left)));
            sides.add(new JScrollPane(text(right)));
            JFrame frame = new JFrame(left.getName() + " - " + right.getName());
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setContentPane(sides);
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
    }

    /** Each file as a compared item named by the file's name. */
    public static List<ComparisonSource> convertFilesToComparisonSources(List<File> files) throws FileNotFoundException {
        List<ComparisonSource> sources = new ArrayList<>();
        for (File file : files) {
            sources.add(new LocalFileSource(file, file.getName()));
        }
        return sources;
    }

    /** Starts the comparison of the selection without going through the engine's thread. */
    public static void startComparisonNoMatlabDispatcher(ComparisonSelection selection) {
        startComparison(selection);
    }

    private static File file(ComparisonSource source) {
        return (File) source.getPropertyValue(CSPropertyReadableLocation.getInstance());
    }

    private static JTextArea text(File file) {
        String content;
        try {
            content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            content = e.getMessage();
        }
        JTextArea area = new JTextArea(content);
        area.setEditable(false);
        return area;
    }
}
