package net.quanotec.app.yodoosaas.entity;

/** Cost-centre organisation of a user; same shape as Company. */
public class OrgDto extends Company {
}
