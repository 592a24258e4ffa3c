package net.quanotec.app.yodoosaas.entity;

/** Message delivered by the Alibaba push channel, parsed from its JSON content. */
public class AliPustMessage {
}
