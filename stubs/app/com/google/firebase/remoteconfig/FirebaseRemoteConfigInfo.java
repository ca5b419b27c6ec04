// Part of the Remote Config replacement: the settings it runs with.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return new FirebaseRemoteConfigSettings();
    }
}
