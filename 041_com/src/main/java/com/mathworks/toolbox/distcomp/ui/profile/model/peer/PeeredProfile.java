/*
 * Mirrors one profile as a child node of the peer-model root and keeps that node in step with the
 * profile model. Setup has two phases. The private constructor writes the fixed attributes.
 * initialize then writes the scheduler and project components, listens for changes to those two
 * model properties and, unless the profile is corrupt, builds one section node per section holding
 * a PeeredProperty per property. A scheduler-component change tears down every section and
 * rebuilds them only if the profile is not corrupt. fProperties holds the live wrappers so each
 * can stop listening before its node goes.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model.peer;

import com.mathworks.peermodel.PeerNode;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo.SectionInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.PropertyInfoProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class PeeredProfile {

    /**
     * Queried again inside both listeners, so isCorrupt and the section map reflect the profile's
     * current state at each change.
     */
    private final ProfileInfo fProfile;
    /**
     * Only section nodes are ever added as children of this node, which is why
     * destroyPropertySections can destroy every child.
     */
    private final PeerNode fNode;
    private final List<PeeredProperty> fProperties;

    /**
     * ID through CORRUPT are attributes of the profile node; TITLE and INDEX are attributes of the
     * section nodes.
     */
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String TITLE = "title";
    private static final String INDEX = "index";
    private static final String COPYABLE = "copyable";
    private static final String EXPORTABLE = "exportable";
    private static final String IS_FACTORY = "isFactory";
    private static final String SCHEDULER = "scheduler";
    private static final String PROJECT = "project";
    private static final String CORRUPT = "corrupt";

    /**
     * The sole way to build one: listeners and sections are set up only after the constructor has
     * written every fixed attribute.
     */
    static PeeredProfile createAndInitialize(final ProfileInfo info, final PeerNode root) {
        final PeeredProfile profile = new PeeredProfile(info, root);
        profile.initialize();
        return profile;
    }

    private PeeredProfile(final ProfileInfo profile, final PeerNode root) {
        fProfile = profile;
        // The child is named by scheduler type; the profile's name lives in the NAME attribute,
        // which is what rename changes.
        fNode = root.addChild(profile.getSchedulerType());
        fNode.setProperty(NAME, profile.getName());
        fNode.setProperty(ID, profile.getProfile().getId());
        fNode.setProperty(COPYABLE, profile.getProfile().getIsCopyable());
        fNode.setProperty(EXPORTABLE, profile.getProfile().getIsExportable());
        fNode.setProperty(IS_FACTORY, profile.isFactoryProfile());
        fNode.setProperty(CORRUPT, profile.isCorrupt());
        // Starts empty and is filled only by createPropertySections.
        fProperties = new ArrayList<PeeredProperty>();
    }

    private void initialize() {
        fNode.setProperty(SCHEDULER, fProfile.getProfile().getSchedulerComponent());
        // Without a project component the PROJECT attribute is left absent, the same state the
        // project listener produces with unsetProperty.
        if (fProfile.getProfile().getProjectComponent() != null) {
            fNode.setProperty(PROJECT, fProfile.getProfile().getProjectComponent());
        }
        // Property change listeners
        final Property schedProp = fProfile.getProfile().findProperty("SchedulerComponent");
        // With assertions disabled, a missing property surfaces as a NullPointerException on the
        // next line instead.
        assert (schedProp != null) : "Scheduler Component for " + fProfile.getName() + " is null.";
        schedProp.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                assert evt.getNewValue() != null : "Scheduler Component cannot be null";
                fNode.setProperty(SCHEDULER, evt.getNewValue());
                // Corruption is recomputed after the new component is set, because it can change
                // with the component.
                final boolean isCorrupt = fProfile.isCorrupt();
                fNode.setProperty(CORRUPT, isCorrupt);
                // Old sections are always removed first, so a profile that turns corrupt ends with
                // no sections, and one that stays valid gets a fresh set.
                destroyPropertySections();
                if (!isCorrupt) {
                    createPropertySections();
                }
            }
        });
        final Property projProp = fProfile.getProfile().findProperty("ProjectComponent");
        assert (projProp != null) : "Project Component for " + fProfile.getName() + " is null.";
        projProp.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A null project clears the attribute instead of storing null; sections are not
                // rebuilt for a project change, only the corrupt flag is refreshed.
                if (evt.getNewValue() != null) {
                    fNode.setProperty(PROJECT, evt.getNewValue());
                } else {
                    fNode.unsetProperty(PROJECT);
                }
                fNode.setProperty(CORRUPT, fProfile.isCorrupt());
            }
        });

        if (!fProfile.isCorrupt()) {
            createPropertySections();
        }
    }

    /**
     * Only the NAME attribute changes; the node keeps its scheduler-type name and its sections.
     */
    public void rename(final String name) {
        fNode.setProperty(NAME, name);
    }

    public void setExportable(final boolean isExportable) {
        fNode.setProperty(EXPORTABLE, isExportable);
    }

    /**
     * Each section node gets its title and its index as attributes, since the node order follows
     * the map's entry-set iteration.
     */
    private void createPropertySections() {
        final Set<Entry<SectionInfo, List<Property>>> entrys = fProfile.getSectionMap().entrySet();
        for (final Entry<SectionInfo, List<Property>> entry : entrys) {
            final SectionInfo section = entry.getKey();
            final List<Property> properties = entry.getValue();
            final PeerNode sectionNode = fNode.addChild(section.getName());
            sectionNode.setProperty(TITLE, section.getTitle());
            sectionNode.setProperty(INDEX, section.getIndex());
            for (final Property property : properties) {
                // Each wrapper adds its own child node under sectionNode and starts listening to
                // its model property.
                final PeeredProperty peerProp = new PeeredProperty(property, sectionNode,
                        getPropertyOwner(property));
                fProperties.add(peerProp);
            }
        }
    }

    private void destroyPropertySections() {
        // Each property stops listening to its model before its section goes.
        for (final PeeredProperty peerProp : fProperties) {
            peerProp.dispose();
        }
        fProperties.clear();
        // Destroying each section node removes the section and whatever property nodes remain
        // under it.
        final List<PeerNode> sectionNodes = fNode.getChildren();
        for (final PeerNode sectionNode : sectionNodes) {
            sectionNode.destroy();
        }
    }

    /**
     * Compares by property name with a linear scan; an empty list yields false.
     */
    private boolean isPropertyInList(final Property prop, final List<PropertyInfo> propertyInfoList) {
        final String propName = prop.getPropertyInfo().getName();
        for (final PropertyInfo propertyInfo : propertyInfoList) {
            if (propertyInfo.getName().equals(propName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first matching list wins, checked in the order profile, scheduler (for this profile's
     * scheduler type), then project. A name present in both the profile and scheduler lists is
     * reported as PROFILE, and a name in none of them as NONE.
     */
    private PropertyOwnerEnum getPropertyOwner(final Property prop) {
        if (isPropertyInList(prop, PropertyInfoProvider.getInstance().getProfilePropertyInfoList())) {
            return PropertyOwnerEnum.PROFILE;
        }
        if (isPropertyInList(prop,
                PropertyInfoProvider.getInstance().getSchedulerPropertyInfoList(fProfile.getSchedulerType()))) {
            return PropertyOwnerEnum.SCHEDULER_COMPONENT;
        }
        if (isPropertyInList(prop, PropertyInfoProvider.getInstance().getProjectPropertyInfoList())) {
            return PropertyOwnerEnum.PROJECT_COMPONENT;
        }
        return PropertyOwnerEnum.NONE;
    }

    /**
     * A read-only view over the live list, so callers see later rebuilds without asking again.
     */
    public List<PeeredProperty> getProperties() {
        return Collections.unmodifiableList(fProperties);
    }

    /**
     * Called by ProfilePeerModelManager when the profile is removed.
     */
    public void dispose() {
        fNode.destroy();
    }

    /**
     * Stored unchanged in each property node's owner attribute.
     */
    enum PropertyOwnerEnum {
        NONE, PROFILE, SCHEDULER_COMPONENT, PROJECT_COMPONENT
    }
}
