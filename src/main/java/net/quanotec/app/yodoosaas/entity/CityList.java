/*
 * Wraps the list of CitySortModel entries, which is null when the response has none.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** Group of cities returned by the city list service. */
public class CityList {
    private List<CitySortModel> list;

    public List<CitySortModel> getList() {
        return list;
    }
}
