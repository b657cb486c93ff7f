/*
 * Mirrors RestpointModel's fields: id, category, string coordinates, name, existence flag.
 */
package io.ruto.highwaypoint.Model;

public class ToastModel {
    public int id;
    public String category_id = "";
    public String latitude = "";
    public String longitude = "";
    public String name = "";
    public boolean isExist = false;

}
