package com.gardazo.ksherpospay.utils.appdownload;

/**
 * One file to download into FileManager's folder.
 */
public class DownloadItem {
    /**
     * Sub-folder of FileManager's working folder that downloads go to.
     */
    public static String folder = "download";

    /**
     * Expected size in bytes, public and changeable; the name is fixed at construction.
     */
    public long size;
    private String name;

    public DownloadItem(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }
}
