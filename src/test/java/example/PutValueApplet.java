/*
 * An applet outside package dorlavik.frame that writes a cell through the context it is handed.
 */
package example;

import com.simagis.model.applet.Applet;
import com.simagis.model.applet.AppletContext;

import dorlavik.cell.Link;

import javax.swing.JPanel;

public class PutValueApplet extends JPanel implements Applet {
    public void init(AppletContext context) {
        context.putValueAt(new Link("C3"), "from applet");
    }

    public void done(AppletContext context) {
    }
}
