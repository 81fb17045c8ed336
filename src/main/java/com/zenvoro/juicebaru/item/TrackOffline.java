/*
 * Mutable holder pairing a track title with a URL; the constructor and setters store values as
 * given, without null or empty checks.
 */
package com.zenvoro.juicebaru.item;

public class TrackOffline {

    private String songtitle;
    private String songurl;



    /**
     * Title comes first and URL second; both are String, so a swap still compiles.
     */
    public TrackOffline(String songtitle, String songurl)
    {
        this.songtitle= songtitle;
        this.songurl=songurl;

    }


    public String getSongtitle() {
        return songtitle;
    }

    public void setSongtitle(String s) {
        this.songtitle = s;
    }

    public String getSongurl() {
        return songurl;
    }

    public void setSongurl(String s) {
        this.songurl = s;
    }

}
