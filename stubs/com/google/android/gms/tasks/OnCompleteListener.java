// Stand-in for the Google Play services task completion listener (com.google.android.gms.tasks):
// its AAR is not in the build.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
