/*
 * Holds one entry's title, path, size and online flag, set once by the constructor. Only title,
 * path and online are exposed.
 */
package com.lorsanix.particlelyvideostatusmaker.selectaudio;

/**
 * One song or song category of the server's list.
 */
public class MM_MagicalVideo {
    private String title;
    private String path;
    private String size;
    private boolean online;

    public MM_MagicalVideo(String title, String path, String size, boolean online) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.online = online;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public boolean isOnline() {
        return online;
    }
}
