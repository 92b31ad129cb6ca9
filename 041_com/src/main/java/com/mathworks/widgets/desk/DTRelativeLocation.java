/*
 * Describes a location as a reference location plus a direction. It takes its frame and container
 * from that reference when constructed, and it reports the reference's tile.
 */
package com.mathworks.widgets.desk;

/**
 * A location given relative to another location, in a direction.
 */
class DTRelativeLocation extends DTLocation {

    private final DTLocation fReferenceLocation;
    private final int fDirection;

    /**
     * The reference must not be null, since the super call reads its frame and container before
     * any field is set.
     */
    DTRelativeLocation(
        DTLocation reference,
        int direction)
    {
        // Pick up frame and container from the reference location
        super(reference.getFrame(), reference.getContainer());
        fReferenceLocation = reference;
        fDirection = direction;
    }

    DTLocation getReferenceLocation()
    {
        return fReferenceLocation;
    }

    int getDirection()
    {
        return fDirection;
    }

    public boolean equals(Object object)
    {
        if (object instanceof DTRelativeLocation) {
            DTRelativeLocation location = (DTRelativeLocation)object;
            // Compares the references by identity rather than equals, so two instances match only
            // when they share the same reference object and direction.
            return (fReferenceLocation == location.fReferenceLocation)
                && (fDirection == location.fDirection);
        }
        else
            return false;
    }

    public int getTile()
    {
        return fReferenceLocation.getTile();
    }

}
