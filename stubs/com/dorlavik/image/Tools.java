/* Replacement for the maker's image library: loading, saving and a few simple image and number functions. */
package com.dorlavik.image;

import algart.lib.AImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Tools {
    public static final String[] FILE_TYPES = {"png", "jpg", "jpeg", "bmp", "gif"};

    public static AImage loadImageFromFile(String fileName) throws IOException {
        BufferedImage img = ImageIO.read(new File(fileName));
        if (img == null) throw new IOException("Not an image: " + fileName);
        return new AImage(img, new File(fileName).getName());
    }

    public static void saveToFile(AImage image, String fileName) throws IOException {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        BufferedImage img = image.getImage();
        if (!ext.equals("png") && !ext.equals("gif")) {
            BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.getGraphics().drawImage(img, 0, 0, null);
            img = rgb;
        }
        if (!ImageIO.write(img, ext.equals("jpeg") ? "jpg" : ext, new File(fileName)))
            throw new IOException("Unknown image type: " + fileName);
    }

    public static AImage invert(AImage image) {
        BufferedImage s = image.getImage();
        BufferedImage r = new BufferedImage(s.getWidth(), s.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < s.getHeight(); y++)
            for (int x = 0; x < s.getWidth(); x++)
                r.setRGB(x, y, ~s.getRGB(x, y) & 0xFFFFFF);
        return new AImage(r, "Inverted");
    }

    public static AImage toGray(AImage image) {
        BufferedImage s = image.getImage();
        BufferedImage r = new BufferedImage(s.getWidth(), s.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        r.getGraphics().drawImage(s, 0, 0, null);
        return new AImage(r, "Gray");
    }

    public static double add(double a, double b) {
        return a + b;
    }

    public static double multiply(double a, double b) {
        return a * b;
    }
}
