/*
 * Holds one shop's details as public fields, nearly all strings: ids, name, coordinates, address,
 * ratings, hours, contacts, image, amenities and several more. toString reports only eleven of
 * them.
 */
package io.ruto.highwaypoint.Model;

public class ShopModel {
    /**
     * Numeric ids default to 0, which toString treats as unset and skips.
     */
    public int id;
    public int category_id;
    public String surname;
    public String name;
    public String latitude;
    public String longitude;
    public String extra_address;
    public String address;
    public String ratings;
    public String fulltime;
    public String timings;
    public String contact_number;
    public String contact_person;
    public String image;
    public String delivery_point;
    public String kms;

    public String created_at;
    public String updated_at;
    public String uturn;
    public String side;
    public String underbridge;
    public String comments;
    public String amenities;
    public String status;
    public String provider;
    public String qr;
    public String brand;
    public String accuracy;
    public String altitude;
    public String bearing;
    public String speed;

    @Override
    public String toString() {
        // Each present field is appended with a leading ", ". Ids equal to 0 and null strings are
        // skipped, and " }" closes the text. Example: id 5, category_id 2, latitude "12.9" and the
        // rest null gives ", id: 5, category_id: 2, latitude: 12.9 }". With nothing set the output
        // is " }".
        StringBuilder sb = new StringBuilder();
        if (id != 0) {
            sb.append(", id: ").append(id);
        }
        if (category_id != 0) {
            sb.append(", category_id: ").append(category_id);
        }
        if (latitude != null) {
            sb.append(", latitude: ").append(latitude);
        }
        if (longitude != null) {
            sb.append(", longitude: ").append(longitude);
        }
        if (address != null) {
            sb.append(", address: ").append(address);
        }
        if (ratings != null) {
            sb.append(", ratings: ").append(ratings);
        }
        if (fulltime != null) {
            sb.append(", fulltime: ").append(fulltime);
        }
        if (timings != null) {
            sb.append(", timings: ").append(timings);
        }
        if (contact_number != null) {
            sb.append(", contact_number: ").append(contact_number);
        }
        if (contact_person != null) {
            sb.append(", contact_person: ").append(contact_person);
        }
        if (amenities != null) {
            sb.append(", amenities: ").append(amenities);
        }
        sb.append(" }");
        return sb.toString();
    }
}
