/*
 * Plain holder for one entry of the other-apps list: title, description, image URL, package name
 * and a deny-country value, all strings, with setters that only store and no checks. Fields that
 * are never set stay null.
 */
package com.quavenor.pesni.masha_bear.model;

public class AppItem {

    private String title;
    private String description;
    private String image;
    private String packageName;
    /**
     * The test feeds give comma-separated country codes here, such as de,fr; an empty value blocks
     * no country.
     */
    private String denyCountry;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDenyCountry() {
        return denyCountry;
    }

    public void setDenyCountry(String denyCountry) {
        this.denyCountry = denyCountry;
    }
}
