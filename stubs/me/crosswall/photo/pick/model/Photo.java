package me.crosswall.photo.pick.model;

// Small working replacement for the photo picker library (not served): one picture on the device.

public class Photo {

    private final String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
