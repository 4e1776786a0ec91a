// Stand-in for the Firebase instance id result (com.google.firebase.iid.InstanceIdResult): the
// instance-id client cannot start without Google's project files.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
