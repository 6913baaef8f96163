package ixmedex.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;

import org.junit.Test;

public class BrokerStartTest {

	@Test
	public void startServesTheBrokerWithTheShippedLibrary() throws Exception {
		TestBroker broker = new TestBroker("start", true);

		assertTrue(broker.printed.contains("ParsonsBroker Server ready."));
		assertTrue(Arrays.asList(LocateRegistry.getRegistry("127.0.0.1", 1235).list()).contains("ParsonsBroker"));
		ParsonsBrokerConfig cfg = broker.forEAs.getBrokerConfig();
		assertEquals(new File("Programs/Java").list().length, cfg.getNumberOfPrograms());
		assertEquals(new File("Transforms/Java").list().length, cfg.getNumberOfTransforms());
		assertTrue(cfg.getNumberOfTransforms() >= 3);
	}

	@Test
	public void loginKeepsAKnownStudentsIDAndGivesANewOneTheNext() throws Exception {
		TestBroker broker = new TestBroker("login", true);

		assertEquals(1, broker.forProblets.getStudentID("Hermione"));
		assertEquals(2, broker.forProblets.getStudentID("Ron"));
		assertEquals(1, broker.forProblets.getStudentID("Hermione"));
		assertEquals(3, broker.forProblets.getStudentID("Neville"));
	}
}
