/*
 * Serializable so that it can travel inside a Plan, which is itself Serializable and keeps a list
 * of these; every field is filled through a setter.
 */
package app.model;

import java.io.Serializable;

/**
 * One feature that a subscription plan offers.
 */
public class Feature implements Serializable {

    private String id;
    private String title;
    private String summary;
    private String image;

    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }

    public void setImage(String image) { this.image = image; }
}
