/*
 * Pairs a picture file with its selection state for the album's edit mode.
 */
package com.zb.kiddoodle.view.album;

import java.io.File;

public class AlbumItem {

    public final File file;
    public boolean selected = false;

    public AlbumItem(File file) {
        this.file = file;
    }
}
