package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Common base of the server models; subclasses declare their own fields. */
public class BaseModel implements Serializable {
}
