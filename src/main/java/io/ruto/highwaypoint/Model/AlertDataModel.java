/*
 * Holds one alert record (position, area, the pet_* and die_* values, toll amounts, type, status
 * and timestamps) and passes it between Android components as a Parcelable. A Parcel carries no
 * field names, so the Parcel constructor and writeToParcel must handle the fields in exactly the
 * same order, and CREATOR calls that constructor to rebuild each instance. Coordinates and most
 * figures are strings, while dist is a double and isTollPlaza a boolean.
 */
package io.ruto.highwaypoint.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class AlertDataModel implements Parcelable {
    public int id;
    public String lat;
    public String lng;
    public String area;
    public double dist;
    public String label_1;
    public String label_2;
    public String name;
    public String pet_price;
    public String die_price;
    public String pet_inc;
    public String pet_dec;
    public String die_inc;
    public String die_dec;
    public String date;
    public String cities;
    /**
     * The Parcel constructor is the only constructor and overwrites these empty-string defaults at
     * once, so a null written to the Parcel reads back as null.
     */
    public String SingleTripAmount = "";
    public String RoundTripAmount = "";
    public String type;
    public String status;
    public String created_at;
    public String updated_at;
    public String distance;
    public boolean isTollPlaza;

    // Reads fields in the same order writeToParcel writes them
    public AlertDataModel(Parcel in) {
        SingleTripAmount = in.readString();
        RoundTripAmount = in.readString();
        id = in.readInt();
        dist = in.readDouble();
        pet_price = in.readString();
        die_price = in.readString();
        pet_inc = in.readString();
        pet_dec = in.readString();
        die_inc = in.readString();
        die_dec = in.readString();
        date = in.readString();
        cities = in.readString();
        name = in.readString();
        area = in.readString();
        lat = in.readString();
        lng = in.readString();
        label_1 = in.readString();
        label_2 = in.readString();
        type = in.readString();
        status = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        distance = in.readString();
        // Any nonzero byte reads as true, so only 0x00 gives false.
        isTollPlaza = in.readByte() != 0x00;
    }

    /**
     * Android looks up this static CREATOR field to rebuild objects from a Parcel; newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<AlertDataModel> CREATOR = new Creator<AlertDataModel>() {
        @Override
        public AlertDataModel createFromParcel(Parcel in) {
            return new AlertDataModel(in);
        }

        @Override
        public AlertDataModel[] newArray(int size) {
            return new AlertDataModel[size];
        }
    };

    /**
     * Always prints id and name, with name shown as null when unset, and adds each other field
     * only when it is non-null. dist appears only when it is above zero, so 0.0 or a negative
     * value is left out. SingleTripAmount, RoundTripAmount and isTollPlaza are never printed. For
     * example, id 5, name "A", area "X" and dist 0 give "{ id: 5, name: A, area: X }".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ id: ").append(id).append(", name: ").append(name);
        if (area != null)
            sb.append(", area: ").append(area);
        if (dist > 0)
            sb.append(", dist: ").append(dist);
        if (lat != null)
            sb.append(", lat: ").append(lat);
        if (lng != null)
            sb.append(", lng: ").append(lng);
        if (label_1 != null)
            sb.append(", label_1: ").append(label_1);
        if (label_2 != null)
            sb.append(", label_2: ").append(label_2);
        if (pet_price != null)
            sb.append(", pet_price: ").append(pet_price);
        if (die_price != null)
            sb.append(", die_price: ").append(die_price);
        if (pet_inc != null)
            sb.append(", pet_inc: ").append(pet_inc);
        if (pet_dec != null)
            sb.append(", pet_dec: ").append(pet_dec);
        if (die_inc != null)
            sb.append(", die_inc: ").append(die_inc);
        if (die_dec != null)
            sb.append(", die_dec: ").append(die_dec);
        if (date != null)
            sb.append(", date: ").append(date);
        if (cities != null)
            sb.append(", cities: ").append(cities);
        if (type != null)
            sb.append(", type: ").append(type.toString());
        if (status != null)
            sb.append(", status: ").append(status.toString());
        if (created_at != null)
            sb.append(", created_at: ").append(created_at.toString());
        if (updated_at != null)
            sb.append(", updated_at: ").append(updated_at);
        if (distance != null)
            sb.append(", distance: ").append(distance);
        sb.append(" }");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must match a read at the same position in the Parcel constructor.
        // Adding, removing or reordering a field on one side only shifts every later value into
        // the wrong field.
        dest.writeString(SingleTripAmount);
        dest.writeString(RoundTripAmount);
        dest.writeInt(id);
        dest.writeDouble(dist);
        dest.writeString(pet_price);
        dest.writeString(die_price);
        dest.writeString(pet_inc);
        dest.writeString(pet_dec);
        dest.writeString(die_inc);
        dest.writeString(die_dec);
        dest.writeString(date);
        dest.writeString(cities);
        dest.writeString(name);
        dest.writeString(area);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(label_1);
        dest.writeString(label_2);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(distance);
        // The boolean travels as one byte: 0x01 for true, 0x00 for false.
        dest.writeByte((byte) (isTollPlaza ? 0x01 : 0x00));
    }

}
