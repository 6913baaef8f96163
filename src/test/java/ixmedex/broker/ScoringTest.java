/*
 * Checks how the broker scores problets and sends the scores to a recording EA. A problet is
 * scored against its pair once two students have evaluated both. Evaluations of a generation the
 * broker has left are stored but not scored. A student who evaluated one current problet is
 * offered a different one.
 */
package ixmedex.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ixmedex.rmishared.ParsonsFitness;
import ixmedex.rmishared.ParsonsGenotype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.garlavio.lib.comm.rmi.ParsonsEvaluation;
import org.junit.Test;

public class ScoringTest {

	private TestBroker broker;

	private TestBroker.RecordingEA ea;

	/** Starts a fresh broker in generation 0 and queues the genotypes in pairs. */
	private void start(String name, ParsonsGenotype... pairs) throws Exception {
		broker = new TestBroker(name, true);
		// Bound as "ea" on port 1223 before any evaluation, so the broker can return scores to it.
		ea = new TestBroker.RecordingEA();
		broker.forEAs.setEAsMetaInfo(0, pairs.length);
		for (int i = 0; i < pairs.length; i += 2) {
			pairs[i].setPairHash(pairs[i + 1].getHashValue());
			pairs[i + 1].setPairHash(pairs[i].getHashValue());
		}
		for (ParsonsGenotype g : pairs)
			broker.forEAs.setGenotype(g);
	}

	private void evaluate(long student, ParsonsGenotype genotype, double fitness) throws Exception {
		broker.forProblets.setParsonsEvaluation(new ParsonsEvaluation(student, genotype.getHashValue(), fitness, 1000, false));
	}

	@Test(timeout = 60000)
	public void aProbletIsScoredAgainstItsPairOnceTwoStudentsEvaluatedBoth() throws Exception {
		ParsonsGenotype a = new ParsonsGenotype(0, new int[] { 1, 2 }), b = new ParsonsGenotype(0, new int[] { 2, 3 });
		ParsonsGenotype c = new ParsonsGenotype(0, new int[] { 1, 3 }), d = new ParsonsGenotype(0, new int[] { 3, 1 });
		start("scoring", a, b, c, d);
		long harry = broker.forProblets.getStudentID("Harry"), ginny = broker.forProblets.getStudentID("Ginny");

		evaluate(harry, a, 5);
		evaluate(harry, b, 3);
		evaluate(ginny, a, 6);
		// Only three of the four evaluations for the pair a, b are in, so nothing has been sent
		// yet.
		assertTrue(ea.received.isEmpty());
		evaluate(ginny, b, 4); // b (3, 4) is dominated by a (5, 6)
		evaluate(harry, a, 7); // a keeps each student's first score: (5, 6) dominates b
		evaluate(harry, c, 5);
		evaluate(harry, d, 3);
		evaluate(ginny, c, 2);
		evaluate(ginny, d, 4); // d (3, 4) against c (5, 2): neither dominates

		// Three scores arrive, in the order b, a, d. No score is expected for c.
		assertEquals(3, ea.received.size());
		assertFitness(b, 0, 3.5, ea.received.get(0));
		assertFitness(a, 1, 5.5, ea.received.get(1));
		assertFitness(d, -1, 3.5, ea.received.get(2));
	}

	/**
	 * Each scored problet has two evaluations one apart, so the standard deviation is 0.5. For 3
	 * and 4 the mean is 3.5 and each value deviates from it by 0.5, using the population form.
	 */
	private static void assertFitness(ParsonsGenotype g, int gameValue, double mean, ParsonsFitness f) {
		assertEquals(g.getHashValue(), f.getHashValue());
		assertEquals(gameValue, f.getGameValue());
		assertEquals(mean, f.getMean(), 1e-9);
		assertEquals(0.5, f.getStdDev(), 1e-9);
	}

	@Test(timeout = 60000)
	public void anEvaluationOfALeftGenerationIsRecordedButNotScored() throws Exception {
		ParsonsGenotype a = new ParsonsGenotype(0, new int[] { 1, 2 }), b = new ParsonsGenotype(0, new int[] { 2, 3 });
		start("left-generation", a, b);
		long harry = broker.forProblets.getStudentID("Harry"), ginny = broker.forProblets.getStudentID("Ginny");
		// Moving to generation 1 before any evaluation makes a and b problets of a left
		// generation.
		broker.forEAs.setEAsMetaInfo(1, 2);

		evaluate(harry, a, 5);
		evaluate(harry, b, 3);
		evaluate(ginny, a, 6);
		evaluate(ginny, b, 4);

		assertTrue(ea.received.isEmpty());
		// Ginny logged in second, so her record is at index 1, with her evaluations in arrival
		// order.
		List<Integer> ginnysHashes = new ArrayList<Integer>();
		for (ParsonsEvaluation e : broker.savedStudents().get(1).getEvaluatedPuzzles())
			ginnysHashes.add(e.getHashValue());
		assertEquals(Arrays.asList(a.getHashValue(), b.getHashValue()), ginnysHashes);
	}

	@Test(timeout = 60000)
	public void aStudentWhoEvaluatedAProbletIsOfferedAnotherOfTheCurrentGeneration() throws Exception {
		ParsonsGenotype old = new ParsonsGenotype(0, new int[] { 3, 4 }), oldPair = new ParsonsGenotype(0, new int[] { 3, 2 });
		ParsonsGenotype a = new ParsonsGenotype(1, new int[] { 1, 2 }), b = new ParsonsGenotype(1, new int[] { 2, 3 });
		// old and oldPair are queued before a and b, and the broker then moves to generation 1
		// with a population of two, so only a and b are current.
		start("next-problet", old, oldPair, a, b);
		broker.forEAs.setEAsMetaInfo(1, 2);
		long harry = broker.forProblets.getStudentID("Harry");
		List<Integer> current = Arrays.asList(a.getHashValue(), b.getHashValue());

		int first = broker.forProblets.getParsonsPuzzle(harry).getHashValue();
		assertTrue(current.contains(first));
		broker.forProblets.setParsonsEvaluation(new ParsonsEvaluation(harry, first, 5, 1000, false));
		int second = broker.forProblets.getParsonsPuzzle(harry).getHashValue();

		assertTrue(current.contains(second));
		// After evaluating the first problet, Harry must get the other current one. PuzzleTest
		// covers the case where every current problet has been evaluated.
		assertNotEquals(first, second);
	}
}
