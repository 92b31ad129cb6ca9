/*
 * Places a toolstrip tab's sections side by side and shrinks them until they fit the panel width.
 * Each Section turns a section's layout policy into a list of layout steps, fetched lazily, with a
 * cached preferred width for each step. layoutContainer rebuilds the Section list when its size
 * differs from the model, resets every section to its first step, then shrinks one section at a
 * time in priority order until the total width fits or nothing can shrink. The static layout
 * method then builds or reuses the content component for each chosen step and positions the
 * wrappers from left to right.
 */
package com.mathworks.toolstrip.plaf;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.impl.ToolstripSectionComponentWithHeader;
import com.mathworks.toolstrip.impl.ToolstripSectionComponentWrapper;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;
import com.mathworks.toolstrip.sections.IconifiedSectionLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * ToolstripTabContentPanel layout.
 *
 */
public class ToolstripTabLayout implements LayoutManager2 {
    public ToolstripTabLayout(ToolstripTabContentPanel tabContentPanel) {
        fTabContent = tabContentPanel;
    }

    /**
     * Taken from a throwaway header component around an empty button; it supplies the extra header
     * height and turns a raw content width into a full section width.
     */
    public static final SectionWithHeaderUI SECTION_HEADER_UI = new ToolstripSectionComponentWithHeader(new JButton(""), null).getUI();
    
    private final ToolstripTabContentPanel fTabContent;

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.0f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.0f;
    }

    @Override
    public void invalidateLayout(Container target) {
        // Clears only the cached widths; the fetched steps and current step stay, so the next pass
        // calls getPreferredWidth again.
        for (Section section : fSections) {
            section.resetWidths();
        }
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // An empty list differs in size from any non-empty model, so the next layoutContainer
        // rebuilds every Section.
        fSections.clear();
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        fSections.clear();
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        fSections.clear();
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        // Widths here are fixed, and heights follow whatever height the container already has.
        return new Dimension(3000, target.getHeight());
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return new Dimension(300, parent.getHeight());
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(1, parent.getHeight());
    }

    public static class Section {
        ToolstripSection fSection;

        ToolstripTab fTab;

        int fSectionIndex;

        int fPriority;

        Iterator<ToolstripSectionLayout> fStepsIterator;

        /**
         * Parallel to fSteps: one entry per fetched step, with -1 meaning the width is not
         * computed yet.
         */
        List<Integer> fWidths = Lists.newArrayList();

        List<ToolstripSectionLayout> fSteps = Lists.newArrayList();

        int fCurrentStep;

        /**
         * Step chosen in the previous pass, saved by reset so layout can reuse fContent when the
         * step is unchanged.
         */
        int fPrevStep;

        JComponent fContent;

        // Cached width of text required to display full section header in pixels
        int textWidth;

        public Section (ToolstripTab tab, ToolstripSection section) {
            fTab = tab;
            fSection = section;
            fSectionIndex = tab.getModel().indexOf(section);
            fPriority = section.getAttribute(ToolstripSection.PRIORITY);
            fStepsIterator = section.getLayoutPolicy().iterator();
            // An empty policy throws IllegalArgumentException here, so index 0 of fSteps is always
            // valid after construction.
            Preconditions.checkArgument(fStepsIterator.hasNext(), "Section layout policy should have at least one layout (section \"%s\"", section.getName());
            advance();
        }

        void reset() {
            fPrevStep = fCurrentStep;
            fCurrentStep = 0;
        }

        boolean canShrink() {
            // True when a later step is already cached or the policy iterator can still supply
            // one.
            return fCurrentStep + 1 < fSteps.size() || fStepsIterator.hasNext();
        }
        
        /**
         * Reports whether the section can shrink without iconifying - that is, whether there are
         * 2+ non-iconified layouts left. 
         */
        boolean canShrinkWithoutIconifying() {
            // Pulls steps from the policy until at least two follow the current one or the
            // iterator runs out; e.g. with 1 step cached and current 0, i starts at 0 and up to
            // two steps are fetched.
            for (int i = fSteps.size() - fCurrentStep - 1; i < 2 && fStepsIterator.hasNext(); i++) {
                advance();
            }
            int nNonIconifiedStepsLeft = fSteps.size() - fCurrentStep - 1;
            return nNonIconifiedStepsLeft > 1;
            
        }

        boolean shrink() {
            // Prefers a step already cached; a new step is pulled only when the cache is
            // exhausted, and false leaves the current step unchanged.
            if (fCurrentStep + 1 < fSteps.size()) {
                fCurrentStep++;
                return true;
            } else if (fStepsIterator.hasNext()) {
                advance();
                fCurrentStep++;
                return true;
            } else {
                return false;
            }
        }

        private void advance() {
            fSteps.add(fStepsIterator.next());
            // Keeps fWidths the same length as fSteps.
            fWidths.add(-1);
        }

        ToolstripSectionLayout currentStep() {
            return fSteps.get(fCurrentStep);
        }

        int getCurrentWidth(int availableHeight) {
            return getWidth(fCurrentStep, availableHeight);
        }

        private int getWidth(int step, int availableHeight) {
            // The cache is keyed by step only, so widths stay fixed across height changes until
            // resetWidths runs.
            if (fWidths.get(step) == -1) {
                fWidths.set(step, fSteps.get(step).getPreferredWidth(fTab, fSectionIndex, availableHeight));
            }
            return fWidths.get(step);
        }

        public int sectionHeaderWidth() {
            // Trimmed and upper-cased in the default locale before measuring with the section
            // title font.
            String title = fSection.getAttribute(Client.TITLE).trim().toUpperCase(Locale.getDefault());
            Font font = ToolstripTheme.getInstance().getSectionTitleFont();

            // FontMetrics has a protected constructor, hence the empty anonymous subclass;
            // measuring passes no Graphics.
            FontMetrics fontMetrics = new FontMetrics(font) {
            };
            // Truncate to whole pixels.
            textWidth = (int) fontMetrics.getStringBounds(title, null).getWidth();
            return textWidth;
        }
        
        int getTotalWidth(int availableHeight) {
            int rawWidth = getCurrentWidth(availableHeight);
            int textWidth = sectionHeaderWidth();
            // An iconified step has no header, so its raw width is used as is.
            if (currentStep() instanceof IconifiedSectionLayout) {
                return rawWidth;
            } else {
                // The wider of title and content is padded by the header UI; e.g. raw 120 and
                // title 150 give getTotalSectionWidth(150).
                if (textWidth > rawWidth) {
                    return SECTION_HEADER_UI.getTotalSectionWidth(textWidth);
                }
                else {
                    return SECTION_HEADER_UI.getTotalSectionWidth(rawWidth);
                }
            }

        }

        public void resetWidths() {

            for (int i = 0; i < fWidths.size(); i++) {
                fWidths.set(i, -1);
            }

        }

    }

    private final List<Section> fSections = new ArrayList<Section>();

    @Override
    public void layoutContainer(Container container) {

        // Throws ClassCastException unless the container is a ToolstripTabContentPanel.
        ToolstripTabContentPanel tabContent = (ToolstripTabContentPanel) container;
        ClientCollection model = tabContent.getTab().getModel();
        Insets insets = tabContent.getInsets();
        int collapseButtonWidth = 0;
        JButton collapseButton = tabContent.getCollapseButton();
        if (collapseButton != null) {
            Dimension colSize = collapseButton.getPreferredSize();
            // The button's width plus its right margin is reserved so sections never run
            // underneath it.
            collapseButtonWidth = colSize.width + ToolstripSize.COLLAPSE_BUTTON_RIGHT_MARGIN.get();
            collapseButton.setBounds(tabContent.getWidth() - insets.left - collapseButtonWidth, tabContent.getHeight() - insets.bottom - colSize.height - ToolstripSize.COLLAPSE_BUTTON_BOTTOM_MARGIN.get(), colSize.width, colSize.height);
        }
        int availableWidth = tabContent.getWidth() - insets.left - insets.right - collapseButtonWidth;

        // Matches the height layout later gives non-iconified steps, so the widths cached here are
        // reused there.
        int availableHeight = tabContent.getHeight() - insets.top - insets.bottom - SECTION_HEADER_UI.getSectionExtraHeight();

        // Rebuild the sections when they are out of sync with the model.
        if (fSections.size() != model.size()) {
            // Only the count is compared, so a model with the same number of different sections
            // keeps the old Sections unless a component add or remove cleared them.
            fSections.clear();
            for (Iterator<?> iterator = model.iterator(); iterator.hasNext();) {
                ToolstripSection sectionData = (ToolstripSection) iterator.next();
                fSections.add(new Section(tabContent.getTab(), sectionData));
            }
        }

        // Reset section layouts to their initial state
        for (Section section : fSections) {
            section.reset();
        }

        // Create a list similar to the sections list that will be sorted by priority. If priorities are
        // all unique, there will be a unique sort, however if not the sort order is ambiguous, but
        // stable
        List<Section> prioritySortedSections = new ArrayList<Section>(fSections);
        // Initially, reverse the order so that if there are multiple sections with the same priority,
        // then the rightmost one is shrunk first.
        Collections.reverse(prioritySortedSections);
        // Ascending priority value; Collections.sort is stable, so ties keep the reversed order.
        Collections.sort(prioritySortedSections, new Comparator<Section>() {
            @Override
            public int compare(Section s1, Section s2) {
                return s1.fPriority - s2.fPriority;
            }
        });
        // Each pass sums all section widths and shrinks exactly one section by one step; it ends
        // when the sum fits or no section can shrink. E.g. available 500 with widths 300 and 300:
        // the first shrinkable section moves to its next step, and if that is 150 the sum 450
        // fits.
        while (true) {
            int totalWidth = 0;
            for (Section section : fSections) {
                totalWidth += section.getTotalWidth(availableHeight);
            }

            if (totalWidth > availableWidth) {
                boolean nextStep = false;
                // Shrink the first section, in priority order, that can still shrink.
                for (Section section : prioritySortedSections) {
                    if (section.canShrink()) {
                        // canShrink being true guarantees shrink returns true, so the loop always
                        // makes progress.
                        nextStep = section.shrink();
                        break;
                    }
                }
                // If nextStep was set in the loop (i.e. there was a section that we could shrink)
                // then continue, otherwise exit the loop
                if (nextStep) {
                    continue;
                }
            }
            break;
        }
        // Sections are placed in model order, not the priority order used for shrinking.
        layout(tabContent, fSections);
    }

    private static void layout(ToolstripTabContentPanel tabContent, List<Section> sections) {

        Insets insets = tabContent.getInsets();

        int startX = insets.right;
        int startY = insets.top;
        int height = tabContent.getHeight() - insets.top - insets.bottom;
        // Non-iconified steps are laid out in this reduced height; iconified ones get the full
        // height.
        int heightWithoutHeader = height - SECTION_HEADER_UI.getSectionExtraHeight();

        for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
            Section section = sections.get(sectionIndex);
            // Assumes the panel's section components are indexed in the same order as the model.
            ToolstripSectionComponentWrapper wrapper = tabContent.getSectionComponent(sectionIndex);
            JComponent content = section.fContent; 

            // A new component is built only when the step changed since the last reset or nothing
            // is cached yet; otherwise the existing content is kept.
            if (section.fCurrentStep != section.fPrevStep || content == null) {
                if (section.currentStep() instanceof IconifiedSectionLayout) {
                    content = section.currentStep().layout(tabContent.getTab(), sectionIndex, height);

                } else {
                    JComponent rawContent = section.currentStep().layout(tabContent.getTab(), sectionIndex, heightWithoutHeader);
                    // Non-iconified content is wrapped with a header, which is why getTotalWidth
                    // adds the header UI's extra width.
                    content = new ToolstripSectionComponentWithHeader(rawContent, section.fSection);
                }
                section.fContent = content;
            }
            wrapper.setContent(content);

            // Layout the section width.
            int sectionWidth = section.getTotalWidth(heightWithoutHeader);
            wrapper.setBounds(startX, startY, sectionWidth, height);
            // Sections are packed edge to edge with no gap between them.
            startX += sectionWidth;
        }
    }
}
