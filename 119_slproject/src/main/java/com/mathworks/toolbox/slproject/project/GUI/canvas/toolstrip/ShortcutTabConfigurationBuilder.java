/*
 * Lays out entry points as tab sections, one fixed-layout section per add call, ordered by name,
 * with a separator after each run of three tools. It also keeps every entry point it has placed,
 * and init removes the "manage" section when it builds the reference toolstrip.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint.EntryPointExecutionView;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolstrip.factory.TSTabConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ShortcutTabConfigurationBuilder implements EntryPointExecutionView {
    private ProjectShortcutsToolStripFactory projectShortcutsToolStripFactory;
    private final boolean fReferenceToolStrip;
    private final TSTabConfiguration iTabConfig;
    /**
     * Grows across every add call without removing duplicates, and getAllKnownEntryPoints returns
     * this same collection itself.
     */
    private final Collection<EntryPoint> iEntryPoints = new ArrayList();

    public ShortcutTabConfigurationBuilder(TSTabConfiguration tabConfig, boolean referenceToolStrip) {
        this.fReferenceToolStrip = referenceToolStrip;
        this.iTabConfig = tabConfig;
    }

    public void init() {
        if (this.fReferenceToolStrip) {
            this.iTabConfig.removeSection("manage");
        }

    }

    /**
     * Null or empty collections are skipped, so no empty section is created.
     */
    public void add(String sectionName, Collection<EntryPoint> entryPoints) {
        if (entryPoints == null || entryPoints.isEmpty()) {
            return;
        }

        this.iTabConfig.addSection(sectionName, sectionName, TSTabConfiguration.SectionLayoutType.FIXED);
        this.addToSection(sectionName, entryPoints);
    }

    public Collection<EntryPoint> getAllKnownEntryPoints() {
        return this.iEntryPoints;
    }

    private ShortcutTabConfigurationBuilder addToSection(String sectionName, Collection<EntryPoint> entryPoints) {
        this.iEntryPoints.addAll(entryPoints);
        // Sorts a copy, so the caller's collection keeps its order.
        List sorted = new ArrayList(entryPoints);
        Collections.sort(sorted, new Comparator<EntryPoint>() {
            public int compare(EntryPoint first, EntryPoint second) {
                // String.compareTo is case-sensitive, so names starting with uppercase letters
                // sort before lowercase ones.
                return first.getName().compareTo(second.getName());
            }
        });
        int columnCount = 0;
        Iterator iterator = sorted.iterator();

        while(iterator.hasNext()) {
            EntryPoint entryPoint = (EntryPoint)iterator.next();
            // Insert a separator after every three tools.
            if (columnCount++ == 3) {
                this.iTabConfig.addSeparator(sectionName);
                columnCount = 1;
            }

            // Tools are identified by the entry point's bare UUID, with no prefix.
            this.iTabConfig.addTool(sectionName, new TSTabConfiguration.ToolParameters(entryPoint.getUUID()));
        }

        return this;
    }

    public TSTabConfiguration getConfig() {
        return this.iTabConfig;
    }
}
