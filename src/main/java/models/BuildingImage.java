/*
 * Serializable, so an image can travel inside an Intent or Bundle. Every field starts null and is
 * filled one at a time through the setters.
 */
package models;

import java.io.Serializable;

/**
 * One image of a building (its file name on the image server) with its description.
 */
public class BuildingImage implements Serializable {

    private String id;
    private String image;
    private String description;

    public void setId(String id) { this.id = id; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public void setDescription(String description) { this.description = description; }
}
