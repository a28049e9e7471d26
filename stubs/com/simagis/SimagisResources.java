/*
 * Replacement for the maker's resource holder: the window icon, drawn here, and the home, support
 * and updates addresses. Each address comes from a system property (s7.web.home, s7.web.support,
 * s7.web.updates) and defaults to a page of the local help folder beside the library folder.
 */
package com.simagis;

import algart.ASystem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

public class SimagisResources {
    private static Image icon;

    /** A 16x16 picture of a small table with a highlighted cell; drawn once and reused. */
    public static synchronized Image getSimagisIconImage() {
        if (icon == null) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 16, 16);
            g.setColor(new Color(70, 130, 200));
            g.fillRect(6, 6, 4, 4);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(0, 0, 15, 15);
            for (int i = 5; i <= 10; i += 5) {
                g.drawLine(i, 0, i, 15);
                g.drawLine(0, i, 15, i);
            }
            g.dispose();
            icon = img;
        }
        return icon;
    }

    public static String getHomeUri() {
        return uri("s7.web.home", "index.html");
    }

    public static String getSupportUri() {
        return uri("s7.web.support", "support.html");
    }

    public static String getUpdatesUri() {
        return uri("s7.web.updates", "updates.html");
    }

    private static String uri(String property, String helpPage) {
        String value = System.getProperty(property);
        if (value != null)
            return value;
        File help = new File(new File(ASystem.getLibraryPath()).getAbsoluteFile().getParentFile(), "help");
        return new File(help, helpPage).toURI().toString();
    }
}
