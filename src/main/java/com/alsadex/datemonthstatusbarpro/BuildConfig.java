package com.alsadex.datemonthstatusbarpro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
