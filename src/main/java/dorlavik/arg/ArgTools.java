/*
 * Builds the argument page of a cell's function: one row per procedure argument with its
 * caption, an editor (text field, check box or combo box) and a link button. A row keeps the
 * edited value and writes it, converted to the argument's type, when it is applied.
 */
package dorlavik.arg;

import algart.ASysProcInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dorlavik.cell.Link;

public class ArgTools {

    /**
     * Adds a row for each argument of procInfo to box. The rows are direct children of the box, so
     * applying the page applies every row.
     */
    public static void addArgComponents(ArgOwner owner, ASysProcInfo procInfo, Box box) {
        ASysProcInfo.Arg[] args = procInfo.getArgArray();
        for (int i = 0; i < args.length; i++) {
            // An abandoned build stops before its next row.
            if (owner instanceof ArgOwnerAbstract && ((ArgOwnerAbstract) owner).isProgressively() != null)
                return;
            box.add(new ArgRow(owner, args[i]));
        }
    }

    static boolean isBoolean(String className) {
        return "boolean".equalsIgnoreCase(className);
    }

    static boolean isNumber(String className) {
        String t = className.toLowerCase();
        return t.equals("double") || t.equals("float") || t.equals("int") || t.equals("integer")
            || t.equals("long") || t.equals("short") || t.equals("byte");
    }

    /**
     * Converts an edited value to the argument's class: text or a number of another kind becomes
     * the number type, text becomes a boolean; anything else is kept. Empty text for a number gives
     * null. For example "3" for "int" gives Integer 3 and "2.5" for "double" gives Double 2.5.
     */
    static Object toType(Object value, String className) {
        if (value == null)
            return null;
        if (isBoolean(className)) {
            if (value instanceof Boolean)
                return value;
            return Boolean.valueOf(String.valueOf(value).trim());
        }
        if (!isNumber(className))
            return value;
        String t = className.toLowerCase();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (t.equals("double")) return Double.valueOf(n.doubleValue());
            if (t.equals("float")) return Float.valueOf(n.floatValue());
            if (t.equals("long")) return Long.valueOf(n.longValue());
            if (t.equals("short")) return Short.valueOf(n.shortValue());
            if (t.equals("byte")) return Byte.valueOf(n.byteValue());
            return Integer.valueOf(n.intValue());
        }
        String s = String.valueOf(value).trim();
        if (s.length() == 0)
            return null;
        if (t.equals("double")) return Double.valueOf(s);
        if (t.equals("float")) return Float.valueOf(s);
        if (t.equals("long")) return Long.valueOf(s);
        if (t.equals("short")) return Short.valueOf(s);
        if (t.equals("byte")) return Byte.valueOf(s);
        return Integer.valueOf(s);
    }

    /**
     * One argument: caption on the left, editor in the middle, link button on the right.
     */
    static class ArgRow extends JPanel implements ArgComponent {
        final ArgOwner owner;
        final ASysProcInfo.Arg arg;
        /**
         * The edited value: a Link, the text of the text field, a Boolean of the check box, the
         * value of the chosen enum, or the default shown for an argument with no value.
         */
        Object value;
        /**
         * Raised while the editor is filled from value, so its listeners report nothing.
         */
        boolean isSetting;
        JTextField textField;
        JCheckBox checkBox;
        JComboBox comboBox;
        final ArgLinkComponent linker;

        ArgRow(ArgOwner owner, ASysProcInfo.Arg arg) {
            super(new BorderLayout(4, 0));
            this.owner = owner;
            this.arg = arg;
            setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 2));

            value = owner.getArgValue(arg.name);
            boolean isObject = arg.enums == null && !isBoolean(arg.className)
                && !isNumber(arg.className) && !"String".equals(arg.className);
            // An argument with no value shows its default: for an object, the cell the owner
            // proposes, otherwise the procedure's default value. It is stored only on apply.
            boolean isDefault = false;
            if (value == null) {
                value = isObject ? owner.getDefaultLink(arg.className) : arg.defaultValue;
                isDefault = value != null;
            }

            JLabel caption = new JLabel(arg.caption != null && arg.caption.length() > 0 ? arg.caption : arg.name);
            caption.setToolTipText(arg.description);
            Dimension d = caption.getPreferredSize();
            caption.setPreferredSize(new Dimension(Math.max(d.width, 120), d.height));
            add(caption, BorderLayout.WEST);

            JComponent editor;
            if (arg.enums != null) {
                editor = comboBox = new JComboBox(arg.enums);
                comboBox.setRenderer(new DefaultListCellRenderer() {
                    public Component getListCellRendererComponent(JList list, Object item, int index,
                        boolean isSelected, boolean cellHasFocus) {
                        Object text = item instanceof ASysProcInfo.Arg.Enum ? ((ASysProcInfo.Arg.Enum) item).text : item;
                        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
                    }
                });
                comboBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (isSetting || comboBox.getSelectedIndex() < 0)
                            return;
                        edited(((ASysProcInfo.Arg.Enum) comboBox.getSelectedItem()).value);
                    }
                });
            } else if (isBoolean(arg.className)) {
                editor = checkBox = new JCheckBox();
                checkBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (!isSetting)
                            edited(Boolean.valueOf(checkBox.isSelected()));
                    }
                });
            } else if (!isObject) {
                editor = textField = new JTextField();
                textField.getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void changedUpdate(DocumentEvent e) {
                        if (!isSetting)
                            edited(textField.getText());
                    }
                });
            } else {
                // An object can only be linked; the row names the class it expects.
                editor = new JLabel(arg.className);
            }
            editor.setToolTipText(arg.description);
            add(editor, BorderLayout.CENTER);

            linker = owner.newArgLinker(arg.name, this);
            add(linker, BorderLayout.EAST);
            showValue();

            // A shown default counts as an edit once the page is visible, so it can be applied.
            if (isDefault) {
                owner.addArgOwnerUIReadyListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ArgRow.this.owner.fireArgChanged(new ArgEvent(ArgRow.this.owner, ArgRow.this.arg.name));
                    }
                });
            }
        }

        /**
         * Fills the editor from value. A Link is shown on the link button and leaves the editor
         * blank.
         */
        void showValue() {
            isSetting = true;
            try {
                boolean isLink = value instanceof Link;
                if (textField != null)
                    textField.setText(isLink || value == null ? "" : String.valueOf(value));
                if (checkBox != null)
                    checkBox.setSelected(!isLink && value != null && Boolean.valueOf(String.valueOf(value).trim()).booleanValue());
                if (comboBox != null) {
                    int index = -1;
                    for (int i = 0; !isLink && value != null && i < arg.enums.length; i++)
                        if (arg.enums[i].value.equals(String.valueOf(value)))
                            index = i;
                    comboBox.setSelectedIndex(index);
                }
                linker.setLink(isLink ? (Link) value : null);
            } finally {
                isSetting = false;
            }
        }

        /**
         * A value typed or chosen in the editor replaces a link.
         */
        void edited(Object newValue) {
            value = newValue;
            linker.setLink(null);
            owner.fireArgChanged(new ArgEvent(owner, arg.name));
        }

        public void setArgComponentValue(String argName, Link link) {
            if (!arg.name.equals(argName))
                return;
            value = link;
            showValue();
            owner.fireArgBinded(new ArgEvent(owner, argName));
            owner.fireArgChanged(new ArgEvent(owner, argName));
        }

        public Object getArgComponentValue(String argName) {
            return arg.name.equals(argName) ? value : null;
        }

        /**
         * A Link is written as it is; other values are converted to the argument's class. Text
         * that is not a number of that class is refused with a beep and leaves the stored value.
         */
        public void apply() {
            if (value == null && owner.getArgValue(arg.name) == null)
                return;
            if (value instanceof Link) {
                owner.setArgValue(arg.name, value);
                return;
            }
            try {
                owner.setArgValue(arg.name, toType(value, arg.className));
            } catch (NumberFormatException e) {
                Toolkit.getDefaultToolkit().beep();
                System.out.println("Argument " + arg.name + " needs a " + arg.className + ": " + value);
            }
        }

        /**
         * Rows keep their own height in the vertical box and only stretch in width.
         */
        public Dimension getMaximumSize() {
            return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
        }
    }
}
