/*
 * Callback that receives the list position of a selected sub-category.
 */
package io.ruto.highwaypoint.utils;

public interface SubCategoriesSelect {
    void SelectSubCategory(int position);
}
