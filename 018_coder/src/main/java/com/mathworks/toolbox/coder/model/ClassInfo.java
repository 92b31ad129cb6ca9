/*
 * Names a class and its specialization: an id of zero is stored as -1, meaning none, and the name
 * is then the base name alone; otherwise the id follows the base name after a dot.
 */
package com.mathworks.toolbox.coder.model;

public final class ClassInfo {
    private final String fBaseName;
    private final String fSpecializedName;
    private final int fSpecializationId;

    public ClassInfo(String baseName, int specializationId) {
        fBaseName = baseName;
        // For example, base name "Point" with id 3 gives name "Point.3", while ids 0 and -1 both
        // give "Point" with a stored id of -1.
        fSpecializationId = specializationId == 0 ? -1 : specializationId;
        fSpecializedName = fSpecializationId != -1 ? fBaseName + '.' + Integer.toString(fSpecializationId) : fBaseName;
    }

    public String getBaseName() {
        return fBaseName;
    }

    public String getName() {
        return fSpecializedName;
    }

    public int getSpecializationId() {
        return fSpecializationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassInfo classInfo = (ClassInfo) o;

        if (fSpecializationId != classInfo.fSpecializationId) return false;
        if (!fBaseName.equals(classInfo.fBaseName)) return false;
        if (!fSpecializedName.equals(classInfo.fSpecializedName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = fBaseName.hashCode();
        result = 31 * result + fSpecializedName.hashCode();
        result = 31 * result + fSpecializationId;
        return result;
    }

}
