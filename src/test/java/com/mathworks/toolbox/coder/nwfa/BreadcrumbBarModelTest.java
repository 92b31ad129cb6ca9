package com.mathworks.toolbox.coder.nwfa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The breadcrumb model's job: report the position of its selection in its own list. */
class BreadcrumbBarModelTest {

    @Test
    void selectedIndexIsThePositionInThisModelWhenCrumbsAreShared() {
        final Breadcrumb a = new Breadcrumb("A", "A", null);
        final Breadcrumb b = new Breadcrumb("B", "B", null);
        final Breadcrumb c = new Breadcrumb("C", "C", null);
        final BreadcrumbBarModel first = new BreadcrumbBarModel(Arrays.asList(a, b, c));
        new BreadcrumbBarModel(Arrays.asList(c, b, a));

        first.setSelectedBreadcrumb(a);

        assertEquals(0, first.getSelectedIndex());
    }
}
