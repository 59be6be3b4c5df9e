/*
 * Holds the text fields of a tapped server notification, read and written only through its getters
 * and setters.
 */
package com.miraria.globalhr.timecard.model;

/**
 * The data of a tapped server notification, kept as Gson JSON in Preferences until JavaScript
 * reads it.
 */
public class NotificationData {
    /**
     * Gson fills and writes these private fields by name, so each name must match its key in the
     * stored JSON. Renaming a field makes previously stored data read back as null for it.
     */
    private String action;
    private String sender;
    private String msg;
    private String content;
    private String title;
    private String type;
    private String data;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
