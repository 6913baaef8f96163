package ixmedex.stubs;

import ixmedex.problet.ParsonsProblet;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Stand-in for the applet's host (a browser or applet viewer, which is not served for this
 * Java). It does the host's part and no more: a window holding a new ParsonsProblet, shown, with
 * init() and start() called. The applet's broker names resolve through stubs/hosts:
 * xvfb-run -a java -Djdk.net.hosts.file=stubs/hosts -cp target/classes ixmedex.stubs.AppletHost
 */
public class AppletHost {

	public static void main(String[] args) {
		// Sets no AppletStub, unlike a browser, so getParameter throws.
		ParsonsProblet problet = new ParsonsProblet();
		Frame frame = new Frame("ParsonsProblet");
		frame.add(problet);
		frame.setSize(400, 100);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				problet.stop();
				problet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		problet.init();
		problet.start();
	}
}
