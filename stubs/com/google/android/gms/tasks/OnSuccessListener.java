// Stand-in for the Google Play services task success listener (com.google.android.gms.tasks):
// its AAR is not in the build.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
