package com.renririo.signcheck;

public final class R {
    private R() {
    }
}
