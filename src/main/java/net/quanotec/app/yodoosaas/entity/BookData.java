package net.quanotec.app.yodoosaas.entity;

/** Group of expense records in a claim bill detail. */
public class BookData {
}
