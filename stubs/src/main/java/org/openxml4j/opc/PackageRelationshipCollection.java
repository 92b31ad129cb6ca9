package org.openxml4j.opc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * Stand-in for the openxml4j library (not served by any registry), handing each call on to its
 * successor in Apache POI (org.apache.poi.openxml4j), which Maven Central serves. Called members only.
 */
public final class PackageRelationshipCollection implements Iterable<PackageRelationship> {
    private final List<PackageRelationship> fRelationships = new ArrayList<PackageRelationship>();

    PackageRelationshipCollection(org.apache.poi.openxml4j.opc.PackageRelationshipCollection poi) {
        for (org.apache.poi.openxml4j.opc.PackageRelationship relationship : poi) {
            fRelationships.add(new PackageRelationship(relationship));
        }
    }

    @Override
    public Iterator<PackageRelationship> iterator() {
        return fRelationships.iterator();
    }

    public int size() {
        return fRelationships.size();
    }

    public PackageRelationship getRelationshipByID(String id) {
        for (PackageRelationship relationship : fRelationships) {
            if (relationship.getId().equals(id)) {
                return relationship;
            }
        }
        return null;
    }

    public PackageRelationship getRelationship(int index) {
        return fRelationships.get(index);
    }
}
