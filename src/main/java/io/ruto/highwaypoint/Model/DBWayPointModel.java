/*
 * Holds one waypoint record (category, position and motion readings, address and contact details,
 * timings, image and flags), with nearly every value a string. String fields start as empty
 * strings and the three place flags as the text "false", so a record built by the no-argument or
 * three-argument constructor holds no null strings unless a caller sets one. id and wayid start at
 * 0. State is set through the 30-argument constructor, the three-argument one, the setters or the
 * public fields, and read back through getters named after each field.
 */
package io.ruto.highwaypoint.Model;

public class DBWayPointModel {

    /**
     * Field initializers run before any constructor body, wherever they sit in the class, so these
     * defaults apply under every constructor until a constructor or setter replaces them.
     */
    public String category_id = "";
    public String latitude = "";
    public String longitude = "";
    public String speed = "";
    public String altitude = "";
    public String bearing = "";
    public String accuracy = "";
    public String provider = "";
    public String address = "";
    public String extra_address = "";
    public String name = "";
    public String surname = "";
    public String kms = "";
    public String comments = "";
    public String fulltime = "";
    public String timings = "";
    public String underbridge = "";
    public String delivery_point = "";
    public String uturn = "";
    public String contact_number = "";
    public String contact_person = "";
    public String image = "";
    public String side = "";
    public String qr = "";
    public String status = "";
    public String created_at = "";
    public String updated_at = "";
    public String distance = "";
    /**
     * These flags are strings, not booleans, so checks must compare text such as "false". No
     * constructor assigns them.
     */
    public String isDummy = "false";
    public String isStartingPlace = "false";
    public String isDestinationPlace = "false";
    /**
     * Both default to 0. wayid is set only by the long constructor and setwayId, so the
     * three-argument constructor leaves it at 0.
     */
    public int id;
    public int wayid;

    public DBWayPointModel() {

    }

    /**
     * These three are declared after a constructor but still get their empty-string defaults
     * before any constructor body runs. No constructor assigns them, so only their setters or
     * direct field writes change them.
     */
    public String date_time = "";
    public String user_route_id = "";
    public String roadside_id = "";

    /**
     * Copies each argument into its field in parameter order. The parameter named date is stored
     * in fulltime, not date_time. Arguments are stored as passed, so a null argument replaces the
     * empty-string default with null.
     */
    public DBWayPointModel(int Id, int wayId, String category, String lat, String lng, String speed, String altitude,
                           String bearing, String accuracy, String provider, String address, String extraAddress,
                           String name, String surname, String kms, String comments, String date, String timings,
                           String underBridge, String deliveryPoint, String uturn, String contactNumber,
                           String contactPerson, String image, String side, String qr, String status, String createdAt,
                           String updateAt, String distance) {

        id = Id;
        wayid = wayId;
        category_id = category;
        latitude = lat;
        longitude = lng;
        this.speed = speed;
        this.altitude = altitude;
        this.bearing = bearing;
        this.accuracy = accuracy;
        this.provider = provider;
        this.address = address;
        extra_address = extraAddress;
        this.name = name;
        this.surname = surname;
        this.kms = kms;
        this.comments = comments;
        fulltime = date;
        this.timings = timings;
        underbridge = underBridge;
        delivery_point = deliveryPoint;
        this.uturn = uturn;
        contact_number = contactNumber;
        contact_person = contactPerson;
        this.image = image;
        this.side = side;
        this.qr = qr;
        this.status = status;
        created_at = createdAt;
        updated_at = updateAt;
        this.distance = distance;
    }

    /**
     * Sets only id, name and address. Every other string keeps its empty-string default and wayid
     * stays 0.
     */
    public DBWayPointModel(int Id, String name, String address) {
        id = Id;
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getWayid() {
        return wayid;
    }

    /**
     * From here on, getters put the lowercase field name after get, as in getlatitude or
     * getcategory_id, and return the field unchanged.
     */
    public String getaccuracy() {
        return accuracy;
    }

    public String getaltitude() {
        return altitude;
    }

    public String getbearing() {
        return bearing;
    }

    public String getcategory_id() {
        return category_id;
    }

    public String getcomments() {
        return comments;
    }

    public String getcontact_number() {
        return contact_number;
    }

    public String getcontact_person() {
        return contact_person;
    }

    public String getcreated_at() {
        return created_at;
    }

    public String getdate_time() {
        return date_time;
    }

    public String getdelivery_point() {
        return delivery_point;
    }

    public String getdistance() {
        return distance;
    }

    public String getextra_address() {
        return extra_address;
    }

    public String getfulltime() {
        return fulltime;
    }

    public String getimage() {
        return image;
    }

    public String getisDestinationPlace() {
        return isDestinationPlace;
    }

    public String getisDummy() {
        return isDummy;
    }

    public String getisStartingPlace() {
        return isStartingPlace;
    }

    public String getkms() {
        return kms;
    }

    public String getlatitude() {
        return latitude;
    }

    public String getlongitude() {
        return longitude;
    }

    public String getprovider() {
        return provider;
    }

    public String getqr() {
        return qr;
    }

    public String getroadside_id() {
        return roadside_id;
    }

    public String getside() {
        return side;
    }

    public String getspeed() {
        return speed;
    }

    public String getstatus() {
        return status;
    }

    public String getsurname() {
        return surname;
    }

    public String gettimings() {
        return timings;
    }

    public String getunderbridge() {
        return underbridge;
    }

    public String getupdated_at() {
        return updated_at;
    }

    public String getuser_route_id() {
        return user_route_id;
    }

    public String getuturn() {
        return uturn;
    }

    /**
     * setAddress, setId and setName are capitalized, while the other setters follow the lowercase
     * field-name pattern. Each setter assigns its argument as given, null included.
     */
    public void setAddress(String Address) {
        address = Address;
    }

    public void setId(int Id) {
        id = Id;
    }

    public void setName(String Name) {
        name = Name;
    }

    public void setaccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setaltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setbearing(String bearing) {
        this.bearing = bearing;
    }

    public void setcategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setcomments(String comments) {
        this.comments = comments;
    }

    public void setcontact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public void setcontact_person(String contact_person) {
        this.contact_person = contact_person;
    }

    public void setcreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setdate_time(String date_time) {
        this.date_time = date_time;
    }

    public void setdelivery_point(String delivery_point) {
        this.delivery_point = delivery_point;
    }

    public void setdistance(String distance) {
        this.distance = distance;
    }

    public void setextra_address(String extra_address) {
        this.extra_address = extra_address;
    }

    public void setfulltime(String fulltime) {
        this.fulltime = fulltime;
    }

    public void setimage(String image) {
        this.image = image;
    }

    public void setisDestinationPlace(String isDestinationPlace) {
        this.isDestinationPlace = isDestinationPlace;
    }

    public void setisDummy(String isDummy) {
        this.isDummy = isDummy;
    }

    public void setisStartingPlace(String isStartingPlace) {
        this.isStartingPlace = isStartingPlace;
    }

    public void setkms(String kms) {
        this.kms = kms;
    }

    public void setlatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setlongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setprovider(String provider) {
        this.provider = provider;
    }

    public void setqr(String qr) {
        this.qr = qr;
    }

    public void setroadside_id(String roadside_id) {
        this.roadside_id = roadside_id;
    }

    public void setside(String side) {
        this.side = side;
    }

    public void setspeed(String speed) {
        this.speed = speed;
    }

    public void setstatus(String status) {
        this.status = status;
    }

    public void setsurname(String surname) {
        this.surname = surname;
    }

    public void settimings(String timings) {
        this.timings = timings;
    }

    public void setunderbridge(String underbridge) {
        this.underbridge = underbridge;
    }

    public void setupdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setuser_route_id(String user_route_id) {
        this.user_route_id = user_route_id;
    }

    public void setuturn(String uturn) {
        this.uturn = uturn;
    }

    /**
     * Writes wayid, the field that getWayid returns.
     */
    public void setwayId(int wayId) {
        wayid = wayId;
    }

}
