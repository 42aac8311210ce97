package com.renririo.customtabsbrowserplugin;

public final class R
{
    private R() {}
}
