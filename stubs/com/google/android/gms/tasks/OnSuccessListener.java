// Stand-in for Google Play services' Tasks OnSuccessListener (the Play services Tasks library needs Play services' base classes here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
