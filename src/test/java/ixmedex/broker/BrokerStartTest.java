/*
 * Starts a fresh broker through TestBroker and checks it over RMI. The tests check that the broker
 * announces itself and binds ParsonsBroker on port 1235, and that its library counts match the
 * shipped folders. They also check that login IDs are sequential, stable for a known name and
 * distinct under concurrent logins.
 */
package ixmedex.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class BrokerStartTest {

	@Test
	public void startServesTheBrokerWithTheShippedLibrary() throws Exception {
		TestBroker broker = new TestBroker("start", true);

		assertTrue(broker.printed.contains("ParsonsBroker Server ready."));
		assertTrue(Arrays.asList(LocateRegistry.getRegistry("127.0.0.1", 1235).list()).contains("ParsonsBroker"));
		ParsonsBrokerConfig cfg = broker.forEAs.getBrokerConfig();
		// ParsonsLibrary adds one program per file it reads and records the count in the config,
		// so the count equals the folder's entry count.
		assertEquals(new File("Programs/Java").list().length, cfg.getNumberOfPrograms());
		assertEquals(new File("Transforms/Java").list().length, cfg.getNumberOfTransforms());
		assertTrue(cfg.getNumberOfTransforms() >= 3);
	}

	@Test
	public void loginKeepsAKnownStudentsIDAndGivesANewOneTheNext() throws Exception {
		TestBroker broker = new TestBroker("login", true);

		// IDs start at 1, and a repeated login returns the ID given the first time, as the third
		// call shows.
		assertEquals(1, broker.forProblets.getStudentID("Hermione"));
		assertEquals(2, broker.forProblets.getStudentID("Ron"));
		assertEquals(1, broker.forProblets.getStudentID("Hermione"));
		assertEquals(3, broker.forProblets.getStudentID("Neville"));

		// students logging in at once each get their own ID
		ExecutorService logins = Executors.newFixedThreadPool(8);
		List<Future<Long>> ids = new ArrayList<Future<Long>>();
		// Eight threads log in eight new names at once. A set of eight IDs shows that no two
		// concurrent logins were given the same one.
		for (int i = 0; i < 8; i++) {
			String name = "Student " + i;
			ids.add(logins.submit(() -> broker.forProblets.getStudentID(name)));
		}
		Set<Long> distinct = new HashSet<Long>();
		for (Future<Long> id : ids)
			distinct.add(id.get());
		assertEquals(8, distinct.size());
	}
}
