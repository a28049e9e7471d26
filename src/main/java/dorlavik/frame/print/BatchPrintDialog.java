/*
 * Window that prints the values of a set of cells, one page per cell: an image is scaled to fit
 * the page, an HTML text or page is laid out at the page width, any other value is printed as
 * text; content taller than the page is scaled down to fit. The list shows the cells; Print opens
 * the print dialog with the shared print settings and prints in the background.
 */
package dorlavik.frame.print;

import algart.ASysEnv;
import algart.lib.AImage;
import algart.lib.HtmlPage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.DialogOwner;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;

/**
 * The dialog paints its own pages as the Printable, and the page index is the index into values
 * and titles.
 */
public class BatchPrintDialog extends JDialog implements Printable {
    final ASysEnv env;
    final List values, titles;
    /**
     * The attribute set is shared with other printing code; here a DialogOwner is added only while
     * the print dialog is open, and the dialog writes the user's choices back into the set.
     */
    final PrintRequestAttributeSet attributes;
    final JLabel status = new JLabel(" ");
    final JButton printButton = new JButton("Print...");

    /**
     * values, titles and links are parallel lists of the cells to print; env is released when the
     * window closes.
     */
    public BatchPrintDialog(ASysEnv env, List values, List titles, List links,
                            PrintRequestAttributeSet attributes, Frame owner) {
        // The dialog is not modal, so its owner window stays usable while printing runs.
        super(owner, "Print", false);
        this.env = env;
        this.values = values;
        this.titles = titles;
        this.attributes = attributes;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // One list entry per value, such as "B3  Histogram  (2)" for the second page; links and
        // titles are read by the same index and must have at least as many entries as values.
        String[] items = new String[values.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = links.get(i) + (titles.get(i) != null ? "  " + titles.get(i) : "")
                + "  (" + (i + 1) + ")";
        JScrollPane list = new JScrollPane(new JList(items));
        list.setPreferredSize(new Dimension(320, 160));
        JButton close = new JButton("Close");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(printButton);
        buttons.add(close);
        JPanel south = new JPanel(new BorderLayout());
        south.add(status, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.EAST);
        getContentPane().add(list, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This calls the no-argument print() of this class, not the Printable method with
                // the same name.
                print();
            }
        });
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    public void dispose() {
        super.dispose();
        // The environment is released only after the window is disposed, since this dialog is
        // given the env to own.
        if (env != null)
            env.dispose();
    }

    /**
     * Shows the print dialog above this window, then prints on another thread.
     */
    void print() {
        final PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        job.setJobName(getTitle());
        // The owner places the print dialog above this window; the finally block removes it again
        // so the shared set keeps no reference to this window.
        attributes.add(new DialogOwner(this));
        boolean ok;
        try {
            ok = job.printDialog(attributes);
        } finally {
            attributes.remove(DialogOwner.class);
        }
        if (!ok)
            return;
        // The button stays disabled until the background thread reports the end, so one window
        // never runs two jobs at once.
        printButton.setEnabled(false);
        status.setText("Printing...");
        new Thread("Print") {
            public void run() {
                // The success text is set beforehand and replaced by the exception message if
                // print throws.
                String text = "Printed " + values.size() + " page(s)";
                try {
                    job.print(attributes);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    text = "Error: " + ex.getMessage();
                }
                final String t = text;
                // The status label and the button are only changed on the event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        status.setText(t);
                        printButton.setEnabled(true);
                    }
                });
            }
        }.start();
    }

    public int print(Graphics graphics, PageFormat pf, int pageIndex) {
        // The printer job asks for pages 0, 1, 2 and so on until NO_SUCH_PAGE is returned, so the
        // page count is values.size().
        if (pageIndex >= values.size())
            return NO_SUCH_PAGE;
        Graphics2D g = (Graphics2D) graphics;
        // The origin is moved to the corner of the printable area, so 0, 0 is the top left of the
        // usable page.
        g.translate(pf.getImageableX(), pf.getImageableY());
        double w = pf.getImageableWidth(), h = pf.getImageableHeight();
        Object title = titles.get(pageIndex);
        // The title's baseline is placed one ascent down, and the text height plus 4 points is
        // taken off the usable height; for a font 15 points high, 19 points are reserved.
        if (title != null) {
            g.drawString(title.toString(), 0, g.getFontMetrics().getAscent());
            int th = g.getFontMetrics().getHeight() + 4;
            g.translate(0, th);
            h -= th;
        }
        Object value = values.get(pageIndex);
        if (value instanceof AImage) {
            BufferedImage image = ((AImage) value).getImage();
            // With no image, the page holds only the title.
            if (image == null)
                return PAGE_EXISTS;
            // The scale is capped at 1, so images are only ever shrunk; a 1200 by 800 image on a
            // 468 by 648 area gives min(0.39, 0.81) = 0.39 and prints at about 468 by 312.
            double scale = Math.min(1, Math.min(w / image.getWidth(), h / image.getHeight()));
            g.drawImage(image, 0, 0, (int) (image.getWidth() * scale),
                (int) (image.getHeight() * scale), null);
        } else {
            JComponent c = toComponent(value);
            // The width is fixed first, with a very large height, so that text and HTML wrap at
            // the page width; the preferred height read afterwards is the laid-out height.
            c.setSize((int) w, Integer.MAX_VALUE / 2);
            int ch = c.getPreferredSize().height;
            c.setSize((int) w, ch);
            // Only tall content is shrunk: a height of 1300 on a 650 point page gives 0.5, and the
            // width shrinks by the same factor, so the content then fills half the page width.
            double scale = Math.min(1, h / ch);
            g.scale(scale, scale);
            c.printAll(g);
        }
        return PAGE_EXISTS;
    }

    /**
     * A view of a non-image value laid out for printing.
     */
    static JComponent toComponent(Object value) {
        try {
            // An HtmlPage, or any value whose text starts with "<html" (case sensitive), is
            // printed as HTML; every other value falls through to plain text.
            if (value instanceof HtmlPage || value.toString().startsWith("<html")) {
                JEditorPane pane = new JEditorPane("text/html", "");
                if (value instanceof HtmlPage) {
                    File dir = ((HtmlPage) value).getDirectory();
                    // index.html in the page folder is used when it exists, otherwise the first
                    // .html file in listing order; if none is found, opening the missing file
                    // throws, and the value is printed as text.
                    File page = new File(dir, "index.html");
                    File[] files = dir.listFiles();
                    for (int i = 0; !page.exists() && files != null && i < files.length; i++)
                        if (files[i].getName().toLowerCase().endsWith(".html"))
                            page = files[i];
                    HTMLDocument doc = (HTMLDocument) pane.getDocument();
                    // The document base is set to the page folder so that relative images and
                    // links in the page resolve against it.
                    doc.setBase(dir.toURI().toURL());
                    InputStream in = new FileInputStream(page);
                    try {
                        pane.read(in, doc);
                    } finally {
                        in.close();
                    }
                } else {
                    pane.setText(value.toString());
                }
                return pane;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // An Object array is printed one element per line; any other value is printed as its
        // single toString.
        Object[] a = value instanceof Object[] ? (Object[]) value : new Object[] {value};
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < a.length; i++)
            sb.append(i > 0 ? "\n" : "").append(a[i]);
        JTextArea area = new JTextArea(sb.toString());
        // Word wrap keeps long lines within the width set in print.
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        return area;
    }
}
