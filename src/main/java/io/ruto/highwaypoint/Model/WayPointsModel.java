/*
 * Holds one stop along a route (identity, category, two pairs of string coordinates, address,
 * timing, ratings and progress flags) and passes it between components through Java serialization
 * or as an Android Parcel. writeToParcel and the Parcel constructor walk the same fixed sequence
 * of 26 values, so they must change together. contact_number, amenities, the five progress flags,
 * index and indexLocal are not in that sequence: a parcelled copy gets their initial values back,
 * while Java serialization carries them. Getters and setters read and write the public fields
 * directly, with no checks.
 */
package io.ruto.highwaypoint.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WayPointsModel implements Serializable, Parcelable {
    /**
     * Most strings start as "" rather than null. contact_number, amenities, ratings, g_rating,
     * ruto_offer and ruto_suggest have no initializer and start null.
     */
    public String distance = "";
    public int id;
    public String category_id = "";
    public String latitude = "";
    /**
     * Lat/Lng are separate from latitude/longitude. Both pairs are stored and parcelled
     * independently, and nothing in this class keeps them in sync.
     */
    public String Lat = "";
    public String Lng = "";
    public String time = "";
    public String promo = "";
    public String longitude = "";
    public String address = "";
    public String name = "";
    public String fulltime = "";
    public String timings = "";
    public String side = "";
    public boolean isStartingPlace = false;
    public boolean isDestinationPlace = false;
    public String date_time = "";
    public String user_route_id = "";
    public String roadside_id = "";
    public String contact_number;
    public String amenities;
    /**
     * These boxed Booleans start false but accept null through their setters. None of the five is
     * parcelled, so an unparcelled copy always has them false.
     */
    public Boolean isCrossed = false;
    public Boolean isAdded = false;
    public Boolean isAlerted = false;
    public Boolean isReached = false;
    public Boolean isRatingShown = false;
    public String average = "";
    /**
     * Defaults to 0.0 and travels as the 21st parcel value via writeDouble/readDouble.
     */
    public double distanceFromSatrt;
    public String status = "";
    public String ratings;
    public String g_rating;
    public String ruto_offer;
    public String ruto_suggest;
    /**
     * index and indexLocal are not parcelled, so an unparcelled copy has both at 0.
     */
    public int index;
    public int indexLocal;

    /**
     * Keeps every field initializer: empty strings, false flags, zero numbers.
     */
    public WayPointsModel() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; any mismatch would shift every
     * later value into the wrong field. Field initializers run before this body, so fields not
     * read here keep their defaults, for example isAdded false and index 0.
     */
    public WayPointsModel(Parcel in) {
        id = in.readInt();
        category_id = in.readString();
        latitude = in.readString();
        Lat = in.readString();
        Lng = in.readString();
        time = in.readString();
        promo = in.readString();
        longitude = in.readString();
        address = in.readString();
        name = in.readString();
        fulltime = in.readString();
        timings = in.readString();
        side = in.readString();
        status = in.readString();
        distance = in.readString();
        // Each flag travels as one byte; any nonzero byte reads as true, matching the 1 or 0
        // written.
        isStartingPlace = in.readByte() != 0;
        isDestinationPlace = in.readByte() != 0;
        date_time = in.readString();
        user_route_id = in.readString();
        roadside_id = in.readString();
        distanceFromSatrt = in.readDouble();
        ratings = in.readString();
        g_rating = in.readString();
        ruto_offer = in.readString();
        ruto_suggest = in.readString();
        average = in.readString();
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances from a Parcel;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<WayPointsModel> CREATOR = new Creator<WayPointsModel>() {
        @Override
        public WayPointsModel createFromParcel(Parcel in) {
            return new WayPointsModel(in);
        }

        // Returns an array of the requested size whose slots are all null.
        @Override
        public WayPointsModel[] newArray(int size) {
            return new WayPointsModel[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getG_rating() {
        return g_rating;
    }

    /**
     * Writes the g_rating field despite the method name; pairs with getG_rating.
     */
    public void setGRating(String rating) {
        this.g_rating = rating;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Boolean getIsRatingShown() {
        return isRatingShown;
    }

    public void setIsRatingShown(Boolean ratingShown) {
        isRatingShown = ratingShown;
    }

    /**
     * Returns the ruto_suggest string, not a boolean; setIsRutoSuggest writes the same field.
     */
    public String getIsRutoSuggest() {
        return ruto_suggest;
    }

    public void setIsRutoSuggest(String offer) {
        this.ruto_suggest = offer;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getLng() {
        return Lng;
    }

    public void setLng(String lng) {
        Lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    /**
     * getRating and setRating use the ratings field, which is separate from g_rating.
     */
    public String getRating() {
        return ratings;
    }

    public void setRating(String rating) {
        this.ratings = rating;
    }

    public String getRuto_offer() {
        return ruto_offer;
    }

    public void setRuto_offer(String ruto_offer) {
        this.ruto_offer = ruto_offer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getcategory_id() {
        return category_id;
    }

    public void setcategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getdate_time() {
        return date_time;
    }

    public void setdate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getdistance() {
        return distance;
    }

    public void setdistance(String distance) {
        this.distance = distance;
    }

    public String getfulltime() {
        return fulltime;
    }

    public void setfulltime(String fulltime) {
        this.fulltime = fulltime;
    }

    public String getlatitude() {
        return latitude;
    }

    public void setlatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getlongitude() {
        return longitude;
    }

    public void setlongitude(String longtude) {
        this.longitude = longtude;
    }

    public String getroadside_id() {
        return roadside_id;
    }

    public void setroadside_id(String roadside_id) {
        this.roadside_id = roadside_id;
    }

    public String getside() {
        return side;
    }

    public void setside(String side) {
        this.side = side;
    }

    public String gettimings() {
        return timings;
    }

    public void settimings(String timings) {
        this.timings = timings;
    }

    public String getuser_route_id() {
        return user_route_id;
    }

    public void setuser_route_id(String user_route_id) {
        this.user_route_id = user_route_id;
    }

    public Boolean isCrossed() {
        return isCrossed;
    }

    public void setIsCrossed(Boolean isCrossed) {
        this.isCrossed = isCrossed;
    }

    public Boolean isAdded() {
        return isAdded;
    }

    public void setIsAdded(Boolean added) {
        isAdded = added;
    }

    /**
     * Returns a primitive, so the Boolean field is unboxed here. After setIsAlerted(null) this
     * call throws NullPointerException.
     */
    public boolean isAlerted() {
        return isAlerted;
    }

    public void setIsAlerted(Boolean alerted) {
        isAlerted = alerted;
    }

    public Boolean isReached() {
        return isReached;
    }

    public void setReached(Boolean reached) {
        isReached = reached;
    }

    /**
     * 0 means the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // id is always printed, and the three strings are printed when non-null, even if empty.
        // Example: id 7 with default fields gives "{ id: 7, category_id: , latitude: , longitude:
        // }".
        StringBuilder sb = new StringBuilder();

        sb.append("{ id: ").append(id);
        if (category_id != null) {
            sb.append(", category_id: ").append(category_id);
        }
        if (latitude != null) {
            sb.append(", latitude: ").append(latitude);
        }
        if (longitude != null) {
            sb.append(", longitude: ").append(longitude);
        }
        sb.append(" }");
        return sb.toString();
    }

    /**
     * flags is ignored. Strings may be null, since Parcel.writeString accepts null and readString
     * returns it unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match WayPointsModel(Parcel)
        dest.writeInt(id);
        dest.writeString(category_id);
        dest.writeString(latitude);
        dest.writeString(Lat);
        dest.writeString(Lng);
        dest.writeString(time);
        dest.writeString(promo);
        dest.writeString(longitude);
        dest.writeString(address);
        dest.writeString(name);
        dest.writeString(fulltime);
        dest.writeString(timings);
        dest.writeString(side);
        dest.writeString(status);
        dest.writeString(distance);
        // Booleans are written as a 1 or 0 byte at positions 16 and 17 of the sequence.
        dest.writeByte((byte) (isStartingPlace ? 1 : 0));
        dest.writeByte((byte) (isDestinationPlace ? 1 : 0));
        dest.writeString(date_time);
        dest.writeString(user_route_id);
        dest.writeString(roadside_id);
        dest.writeDouble(distanceFromSatrt);
        dest.writeString(ratings);
        dest.writeString(g_rating);
        dest.writeString(ruto_offer);
        dest.writeString(ruto_suggest);
        dest.writeString(average);
    }
}
