// Stand-in for Google Play services' Tasks OnFailureListener (the Play services Tasks library needs Play services' base classes here).
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
