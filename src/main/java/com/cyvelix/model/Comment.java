/*
 * A serializable bean for one conversation reply: its text, creation time, author, attachments and
 * send state. Only list and messageStatu have defaults.
 */
package com.cyvelix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One reply in a ticket conversation, with its attachments and local send state. */
public class Comment implements Serializable {

    private String content;
    private String created_at;
    private String author_name;
    /**
     * Starts as an empty list, so getList never returns null unless setList is given null.
     */
    private List<Attachment> list = new ArrayList<>();
    /**
     * Defaults to SUCCESS, so a comment built without a state counts as sent; a local reply needs
     * SENDING set explicitly.
     */
    private MessageStatu messageStatu = MessageStatu.SUCCESS;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public List<Attachment> getList() {
        return list;
    }

    public void setList(List<Attachment> list) {
        this.list = list;
    }

    public MessageStatu getMessageStatu() {
        return messageStatu;
    }

    public void setMessageStatu(MessageStatu messageStatu) {
        this.messageStatu = messageStatu;
    }
}
