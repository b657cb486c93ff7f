/*
 * Receives a user's profile from JSON through Gson: each @SerializedName annotation ties a JSON
 * key to a field, for example "pin_code" to pinCode and "id" to userId. The class offers getters
 * but no setters, so values come from deserialization or direct writes to the public fields.
 * toString prints every field under its JSON key name.
 */
package io.ruto.highwaypoint.Model;

import com.google.gson.annotations.SerializedName;

public class UserDetailsModel {

    @SerializedName("id")
    public int userId;


    @SerializedName("first_name")
    public String firstName;


    @SerializedName("last_name")
    public String lastName;


    @SerializedName("email")
    public String email;


    @SerializedName("imei")
    public String imei;


    @SerializedName("city")
    public String city;


    @SerializedName("state")
    public String state;


    @SerializedName("mobile")
    public String mobile;


    @SerializedName("pin_code")
    public String pinCode;


    @SerializedName("address")
    public String address;


    @SerializedName("paytm")
    public String paytm;


    @SerializedName("token")
    public String token;


    @SerializedName("dob")
    public String dob;


    @SerializedName("gender")
    public String gender;


    @SerializedName("image")
    public String image;


    @SerializedName("role")
    public String role;


    @SerializedName("confirmation_code")
    public String confirmationCode;


    /**
     * Int fields stay 0 when the JSON lacks their key, because Gson leaves unmatched fields at
     * their initial values.
     */
    @SerializedName("device_type")
    public int deviceType;


    @SerializedName("status")
    public int status;

    /**
     * Gson uses this no-arg constructor to create the instance, then sets the annotated fields
     * from the JSON.
     */
    public UserDetailsModel() {
    }


    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Exposes userId under the name getId, matching the JSON key rather than the field name.
     */
    public int getId() {
        return userId;
    }

    public String getImage() {
        return image;
    }

    public String getImei() {
        return imei;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPaytm() {
        return paytm;
    }

    /**
     * Returns pinCode; the method name spells it Pincode.
     */
    public String getPincode() {
        return pinCode;
    }

    public String getRole() {
        return role;
    }

    public String getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // String concatenation turns null strings into the text null, so a missing first name
        // prints as first_name='null'. Ints print as plain numbers. The output includes the token
        // and confirmation_code values exactly as stored.
        return "UserDetailsModel{" +
                "id=" + userId +
                ", first_name='" + firstName + '\'' +
                ", last_name='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", imei='" + imei + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", mobile='" + mobile + '\'' +
                ", pin_code='" + pinCode + '\'' +
                ", address='" + address + '\'' +
                ", paytm='" + paytm + '\'' +
                ", token='" + token + '\'' +
                ", dob='" + dob + '\'' +
                ", gender='" + gender + '\'' +
                ", image='" + image + '\'' +
                ", role='" + role + '\'' +
                ", confirmation_code='" + confirmationCode + '\'' +
                ", device_type=" + deviceType +
                ", status=" + status +
                '}';
    }
}
