/*
 * Holds one building entry as a serializable bean: title, summary, a file reference, two image
 * references, video identifiers, free and favorite flags, and a list of BuildingImage objects.
 * Every getter and setter reads or writes its field directly, with no checks or conversions. The
 * image list starts empty. addImageToArray appends to whichever list the object holds at that
 * moment, so it works on the starting list or on one given through setImages.
 */
package com.dalrirex.minecrafthouses.objects;

import java.io.Serializable;
import java.util.ArrayList;

import models.BuildingImage;

public class ObjectBuilding implements Serializable {

    private String ID;
    private String Title;
    private String Summary;
    private String File;
    private String Image;
    private String Image2;
    private String YouTubeID;
    /**
     * Starts as an empty list so addImageToArray works without a prior setImages call. If
     * setImages(null) is called, a later add throws NullPointerException.
     */
    private ArrayList<BuildingImage> images = new ArrayList<BuildingImage>();

    private String VideoURL;


    private boolean Free;

    private boolean IsFavorite;



    /**
     * Método para añadir la imagen que le pasamos al array de imagenes
     *
     * @param buildingImage Imagen que añadiremos al array
     */
    public void addImageToArray(BuildingImage buildingImage) {
        // No check is made for duplicates or null, so both are appended as they come.
        images.add(buildingImage);
    }


    public String getFile() {
        return this.File;
    }

    public String getID() {
        return this.ID;

    }

    public String getImage() {
        return this.Image;
    }

    public String getImage2() {
        return this.Image2;
    }

    public ArrayList<BuildingImage> getImages() {
        // Returns the held list itself rather than a copy, so a caller's changes to it show up in
        // this object.
        return this.images;
    }

    public String getSummary() {
        return this.Summary;
    }

    public String getTitle() {
        return this.Title;
    }

    public String getVideoURL() {
        return this.VideoURL;
    }

    public String getYouTubeID() {
        return this.YouTubeID;
    }

    public boolean isFavorite() {
        return IsFavorite;
    }

    public boolean isFree() {
        return this.Free;
    }

    public void setFavorite(boolean IsFavorite) {
        this.IsFavorite = IsFavorite;
    }

    public void setFile(String File) {
        this.File = File;
    }

    public void setFree(boolean Free) {
        this.Free = Free;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setImage(String Image) {
        this.Image = Image;
    }

    public void setImage2(String Image2) {
        this.Image2 = Image2;
    }

    public void setImages(ArrayList<BuildingImage> images) {
        this.images = images;
    }

    public void setSummary(String Summary) {
        this.Summary = Summary;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setVideoURL(String VideoURL) {
        this.VideoURL = VideoURL;
    }

    public void setYouTubeID(String YouTubeID) {
        this.YouTubeID = YouTubeID;
    }
}
