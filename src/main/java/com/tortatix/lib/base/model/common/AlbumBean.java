/*
 * Holder for one album: folder name, first image, image count, checked flag.
 */
package com.tortatix.lib.base.model.common;

public class AlbumBean {
    public String firstImage;
    public String folderName;
    public int imageCount;
    public boolean checked;
}
