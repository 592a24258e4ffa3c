/*
 * One read-only class serves both a rating item, by id and name, and a given score tied to an item
 * through scoreItemId.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A TMC rating item, or a given score for one (scoreItemId). */
public class TmcRating implements Serializable {
    private int id;
    private String name;
    /**
     * A float that reads 0.0 when unset.
     */
    private float score;
    private int scoreItemId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getScore() {
        return score;
    }

    public int getScoreItemId() {
        return scoreItemId;
    }
}
