package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdSize: only the members this project calls. d is the
 * obfuscated name of the size the project's banner uses, taken as the standard 320x50 dp banner
 * (the project reserves 50 dp for it).
 */
public class AdSize {
    public static final AdSize d = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
