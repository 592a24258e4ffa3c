package net.quanotec.app.yodoosaas.entity;

/** International city; same shape as CitySortModel. */
public class InternationalCity extends CitySortModel {
}
