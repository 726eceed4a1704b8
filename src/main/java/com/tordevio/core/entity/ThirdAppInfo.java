/*
 * Mutable holder: the fields are public and each setter assigns one field and returns nothing, so
 * values are set one call at a time.
 */
package com.tordevio.core.entity;

import android.graphics.drawable.Drawable;

/**
 * An installed app for the per-app picker: package name, label and icon.
 */
public class ThirdAppInfo {
    public String appName;
    public String appTitle;
    public Drawable image;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }
}
