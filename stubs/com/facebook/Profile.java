// Stand-in for the Facebook SDK's Profile (the signed-in user's profile; the sign-in service is not rebuilt here).
package com.facebook;

public class Profile {
    private static Profile currentProfile;

    final String id;
    final String firstName;
    final String lastName;
    final String email;
    final String gender;

    public Profile(String id, String firstName, String lastName, String email, String gender) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // A null part prints as null here; the SDK's Profile keeps the full name as a field of its
        // own.
        return firstName + " " + lastName;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = currentProfile;
            currentProfile = profile;
        }
        if (old != profile) {
            ProfileTracker.notifyChanged(old, profile);
        }
    }
}
