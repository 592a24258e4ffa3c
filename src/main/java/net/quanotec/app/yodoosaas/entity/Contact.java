package net.quanotec.app.yodoosaas.entity;

/** Contact found by the contact search. */
public class Contact {
}
