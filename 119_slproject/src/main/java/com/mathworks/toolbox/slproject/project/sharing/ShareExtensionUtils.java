/*
 * Orders share extensions in place by ascending customization priority, breaking ties by name.
 */
package com.mathworks.toolbox.slproject.project.sharing;

import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareExtensionUtils {

    private ShareExtensionUtils() {}

    public static void sort(List<ShareExtension> extensions) {
        Collections.sort(extensions,
                         new Comparator<ShareExtension>() {
                             @Override
                             public int compare(ShareExtension e1, ShareExtension e2) {
                                 ShareExtension.Customization c1 = e1.getCustomization();
                                 ShareExtension.Customization c2 = e2.getCustomization();
                                 // Lower values sort first: with priorities 1.0 and 5.0, the 1.0
                                 // extension comes first. An extension built with no priority
                                 // keeps Double.MAX_VALUE and sorts after any smaller value.
                                 // getCustomization must not return null here.
                                 int result = Double.compare(c1.getPriority(), c2.getPriority());
                                 // If the priorities tie and either name is null, the pair is
                                 // left as equal.
                                 if (result == 0 && c1.getName() != null && c2.getName() != null) {
                                     result = c1.getName().compareTo(c2.getName());
                                 }
                                 // Collections.sort is stable, so pairs compared as equal keep
                                 // their input order.
                                 return result;
                             }
                         });
    }

}
