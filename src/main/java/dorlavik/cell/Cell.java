/*
 * One table cell: its value (image, number, string, page, Error...), an optional procedure that
 * computes values, a title and the modification stamp the model uses to decide what to re-run.
 */
package dorlavik.cell;

import algart.ASysEnv;

public class Cell {
    public Object value;
    public Proc proc;
    /** Stamp from SModel.getModificationNext() of the last change of value. */
    public long modification;
    /** Set by the model from the table configuration; a protected title is not editable. */
    public boolean titleProtected;
    private String title;

    public Cell() {
    }

    public Cell(Object value) {
        this.value = value;
    }

    public Cell(Object value, String title) {
        this.value = value;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isTitleProtected() {
        return titleProtected;
    }

    /** Takes a copy of the other cell's value made by the environment. */
    public void assignValue(ASysEnv env, Cell from) {
        value = from.value == null ? null : env.cloneObject(from.value);
    }
}
