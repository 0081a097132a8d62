package com.ixmelia.raldafen.power.json;

/**
 * One place of a Yahoo geo.places answer, read with Gson, for example
 * {"name": "Oslo", "country": {"code": "NO", "content": "Norway"},
 * "centroid": {"latitude": "59.91", "longitude": "10.75"}}.
 */
public class Place {
    public String name;
    public Country country;
    public Centroid centroid;

    public static class Country {
        public String code;
        public String content;
    }

    /**
     * The middle of the place; Yahoo writes the numbers as strings, which Gson reads as doubles.
     */
    public static class Centroid {
        public double latitude;
        public double longitude;
    }

    /**
     * The name with its country, e.g. "Oslo, Norway".
     */
    @Override
    public String toString() {
        return country == null ? name : name + ", " + country.content;
    }
}
