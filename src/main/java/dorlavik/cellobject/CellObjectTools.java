/*
 * Makes the editor of the object page. The editor shows a value in the view that suits it: a
 * text field for text and numbers (a number keeps its type on apply), an image view for an image
 * and a read-only text view for anything else. It picks the view again whenever a value is set,
 * because the cell may get a value of another kind while it is shown.
 */
package dorlavik.cellobject;

import algart.lib.AImage;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CellObjectTools {

    public static CellObject getCellObject(Object value, CellObjectOwner owner) {
        ValueEditor editor = new ValueEditor(owner);
        editor.setCellObjectValue(value);
        return editor;
    }

    static class ValueEditor extends JPanel implements CellObject {
        final CellObjectOwner owner;
        /**
         * The value last set; the views other than the text field return it unchanged.
         */
        Object value;
        /**
         * Non-null while the text field is shown.
         */
        JTextField textField;
        /**
         * Raised while the text field is filled from code, so no edit is reported.
         */
        boolean isSetting;

        ValueEditor(CellObjectOwner owner) {
            super(new BorderLayout());
            this.owner = owner;
        }

        public void setCellObjectValue(Object value) {
            this.value = value;
            removeAll();
            textField = null;
            if (value == null || value instanceof String || value instanceof Number) {
                final JTextField field = textField = new JTextField();
                isSetting = true;
                try {
                    field.setText(value == null ? "" : value.toString());
                } finally {
                    isSetting = false;
                }
                field.getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void changedUpdate(DocumentEvent e) {
                        if (!isSetting)
                            owner.fireValueChanged(new CellObjectEvent(ValueEditor.this));
                    }
                });
                // Enter asks the owner to apply the edited value.
                field.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        owner.fireValueApply(new CellObjectEvent(ValueEditor.this));
                    }
                });
                JPanel top = new JPanel(new BorderLayout());
                top.add(field, BorderLayout.NORTH);
                add(top, BorderLayout.CENTER);
            } else if (value instanceof AImage) {
                AImage image = (AImage) value;
                BufferedImage bi = image.getImage();
                JLabel label = bi == null ? new JLabel("(no image)") : new JLabel(new ImageIcon(bi));
                label.setHorizontalAlignment(SwingConstants.LEFT);
                label.setVerticalAlignment(SwingConstants.TOP);
                label.setToolTipText(image.getTitle());
                add(new JScrollPane(label), BorderLayout.CENTER);
            } else {
                JTextArea area = new JTextArea(toText(value));
                area.setEditable(false);
                add(new JScrollPane(area), BorderLayout.CENTER);
            }
            revalidate();
            repaint();
        }

        /**
         * The text of the text field, parsed as the number type of the value that was set; text
         * that does not parse is refused with a beep and the set value is returned. Empty text for
         * a value that was null gives null.
         */
        public Object getCellObjectValue() {
            if (textField == null)
                return value;
            String text = textField.getText();
            if (value == null)
                return text.length() == 0 ? null : text;
            if (!(value instanceof Number))
                return text;
            String s = text.trim();
            try {
                if (value instanceof Integer) return Integer.valueOf(s);
                if (value instanceof Long) return Long.valueOf(s);
                if (value instanceof Float) return Float.valueOf(s);
                if (value instanceof Short) return Short.valueOf(s);
                if (value instanceof Byte) return Byte.valueOf(s);
                return Double.valueOf(s);
            } catch (NumberFormatException e) {
                Toolkit.getDefaultToolkit().beep();
                System.out.println("Not a number: " + text);
                return value;
            }
        }
    }

    /**
     * An array is shown one element a line; other values by their text.
     */
    static String toText(Object value) {
        if (!(value instanceof Object[]))
            return String.valueOf(value);
        Object[] array = (Object[]) value;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (i > 0)
                sb.append('\n');
            sb.append(array[i]);
        }
        return sb.toString();
    }
}
