// Stand-in for the Google Play services App Set ID result (ID and its scope).
package com.google.android.gms.appset;

public class AppSetIdInfo {
    static final int SCOPE_APP = 1;

    private final String id;
    private final int scope;

    AppSetIdInfo(String id, int scope) {
        this.id = id;
        this.scope = scope;
    }

    public String getId() {
        return id;
    }

    public int getScope() {
        return scope;
    }
}
