/*
 * Runs one fixed exchange with a ParsonsBrokerProxy when the applet loads: init calls
 * setStudentID, getParsonsPuzzle and setParsonsEvaluation in that order, and paint draws a border
 * and the latest log message.
 */
package ixmedex.problet;

import java.applet.Applet;
import java.awt.Graphics;

import org.garlavio.lib.comm.rmi.ParsonsBrokerProxy;

public class ParsonsProblet extends Applet {
	private StringBuffer buffer;

	@Override
	public void init() {
		buffer = new StringBuffer();
		log("Pseudo Parsons Problem Applet is Initialized");
		String ip = "broker-one.example";
		int port = 1235;
		String rip = "broker-two.example";
		int rport = 1235;
		ParsonsBrokerProxy pbp = new ParsonsBrokerProxy(ip, port, rip, rport);
		pbp.setStudentID("Severus Snape");
		log("Sent student login");
		pbp.getParsonsPuzzle();
		log("Got ParsonsPuzzle");
		pbp.setParsonsEvaluation(42.0, 1000L, false);
		log("Sent evaluation data");
  }

	@Override
	public void paint(Graphics g) {
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.drawString(buffer.toString(), 5, 15);
  }

	/**
	 * Replaces the buffer instead of appending, so only the last message is drawn.
	 */
	private void log(String s) {
		buffer = new StringBuffer(s);
		repaint();
  }
}
