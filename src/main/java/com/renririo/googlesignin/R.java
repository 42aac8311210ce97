package com.renririo.googlesignin;

public final class R {
    private R() {}
}
