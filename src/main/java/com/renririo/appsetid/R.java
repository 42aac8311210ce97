package com.renririo.appsetid;

public final class R {
    private R() {}

}
