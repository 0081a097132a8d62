package com.ixmelia.raldafen.power.fit;

import android.util.Log;

/**
 * Where the fit classes report what they do. Each user decides in show how a message is shown;
 * log writes it to the log under the tag given at construction.
 */
public abstract class Display {

    private final String tag;

    public Display(String tag) {
        this.tag = tag;
    }

    public abstract void show(String msg);

    public void log(String msg) {
        Log.d(tag, msg);
    }
}
