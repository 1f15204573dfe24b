/*
 * Mutable state for one song row: what to play (a file name), what to show (title, author and a
 * drawable name) and three flags that AudioListAdapter reads on each bind to choose the play or
 * stop icon, the repeat mark and whether the settings panel is open. Setters only store, so after
 * a change the caller must notify the adapter before the row redraws.
 */
package com.quavenor.pesni.masha_bear.model;

public class AudioItem {

    private int id;
    private int position;
    private String fileName;
    private String title;
    /**
     * A drawable resource name, not a URL; the adapter resolves it with getIdentifier and shows a
     * placeholder when no drawable has that name.
     */
    private String image;
    private String author;
    private boolean playing;
    private boolean repeat;
    private boolean settingsOpen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isSettingsOpen() {
        return settingsOpen;
    }

    public void setSettingsOpen(boolean settingsOpen) {
        this.settingsOpen = settingsOpen;
    }
}
