/*
 * Identifies one specialization of a function as an immutable pair of a class uid and a
 * specialization id, where a specialization id of -1 means the function is unspecialized.
 * Instances order by class uid and then by specialization id. Equality and hash code use the same
 * two fields, so ordering, equality and hashing agree.
 */
package com.mathworks.toolbox.coder.model;

public final class FunctionSpecializationId implements Comparable<FunctionSpecializationId> {
    /**
     * Shared id for a plain unspecialized function: class uid 0 and specialization id -1, so
     * isSpecialized returns false.
     */
    public static final FunctionSpecializationId UNSPECIALIZED_NONMETHOD = new FunctionSpecializationId(-1);

    private final int fClassUid;
    private final int fSpecializationId;

    /**
     * Defaults the class uid to 0.
     */
    public FunctionSpecializationId(final int specializationId) {
        this(0, specializationId);
    }

    public FunctionSpecializationId(final int classUid, final int specializationId) {
        fClassUid = classUid;
        fSpecializationId = specializationId;
    }

    public int getClassUid() {
        return fClassUid;
    }

    public int getSpecializationId() {
        return fSpecializationId;
    }

    public boolean isSpecialized() {
        return getSpecializationId() != -1;
    }

    /**
     * A null argument sorts before every instance, because a positive result is returned for it.
     * Example: (0,3) vs (0,5) gives a negative result, and (1,0) vs (0,9) gives a positive one.
     */
    public int compareTo(final FunctionSpecializationId other) {
        if (other == null) {
            return 1;
        }
        int comparison = Integer.compare(this.getClassUid(), other.getClassUid());
        if (comparison == 0) {
            comparison = Integer.compare(this.getSpecializationId(), other.getSpecializationId());
        }
        return comparison;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final FunctionSpecializationId that = (FunctionSpecializationId) obj;
        if (fClassUid != that.fClassUid) return false;
        if (fSpecializationId != that.fSpecializationId) return false;
        return true;

    }

    @Override
    public int hashCode() {
        int result = fClassUid;
        result = 31 * result + fSpecializationId;
        return result;
    }

}
