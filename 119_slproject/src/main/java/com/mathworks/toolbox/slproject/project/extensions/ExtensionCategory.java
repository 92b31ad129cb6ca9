package com.mathworks.toolbox.slproject.project.extensions;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a grouping of extensions. The order of subcategories matters: we use the terminology
 * of "super" and "sub" categories, where "super" categories contain (aka, are supersets of) "sub"
 * categories; the lowest level of category is "sub" and all others are "super."
 */
public class ExtensionCategory {
    /**
     * Ordered from largest (super) to smallest (sub). The last element is this category's name.
     */
    private final List<String> fSubCategories;

    public ExtensionCategory() {
        fSubCategories = new ArrayList<String>();
    }

    /**
     * Adds the specified category name to this category such that it becomes the "smallest" or
     * "sub" category.
     *
     * @param category the category name.
     */
    public void addSubCategory(String category) {
        fSubCategories.add(category);
    }

    /**
     * Returns this {@code ExtensionCategory} as a "->"-separated string.
     *
     * @return the category string.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Stops before the last element, which getName appends without a trailing separator. For
        // example, [Foo, Bar, Baz] gives "Foo->Bar->Baz".
        for(int i=0;i<fSubCategories.size()-1;i++) {
            sb.append(fSubCategories.get(i));
            sb.append("->");
        }

        sb.append(getName());

        return sb.toString();
    }

    /**
     * Returns the name of this category (the smallest component of this {@code ExtensionCategory}).
     *
     * <p> For example, for an {@code ExtensionCategory} with value "Foo->Bar->Baz":
     *
     * <ul>
     *     <li>{@code toString} returns "Foo->Bar->Baz".</li>
     *     <li>{@code getName} returns "Baz".</li>
     * </ul>
     *
     * @return the string name of this category.
     */
    public String getName() {
        // Throws IndexOutOfBoundsException when there are no subcategories, as in the parent of a
        // one-level category. toString, equals and hashCode then throw too.
        return fSubCategories.get(fSubCategories.size()-1);
    }

    /**
     * Returns the parent of this {@code ExtensionCategory}.
     *
     * <p> For example, for an {@code ExtensionCategory} with value "Foo->Bar->Baz", this method
     * returns an {@code ExtensionCategory} with value "Foo->Bar"; if you call this method again on
     * that new {@code ExtensionCategory}, it will return an {@code ExtensionCategory} with value
     * "Foo".
     *
     * <p> If this category does not have a parent, an {@code ExtensionCategory} without any
     * subcategories is returned.
     *
     * @return the parent of this category.
     */
    public ExtensionCategory getParentCategory() {
        ExtensionCategory parent = new ExtensionCategory();

        // Copies every element except the last, so a one-level category yields an empty parent.
        for(int i=0;i<fSubCategories.size()-1;i++) {
            parent.addSubCategory(fSubCategories.get(i));
        }

        return parent;
    }

    /**
     * Get the subcategories of this {@link ExtensionCategory}; the subcategories will be a list
     * in order of largest to smallest.
     *
     * @return the subcategories of this {@link ExtensionCategory}.
     */
    public List<String> getSubCategories() {
        // Returns a new list, so callers cannot change this category's order.
        List<String> subcategories = new ArrayList<String>();
        subcategories.addAll(fSubCategories);
        return subcategories;
    }

    /**
     * Returns a deep copy of this {@link ExtensionCategory}. Note that this can be used instead
     * of the {@link Object#clone()} method, whose API does not make clear whether a deep or shallow
     * copy will be made.
     *
     * @return a deep copy of this {@link ExtensionCategory}.
     */
    public ExtensionCategory copy() {
        ExtensionCategory copy = new ExtensionCategory();
        for(String category : getSubCategories()) {
            copy.addSubCategory(category);
        }
        return copy;
    }

    /**
     * Returns whether the given {@link Object} is an {@link ExtensionCategory} that represents the
     * same category as this {@link ExtensionCategory}.
     *
     * @return {@code true} if the given object is an {@link ExtensionCategory} representing the same
     * category as this {@link ExtensionCategory}, {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // Equality goes by toString, so the same ordered names are equal. hashCode uses the same
        // string to stay consistent.
        return o instanceof ExtensionCategory && o.toString().equals(this.toString());
    }

    /**
     * Returns the hash code value for this extension category, which is equal to the hash code for
     * its {@link #toString() string representation}.
     *
     * @return the hash code value for this extension category.
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
}
