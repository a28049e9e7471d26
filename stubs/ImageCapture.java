/* Stand-in for the camera and TWAIN scanner drivers: each capture gives a blank 320x240 image. */
import algart.lib.AImage;

import java.awt.image.BufferedImage;

public class ImageCapture {
    static AImage blank(String title) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        return new AImage(img, title);
    }

    public static AImage captureVideo(boolean autoCloseWindow, boolean captureGray, String scaleList) {
        return blank("Video");
    }

    public static AImage twainAcquire(String dataSource, String transferMode, boolean autoCloseWindow, boolean showUserInterface, String scaleList) {
        return blank("TWAIN");
    }
}
