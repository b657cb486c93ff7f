/*
 * Holds the terms and privacy texts with an id, and formats them for logging.
 */
package io.ruto.highwaypoint.Model;

public class TermsPolicyModel {
    public int id;
    public String terms;
    public String privacy;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // The opening "{ id: " appears only when id is nonzero; each text field follows if
        // non-null.
        if (id != 0) {
            sb.append("{ id: ").append(id);
        }
        if (privacy != null) {
            sb.append(", privacy: ").append(privacy);
        }
        if (terms != null) {
            sb.append(", terms: ").append(terms);
        }
        sb.append(" }");
        return sb.toString();
    }
}
