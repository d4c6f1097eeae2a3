package com.lorsanix.particlelyvideostatusmaker.models;

/**
 * One theme of the server's list: its shown name, its file's URL, size and whether it is online.
 */
public class MM_MagicalData {
    private String name;
    private String path;
    private String size;
    private boolean online;

    /**
     * Only name and path can be read back. Size and online are kept as given.
     */
    public MM_MagicalData(String name, String path, String size, boolean online) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.online = online;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
