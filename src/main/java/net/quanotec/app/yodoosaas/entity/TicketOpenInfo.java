package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Ticket opening (invoicing) info of the company. */
public class TicketOpenInfo implements Serializable {
}
