package com.renririo.mlinks;

public final class R {
    private R() {}
}
