/*
 * Holds one installed app's label, package name and first-install time, with a comparator that
 * orders apps by that time.
 */
package com.king.explorer.model;

import java.util.Comparator;

/**
 * An installed app as the apps list shows it.
 */
public class Package {

    /**
     * Newest install first.
     */
    public static final Comparator<Package> INSTALLED_AT_SORTER = new Comparator<Package>() {
        @Override
        public int compare(Package p1, Package p2) {
            // The arguments are swapped so that larger times come first: an app installed an hour
            // ago sorts before one installed three hours ago.
            return Long.compare(p2.installedAgo, p1.installedAgo);
        }
    };

    private String name;
    private String packageName;
    // firstInstallTime, in ms
    private long installedAgo;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns a point in time, not a duration; AppArrayAdapter passes it to
     * getRelativeTimeSpanString, which gives text such as "1 hour ago".
     */
    public long getInstalledAgo() {
        return installedAgo;
    }

    public void setInstalledAgo(long installedAgo) {
        this.installedAgo = installedAgo;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
