/*
 * Replacement for the maker's applet context: what an Applet sees of its table. The tab's title,
 * icon and tooltip and the visible side tabs are bound properties ("title", "icon", "toolTip",
 * "visibleTabs"); process, cell-focus and save events go to the listeners the applet adds.
 * SPanel.AppletContext implements the access to cells and the table's layout.
 */
package com.simagis.model.applet;

import algart.ASysEnv;
import dorlavik.cell.Link;
import dorlavik.cell.renderer.BackgroundPainter;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

import org.w3c.dom.Element;

public abstract class AppletContext {
    public interface ProcessListener {
        void started(ProcessEvent e);
        void stoped(ProcessEvent e);
    }

    public interface CellFocusListener {
        void focused(CellFocusEvent e);
    }

    public interface SaveListener {
        void beforeSave(SaveEvent e);
        void afterSave(SaveEvent e);
    }

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final List<ProcessListener> processListeners = new CopyOnWriteArrayList<>();
    private final List<CellFocusListener> cellFocusListeners = new CopyOnWriteArrayList<>();
    private final List<SaveListener> saveListeners = new CopyOnWriteArrayList<>();
    private String visibleTabs, title = "Applet", toolTip;
    private Icon icon;

    /** Runs an action script on the table, as a tool-bar action does. */
    public abstract Thread startAction(String actions);

    public abstract ASysEnv getASysEnv();

    public abstract boolean isStateChanged();

    public abstract void setStateChanged();

    public abstract Element getConfElement(String name, boolean createIfNotExists);

    public abstract Element removeConfElement(Element element);

    /** Value of the cell at link, or null when the cell is empty. */
    public abstract Object getValueAt(Link link);

    public abstract Object[] getValuesAt(Link link);

    public abstract void putValueAt(Link link, Object value);

    public abstract String getTitleAt(Link link);

    public abstract void putTitleAt(Link link, String value);

    public abstract String getFuncNameAt(Link link);

    public abstract void putFuncNameAt(Link link, String value);

    public abstract Object getFuncArgAt(Link link, String name);

    public abstract void putFuncArgAt(Link link, String name, Object value);

    public abstract Link getFocused();

    public abstract void setFocused(Link link);

    public abstract void setFocused(Link link, boolean select, boolean scroll);

    public abstract int getRowHeight(int row);

    public abstract void setRowHeight(int row, int value);

    public abstract int getColWidth(int col);

    public abstract void setColWidth(int col, int value);

    public abstract int getRowCount();

    public abstract void setRowCount(int value);

    public abstract int getColCount();

    public abstract void setColCount(int value);

    public abstract void setRowColor(int row, Color color);

    public abstract void setColColor(int col, Color color);

    public abstract void setCellColor(int row, int col, Color color);

    public abstract void setRowBackgroundPainter(int row, BackgroundPainter backgroundPainter);

    public abstract void setColBackgroundPainter(int col, BackgroundPainter backgroundPainter);

    public abstract void setCellBackgroundPainter(int row, int col, BackgroundPainter backgroundPainter);

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void addProcessListener(ProcessListener l) {
        processListeners.add(l);
    }

    public void addCellFocusListener(CellFocusListener l) {
        cellFocusListeners.add(l);
    }

    public void addSaveListener(SaveListener l) {
        saveListeners.add(l);
    }

    /** Comma-separated subset of "function", "object" and "library". */
    public void setVisibleTabs(String tabs) {
        String old = visibleTabs;
        visibleTabs = tabs;
        support.firePropertyChange("visibleTabs", old, tabs);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        String old = title;
        title = value;
        support.firePropertyChange("title", old, value);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon value) {
        Icon old = icon;
        icon = value;
        support.firePropertyChange("icon", old, value);
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String value) {
        String old = toolTip;
        toolTip = value;
        support.firePropertyChange("toolTip", old, value);
    }

    protected void fireProcessListenerStarted(ProcessEvent e) {
        for (ProcessListener l : processListeners)
            l.started(e);
    }

    protected void fireProcessListenerStoped(ProcessEvent e) {
        for (ProcessListener l : processListeners)
            l.stoped(e);
    }

    protected void fireCellFocusListenerFocused(CellFocusEvent e) {
        for (CellFocusListener l : cellFocusListeners)
            l.focused(e);
    }

    protected void fireSaveListenerBeforeSave(SaveEvent e) {
        for (SaveListener l : saveListeners)
            l.beforeSave(e);
    }

    protected void fireSaveListenerAfterSave(SaveEvent e) {
        for (SaveListener l : saveListeners)
            l.afterSave(e);
    }
}
