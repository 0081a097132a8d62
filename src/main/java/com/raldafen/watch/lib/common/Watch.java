package com.raldafen.watch.lib.common;

/**
 * One watch face of the catalog list that MainFragment reads with Gson, for example
 * {"name": "Power", "description": "Digital face", "url": "http://..."}.
 */
public class Watch {
    private String name;
    private String description;
    private String url;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Address of the watch face's store page.
     */
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Watch{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
