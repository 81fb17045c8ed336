/*
 * Mutable holder for one track's title, URI, artwork URL and user name. The constructor fills all
 * four fields and each setter replaces one, with no checks, so null or empty strings pass through
 * unchanged.
 */
package com.zenvoro.juicebaru.item;

public class TrackChart {

    private String songtitle;
    private String songuri;

    private String artworkurl;
    private String username;


    /**
     * Arguments are stored in the order title, URI, artwork URL, user name; because all four are
     * String, swapping two at a call site still compiles.
     */
    public TrackChart(String songtitle, String songuri,String artworkurl,String username)
    {
        this.songtitle= songtitle;
        this.songuri=songuri;

        this.artworkurl= artworkurl;
        this.username=username;

    }


    public String getSongtitle() {
        return songtitle;
    }

    public void setSongtitle(String s) {
        this.songtitle = s;
    }

    public String getSonguri() {
        return songuri;
    }

    public void setSonguri(String s) {
        this.songuri = s;
    }

    public String getArtworkurl() {
        return artworkurl;
    }

    public void setArtworkurl(String s) {
        this.artworkurl = s;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String s) {
        this.username = s;
    }

}
