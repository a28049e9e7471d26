/*
 * Supplies argument values, configuration elements, execution environments and editor layout to
 * argument components, all drawn from the cell, link and panel held by the thread given at
 * construction. Argument values live in the cell procedure's argument list, while configuration
 * lives under the cell's "args" element in the panel configuration. Link buttons made here share
 * one listener. Default links are searched on the Swing event thread by a DefaultLinkFinder.
 */
package dorlavik.frame;

import algart.ASysEnv;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import dorlavik.arg.ArgComponent;
import dorlavik.arg.ArgLinkComponent;
import dorlavik.arg.ArgOwnerAbstract;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;

/**
 * Argument owner for the function arguments of the cell handled by a CreateFunctionArgContainerThread.
 */

class FunctionArgOwner extends ArgOwnerAbstract {
    /**
     * Created on the first getEnv call; it maps each name to one environment that is reused
     * afterwards.
     */
    Map envs;
    /**
     * Collects every ArgLinkComponent made by newArgLinker.
     */
    ArrayList buttonList = new ArrayList();
    /**
     * One listener serves all link buttons and reaches the panel through this owner.
     */
    ActionListener buttonActionListener = new LinkChooserButtonListener(this);

    final SPanel.CreateFunctionArgContainerThread thread;
    
    FunctionArgOwner(SPanel.CreateFunctionArgContainerThread thread) {
        this.thread = thread;
    }

    public Object getArgValue(String name) {
        Proc.Arg arg = thread.cell.proc.getArg(name);
        return arg == null ? null : arg.value;
    }

    public void setArgValue(String name, Object value) {
        // A protected argument is ignored entirely: it is neither updated nor added.
        if (thread.panel.sConf.isCellFunctionArgProtected(thread.link.single(),name))
        return;
        Proc.Arg arg = thread.cell.proc.getArg(name);
        // An existing argument is updated in place; an unknown name is appended as a new Proc.Arg.
        if (arg != null)
            arg.value = value;
        else
            thread.cell.proc.argList.add(new Proc.Arg(name,value));
    }

    public Link getDefaultLink(final String className) {
        // With no local folder there is no search, so the thread's own link is the default.
        if (thread.panel.localFolder == null)
            return thread.link;
        // The one-element array lets the Runnable hand back its answer. invokeAndWait returns only
        // after the finder has run, so result[0] is final when read.
        final Link[] result = new Link[1];
        try {
        SwingUtilities.invokeAndWait(
            new DefaultLinkFinder(this,result,className));
        }
        catch (Exception e) {
            // On failure the trace is printed and the method falls back to thread.link.
            e.printStackTrace();
        }
        return result[0] != null ? result[0] : thread.link;
    }

    public Object toObject(Object object) {
        if (object instanceof Link) {
            // The cast selects the Link overload, which replaces a link with its cell's value;
            // other objects pass through unchanged.
            return toObject((Link)object);
        } else {
            return object;
        }
    }

    public Object toObject(Link link) {
        Cell cell = thread.panel.sModel1.getCell(link);
        // A link with no cell in the model yields null.
        if (cell == null)
            return null;
        return cell.value;
    }

    public ASysEnv getEnv(String name) {
        // On the first request for a name, sysExec creates the environment; later requests return
        // that same instance.
        if (envs == null)
            envs = new HashMap();
        ASysEnv env = (ASysEnv) envs.get(name);
        if (env != null)
            return env;
        env = thread.panel.sysExec.createEnv();
        envs.put(name, env);
        return env;
    }

    public Element getArgsElement() {
        return thread.panel.argOwner_getArgsElement(thread.link.single());
    }

    public Element getArgElement(String name) {
        Element elem = SConf.getElementByTagName(
            thread.panel.sConf.getCellElement(thread.link.single(), true),
            "args", true);
        // Only direct children are scanned, and non-element nodes and elements not named "arg" are
        // skipped. The first "arg" whose name attribute matches is returned.
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element argElem = (Element) n;
            if (!"arg".equals(argElem.getNodeName()))
                continue;
            if (argElem.getAttribute("name").equals(name))
                return argElem;
        }
        // When nothing matches, a new "arg" element carrying the name is added, so later calls for
        // that name find it.
        Element newArgElem = SConf.addElementByTagName(elem, "arg");
        newArgElem.setAttribute("name", name);
        return newArgElem;
    }
    
    public ArgLinkComponent newArgLinker(String argName, ArgComponent argComponent) {
        ArgLinkComponent result = new ArgLinkComponent(argName, argComponent);
        buttonList.add(result);

        // Outside panel mode the button is disabled and never wired to the listener.
        if (thread.panel.isPanel) {
            result.addActionListener(buttonActionListener);
        } else {
            result.setEnabled(false);
        }
        return result;
    }

    public Dimension getArgAdvancedEditorPreferredSize() {
        // The editor may use the split pane's size minus the divider, e.g. a height of 400 with a
        // divider of 5 gives 395.
        Dimension d = thread.panel.jSplitPane2.getSize();
        d.height -= thread.panel.jSplitPane2.getDividerSize();
        return d;
    }

    public void setArgAdvancedEditor(JComponent enablerPanel) {
        // Clearing when nothing is shown is a no-op.
        if (enablerPanel == null && thread.panel.jSplitPane2.getBottomComponent() == null)
            return;
        thread.panel.jSplitPane2.setBottomComponent(enablerPanel);
        // Divider location 0 gives the bottom editor the whole pane; 16384 pushes the divider far
        // down, hiding the bottom area.
        if (enablerPanel != null)
            thread.panel.jSplitPane2.setDividerLocation(0);
        else
            thread.panel.jSplitPane2.setDividerLocation(16384);
    }

    public void repaint() {
        // Re-adding the container and validating makes the viewport lay out the rebuilt argument
        // components.
        JViewport viewport = thread.panel.jScrollPaneFunctionArgs.getViewport();
        viewport.removeAll();
        viewport.add(thread.panel.boxFunctionArgsContainer,null);
        viewport.validate();
    }
}
