package com.ixmelia.raldafen.power.json;

import java.util.List;

/**
 * The "results" of a Yahoo geo.places query: the places that match the searched text.
 */
public class PlaceResult {
    public List<Place> place;
}
