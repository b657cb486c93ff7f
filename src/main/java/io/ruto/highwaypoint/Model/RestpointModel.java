/*
 * Plain point record: id, category, string coordinates, name; strings start empty.
 */
package io.ruto.highwaypoint.Model;

public class RestpointModel {
    public int id;
    public String category_id = "";
    public String latitude = "";
    public String longitude = "";
    public String name = "";
    public boolean isExist = false;
}
