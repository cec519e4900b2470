// Stand-in for Firebase's InstanceIdResult, which no registry serves here: not the real SDK.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
