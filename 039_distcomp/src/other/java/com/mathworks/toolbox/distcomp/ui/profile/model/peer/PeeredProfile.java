/*
 * Builds a peer-node mirror of one profile. The constructor adds a child node under the given
 * parent, copies the profile's top-level attributes onto it, and then adds one child node per
 * section. Each of those section nodes holds PeeredProperty wrappers for that section's
 * properties. Each property's owner is found by matching its name against the profile, scheduler
 * and project property lists, in that order. dispose destroys the node that the constructor
 * created.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model.peer;

import com.mathworks.peermodel.PeerNode;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo.SectionInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.PropertyInfoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PeeredProfile {
    // Collection of all properties in this profile
    private final List<PeeredProperty> fProperties;

    private final ProfileInfo fProfile;

    /**
     * Created in the constructor as a child of the caller's parent node, and destroyed by dispose.
     */
    private final PeerNode fNode;

    // Possible owners of a Profile property.
    enum PropertyOwnerEnum {
        /**
         * Returned when the property name appears in none of the three lists that getPropertyOwner
         * checks.
         */
        NONE,
        PROFILE,
        SCHEDULER_COMPONENT,
        PROJECT_COMPONENT
    }

    private static final String ID = "id";

    private static final String NAME = "name";

    private static final String TITLE = "title";

    private static final String INDEX = "index";

    private static final String COUNT = "count";

    private static final String COPYABLE = "copyable";

    private static final String EXPORTABLE = "exportable";

    private static final String IS_FACTORY = "isFactory";

    private static final String SCHEDULER = "scheduler";

    private static final String PROJECT = "project";

    public PeeredProfile(ProfileInfo profile, PeerNode parentNode) {
        fProfile = profile;
        // The node is keyed by the scheduler type, not by the profile name, so rename only changes
        // the name property and leaves the node key alone.
        fNode = parentNode.addChild(fProfile.getSchedulerType());
        fNode.setProperty(NAME, fProfile.getName());
        fNode.setProperty(ID, fProfile.getProfile().getId());
        fNode.setProperty(COPYABLE, fProfile.getProfile().getIsCopyable());
        fNode.setProperty(EXPORTABLE, fProfile.getProfile().getIsExportable());
        fNode.setProperty(IS_FACTORY, fProfile.isFactoryProfile());
        // Must be created before createPropertySections runs, since that method adds every wrapped
        // property to this list.
        fProperties = new ArrayList<PeeredProperty>();
        createPropertySections();
    }

    public void rename(String name) {
        fNode.setProperty(NAME, name);
    }

    /**
     * Build out the property sections of the profile.
     */
    private void createPropertySections() {
        Map<SectionInfo, List<Property>> sections = fProfile.getSectionMap();
        // On the profile node, COUNT is the number of sections; on each section node, COUNT is the
        // number of properties in that section.
        fNode.setProperty(COUNT, sections.size());
        fNode.setProperty(SCHEDULER, fProfile.getProfile().getSchedulerComponent());
        // The project attribute is only set when a project component exists, so on other profiles
        // it is missing rather than null.
        if (fProfile.getProfile().getProjectComponent() != null) {
            fNode.setProperty(PROJECT, fProfile.getProfile().getProjectComponent());
        }
        for (Map.Entry<SectionInfo, List<Property>> entry : sections.entrySet()) {
            SectionInfo si = entry.getKey();
            List<Property> propertyList = entry.getValue();
            PeerNode pn = fNode.addChild(si.getName());
            pn.setProperty(TITLE, si.getTitle());
            pn.setProperty(INDEX, si.getIndex());
            pn.setProperty(COUNT, propertyList.size());
            // Create the properties in this section.
            for (Property property : propertyList) {
                PeeredProperty peeredProperty =
                    new PeeredProperty(property, pn, getPropertyOwner(property));
                fProperties.add(peeredProperty);
            }
        }
    }

    /**
     * Matches by name alone with a linear scan, and returns false for an empty list.
     */
    private boolean isPropertyInList(final Property property, final List<PropertyInfo> itemList) {
        final String propertyName = property.getPropertyInfo().getName();
        for (PropertyInfo propertyInfoElement : itemList) {
            if (propertyInfoElement.getName().equals(propertyName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first matching list wins. For example, a name found in both the profile list and the
     * project list yields PROFILE, and a name found in none yields NONE.
     */
    private PropertyOwnerEnum getPropertyOwner(final Property property) {
        if (isPropertyInList(property, PropertyInfoProvider.getInstance()
            .getProfilePropertyInfoList())) {
            return PropertyOwnerEnum.PROFILE;
        }

        if (isPropertyInList(property, PropertyInfoProvider.getInstance()
            .getSchedulerPropertyInfoList(fProfile.getSchedulerType()))) {
            return PropertyOwnerEnum.SCHEDULER_COMPONENT;
        }

        if (isPropertyInList(property, PropertyInfoProvider.getInstance()
            .getProjectPropertyInfoList())) {
            return PropertyOwnerEnum.PROJECT_COMPONENT;
        }

        return PropertyOwnerEnum.NONE;
    }

    public List<PeeredProperty> getProperties() {
        // Callers get a read-only view and cannot add or remove wrappers.
        return Collections.unmodifiableList(fProperties);
    }

    public void dispose() {
        fNode.destroy();
    }
}
