/* Replacement for the maker's algart library: an image object with a title. */
package algart.lib;

import algart.ASysObj;

import java.awt.image.BufferedImage;

public class AImage extends ASysObj {
    private final BufferedImage image;
    private String title;

    public AImage(BufferedImage image, String title) {
        this.image = image;
        this.title = title;
    }

    public BufferedImage getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClassName() {
        return "AImage";
    }

    public String toString() {
        return "AImage " + image.getWidth() + "x" + image.getHeight();
    }
}
