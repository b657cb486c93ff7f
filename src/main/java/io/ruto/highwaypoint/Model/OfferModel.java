/*
 * Holds one offer: shop, route, place, discount terms, validity dates and times, and status, as
 * public fields with amounts, coordinates and dates kept as strings.
 */
package io.ruto.highwaypoint.Model;

public class OfferModel {
    public int id;
    public int shop_id;
    public String shop_name;
    public String route;
    public String description;
    public String latitude;
    public String longitude;
    public String image;
    public String type;
    public String amount;
    public String offer;
    public String start_date;
    public String start_time;
    public String end_date;
    public String end_time;
    public String address;
    public String percentage;
    public String min_amount;
    public String max_discount;
    public String distance;
    public String status;
    public String created_at;
    public String updated_at;
    public String t_c;

    /**
     * Prints only some fields, and each only when set: numbers when nonzero, strings when
     * non-null. description, coordinates, amount, dates, times, percentage, min_amount,
     * max_discount, status and timestamps are never printed. For example, id 3, shop_id 7 and
     * shop_name "S" give "{ id: 3, shop_id: 7, shop_name: S }".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (id != 0)
            sb.append("{ id: ").append(id);
        if (shop_id != 0)
            sb.append(", shop_id: ").append(shop_id);
        if (shop_name != null)
            sb.append(", shop_name: ").append(shop_name);
        if (route != null)
            sb.append(", route: ").append(route);
        if (image != null)
            sb.append(", image: ").append(image);
        if (type != null)
            sb.append(", type: ").append(type);
        if (offer != null)
            sb.append(", offer: ").append(offer);
        if (address != null)
            sb.append(", address: ").append(address);
        if (distance != null)
            sb.append(", distance: ").append(distance);
        if (t_c != null)
            sb.append(", t_c: ").append(t_c);
        sb.append(" }");
        return sb.toString();
    }

}
