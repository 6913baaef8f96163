/*
 * Drives the problet side against a fresh broker. The applet's init logs in, fetches a puzzle and
 * sends an evaluation. The proxy falls back to its second address. Callback registration ignores a
 * duplicate and reports an unregister of an unknown client.
 */
package ixmedex.problet;

import static org.junit.Assert.assertEquals;

import ixmedex.broker.EvalDataForStudent;
import ixmedex.broker.TestBroker;
import ixmedex.rmishared.ParsonsGenotype;

import java.awt.image.BufferedImage;
import java.rmi.server.UnicastRemoteObject;
import java.util.regex.Pattern;

import javax.swing.DebugGraphics;

import org.garlavio.lib.comm.rmi.ParsonsBrokerProxy;
import org.garlavio.lib.comm.rmi.ParsonsEvaluation;
import org.garlavio.lib.comm.rmi.ParsonsRelayClientInterface;
import org.junit.Test;

/** The applet's broker names resolve to this machine through stubs/hosts (see pom.xml). */
public class ParsonsProbletTest {

	@Test(timeout = 60000)
	public void appletLogsInGetsAPuzzleAndSendsItsEvaluation() throws Exception {
		TestBroker broker = new TestBroker("applet", true);
		// Generation 0 with one genotype, so the applet's puzzle must be this one.
		broker.forEAs.setEAsMetaInfo(0, 1);
		ParsonsGenotype genotype = new ParsonsGenotype(0, new int[] { 2, 2 });
		broker.forEAs.setGenotype(genotype);

		ParsonsProblet applet = new ParsonsProblet();
		applet.init();

		// The applet's login is the only student, so its record is at index 0. init alone must
		// have sent the evaluation, with fitness 42, by the time it returns.
		EvalDataForStudent student = broker.savedStudents().get(0);
		assertEquals("Severus Snape", student.getStudentName());
		ParsonsEvaluation eval = student.getEvaluatedPuzzles().get(0);
		assertEquals(genotype.getHashValue(), eval.getHashValue());
		assertEquals(42.0, eval.getFitness(), 0);
		String[] shown = new String[1];
		applet.setSize(300, 40);
		// A DebugGraphics over an image whose drawString keeps the last string drawn, so the test
		// can read the status text the applet paints.
		applet.paint(new DebugGraphics(new BufferedImage(300, 40, BufferedImage.TYPE_INT_RGB).getGraphics()) {
			@Override
			public void drawString(String s, int x, int y) {
				shown[0] = s;
			}
		});
		assertEquals("Sent evaluation data", shown[0]);
	}

	@Test(timeout = 60000)
	public void theProxyFallsBackToTheSecondBrokerAddress() throws Exception {
		TestBroker broker = new TestBroker("fallback", true);

		// No registry is expected on port 1 of the first host, so the proxy must fall back to the
		// second address and the broker's port 1235. The saved student name shows that the login
		// reached the broker.
		new ParsonsBrokerProxy("broker-one.example", 1, "broker-two.example", 1235).setStudentID("Minerva");

		assertEquals("Minerva", broker.savedStudents().get(0).getStudentName());
	}

	@Test(timeout = 60000)
	public void aCallbackClientIsRegisteredOnceAndUnregisteredOnce() throws Exception {
		TestBroker broker = new TestBroker("callbacks", true);
		ParsonsRelayClientInterface client = new ParsonsRelayClientInterface() {
		};
		ParsonsRelayClientInterface stub = (ParsonsRelayClientInterface) UnicastRemoteObject.exportObject(client, 0);

		// Registers twice and unregisters twice with the same stub. The broker must treat the
		// second registration as a duplicate and report the second unregister as unknown.
		String printed = TestBroker.capture(() -> {
			broker.forProblets.registerForCallback(stub);
			broker.forProblets.registerForCallback(stub);
			broker.forProblets.unregisterForCallback(stub);
			broker.forProblets.unregisterForCallback(stub);
			return null;
		});

		assertEquals(1, count(printed, "Registered new client"));
		assertEquals(1, count(printed, "Unregistered client"));
		assertEquals(1, count(printed, "Unregister: Client wasn't registered."));
	}

	private static int count(String text, String part) {
		// Splitting with limit -1 keeps trailing empty parts, so the piece count minus one is the
		// number of occurrences, even when the text ends with the part. Pattern.quote makes the
		// part literal.
		return text.split(Pattern.quote(part), -1).length - 1;
	}
}
