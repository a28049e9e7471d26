/*
 * Component that paints one table cell: backgrounds, the title line, the value (an image as a
 * scaled thumbnail, an Error in red, other values as text), a marker with the function name, and
 * the selection. The static flags choose what its tooltip shows.
 */
package dorlavik.cell.renderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JTable;

import algart.ASysType;
import algart.lib.AImage;
import dorlavik.cell.Cell;
import dorlavik.cell.Error;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;

/**
 * Holds the state of one cell between set and paintComponent: set stores the table, cell, flags
 * and background settings and builds the tooltip, then paintComponent reads those fields. Painting
 * runs in layers: the table background, then each background setting, the title on the top line,
 * the function marker on the bottom line, the value in the space left between them, and last the
 * selection tint and the border. The tooltip comes from the static getToolTip, which reads the
 * static flags below.
 */
public class CellRenderer extends JComponent {
    /**
     * Static, so the flags are shared by every renderer and take effect on the next call of set.
     */
    public static boolean showToolTipsTitle = true;
    public static boolean showToolTipsObjectInfo = true;
    public static boolean showToolTipsLinkedCells = true;
    public static boolean showToolTipsDebugInfo = false;

    private JTable table;
    private Cell cell;
    private boolean selected, focused, chosen;
    /**
     * Painted in array order, so a later entry paints over an earlier one; null entries are
     * skipped.
     */
    private CellComponent[] backgrounds;

    /** Prepares painting of the cell at link; backgrounds are applied in order. */
    void set(JTable table, Cell cell, Link link, boolean selected, boolean focused, boolean chosen, CellComponent[] backgrounds) {
        this.table = table;
        this.cell = cell;
        this.selected = selected;
        this.focused = focused;
        this.chosen = chosen;
        this.backgrounds = backgrounds;
        // Rebuilt on each call, so the tooltip follows the cell's current value and procedure.
        setToolTipText(getToolTip(link, cell));
    }

    /** HTML tooltip with the parts the flags select, or null when titles are off. */
    public static String getToolTip(Link link, Cell cell) {
        // With titles off the whole tooltip is dropped, whatever the other flags say.
        if (!showToolTipsTitle)
            return null;
        StringBuffer sb = new StringBuffer("<html><b>").append(link);
        if (cell != null && cell.getTitle() != null)
            sb.append(' ').append(html(cell.getTitle()));
        sb.append("</b>");
        // An empty position gives only its address, for example "<html><b>B3</b></html>".
        if (cell == null)
            return sb.append("</html>").toString();
        if (showToolTipsObjectInfo && cell.value != null) {
            sb.append("<br>").append(html(ASysType.getClassName(cell.value)));
            if (cell.value instanceof AImage) {
                BufferedImage img = ((AImage) cell.value).getImage();
                sb.append(' ').append(img.getWidth()).append('x').append(img.getHeight());
            } else if (cell.value instanceof Error)
                sb.append(": ").append(html(cell.value.toString()));
        }
        if (showToolTipsLinkedCells && cell.proc != null) {
            sb.append("<br>").append(html(cell.proc.name));
            for (Iterator i = cell.proc.argList.iterator(); i.hasNext();) {
                Proc.Arg a = (Proc.Arg) i.next();
                sb.append("<br>&nbsp;").append(a.name).append(" = ").append(html(String.valueOf(a.value)));
            }
            for (Iterator i = cell.proc.resList.iterator(); i.hasNext();) {
                Proc.Res r = (Proc.Res) i.next();
                sb.append("<br>&nbsp;").append(r.name).append(" -&gt; ").append(r.link);
            }
        }
        if (showToolTipsDebugInfo) {
            sb.append("<br>modification ").append(cell.modification);
            if (cell.proc != null)
                sb.append(", last run ").append(cell.proc.lastExec).append(cell.proc.isUpdated ? ", updated" : "")
                    .append(cell.proc.enabled ? "" : ", disabled");
        }
        return sb.append("</html>").toString();
    }

    private static String html(String s) {
        // Cuts to 200 characters before escaping, so an entity such as "&amp;" is never split.
        String t = s.length() > 200 ? s.substring(0, 200) + "..." : s;
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    protected void paintComponent(Graphics g0) {
        // Works on a copy, so the font, clip and interpolation changes below stay off the caller's
        // Graphics; the copy is disposed at the end.
        Graphics2D g = (Graphics2D) g0.create();
        int w = getWidth(), h = getHeight();
        g.setColor(table.getBackground());
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < backgrounds.length; i++)
            if (backgrounds[i] != null)
                backgrounds[i].paintCellBackground(g, this, w, h);
        g.setFont(table.getFont());
        FontMetrics fm = g.getFontMetrics();
        // The value goes between top and bottom; a title takes one text line off the top and a
        // marker one line off the bottom.
        int top = 2, bottom = h - 2, lh = fm.getHeight();
        if (cell != null && cell.getTitle() != null) {
            g.setColor(Color.darkGray);
            g.setFont(table.getFont().deriveFont(Font.BOLD));
            g.drawString(cell.getTitle(), 3, top + fm.getAscent());
            g.setFont(table.getFont());
            top += lh;
        }
        if (cell != null && cell.proc != null) {
            // The marker keeps the part before '(' and after the last '.', so
            // "lib.Filters.blur(x)" shows "f: blur"; with no '.', lastIndexOf gives -1 and the
            // whole name stays.
            String name = cell.proc.name, shortName = name.indexOf('(') >= 0 ? name.substring(0, name.indexOf('(')) : name;
            g.setColor(cell.proc.enabled ? new Color(0, 0, 160) : Color.gray);
            g.setFont(table.getFont().deriveFont(Font.ITALIC));
            g.drawString("f: " + shortName.substring(shortName.lastIndexOf('.') + 1), 3, bottom - fm.getDescent());
            g.setFont(table.getFont());
            bottom -= lh;
        }
        Object v = cell == null ? null : cell.value;
        if (v instanceof AImage) {
            BufferedImage img = ((AImage) v).getImage();
            // Fits the width less 4 pixels and the value area's height, at most 4 times enlarged:
            // a 100x50 image in a cell 204 wide with 60 pixels of value area gets min(4, 2.0, 1.2)
            // = 1.2, so it is drawn 120x60 at x = 42.
            double s = Math.min(4, Math.min((w - 4.0) / img.getWidth(), (bottom - top) / (double) img.getHeight()));
            // When there is no room left, for example bottom at or above top, the scale is not
            // positive and no image is drawn.
            if (s > 0) {
                int iw = (int) (img.getWidth() * s), ih = (int) (img.getHeight() * s);
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(img, (w - iw) / 2, top + (bottom - top - ih) / 2, iw, ih, null);
            }
        } else if (v != null) {
            g.setColor(v instanceof Error ? Color.red : table.getForeground());
            // Keeps text out of the marker line.
            g.clipRect(0, 0, w, bottom);
            String[] lines = v.toString().split("\n");
            // A line is drawn only while it fits above bottom, its descent allowed to hang below.
            for (int i = 0; i < lines.length && top + lh <= bottom + fm.getDescent(); i++, top += lh)
                g.drawString(lines[i], 3, top + fm.getAscent());
            // Clears the clip so the tint and border below cover the whole cell.
            g.setClip(null);
        }
        Color sel = table.getSelectionBackground();
        if (selected) {
            // Alpha 70 of 255 leaves the value visible through the selection colour.
            g.setColor(new Color(sel.getRed(), sel.getGreen(), sel.getBlue(), 70));
            g.fillRect(0, 0, w, h);
        }
        if (focused || chosen) {
            // A chosen cell's green wins over focus; the two rectangles make a two-pixel frame.
            g.setColor(chosen ? new Color(0, 160, 0) : sel.darker());
            g.drawRect(0, 0, w - 1, h - 1);
            g.drawRect(1, 1, w - 3, h - 3);
        }
        g.dispose();
    }
}
