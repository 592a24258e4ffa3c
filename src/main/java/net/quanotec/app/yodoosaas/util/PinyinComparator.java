/*
 * Sorts CitySortModel entries. Entries with equal initials fall back to a case-insensitive
 * comparison of their full spellings. A missing initial is treated as "#", and a missing spelling
 * as empty.
 */
package net.quanotec.app.yodoosaas.util;

import net.quanotec.app.yodoosaas.entity.CitySortModel;

import java.util.Comparator;

/**
 * Orders cities by their pinyin initial, then spelling; "@" (hot/common) sorts first and "#"
 * last.
 */
public class PinyinComparator implements Comparator<CitySortModel> {

    @Override
    public int compare(CitySortModel o1, CitySortModel o2) {
        String h1 = o1.getSpellHead() == null ? "#" : o1.getSpellHead();
        String h2 = o2.getSpellHead() == null ? "#" : o2.getSpellHead();
        if (h1.equals(h2)) {
            String s1 = o1.getCitySpell() == null ? "" : o1.getCitySpell();
            String s2 = o2.getCitySpell() == null ? "" : o2.getCitySpell();
            return s1.compareToIgnoreCase(s2);
        }
        // These checks run before the plain comparison because '#' and '@' both come before every
        // letter in character order, and "#" would otherwise sort ahead of the letters.
        if (h1.equals("@") || h2.equals("#")) {
            return -1;
        }
        if (h1.equals("#") || h2.equals("@")) {
            return 1;
        }
        return h1.compareToIgnoreCase(h2);
    }
}
