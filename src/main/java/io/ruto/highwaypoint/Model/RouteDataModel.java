/*
 * Holds a single integer id for a route entry.
 */
package io.ruto.highwaypoint.Model;

public class RouteDataModel {
    public int id;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // When id is 0, toString returns only " }".
        if (id != 0) {
            sb.append("{ id: ").append(id);
        }
        sb.append(" }");
        return sb.toString();
    }
}
