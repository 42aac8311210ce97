package com.renririo.facebookapi;

public final class R {
    private R() {}
}
