/*
 * Checks that a broker restarted over the same output folder restores its students and evaluations
 * from the checkpoint without printing an exception, and that it writes its analysis files from
 * them.
 */
package ixmedex.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ixmedex.rmishared.ParsonsGenotype;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.garlavio.lib.comm.rmi.ParsonsEvaluation;
import org.junit.Test;

public class RestartTest {

	@Test(timeout = 60000)
	public void restartRestoresTheCheckpointAndWritesItsAnalysis() throws Exception {
		TestBroker first = new TestBroker("restart", true);
		ParsonsGenotype a = new ParsonsGenotype(0, new int[] { 1, 2 });
		ParsonsGenotype b = new ParsonsGenotype(0, new int[] { 2, 3 });
		ParsonsGenotype c = new ParsonsGenotype(1, new int[] { 3, 3 });
		ParsonsGenotype d = new ParsonsGenotype(1, new int[] { 1, 4 });
		for (ParsonsGenotype g : Arrays.asList(a, b, c, d))
			first.forEAs.setGenotype(g);
		// Two genotypes of each generation are queued before the broker moves to generation 1 with
		// a population of two, so c and d are the current problets.
		first.forEAs.setEAsMetaInfo(1, 2);
		long hermione = first.forProblets.getStudentID("Hermione");
		long ron = first.forProblets.getStudentID("Ron");
		first.forProblets.setParsonsEvaluation(new ParsonsEvaluation(hermione, a.getHashValue(), 5, 1000, false));
		first.forProblets.setParsonsEvaluation(new ParsonsEvaluation(hermione, c.getHashValue(), 7, 2000, false));
		first.forProblets.setParsonsEvaluation(new ParsonsEvaluation(ron, c.getHashValue(), 3, 4000, true));

		// Deleting the analysis files first means the assertions read only files that the second
		// broker wrote.
		for (String file : Arrays.asList("interaction.txt", "probletSummary.txt", "lastGenMat.txt"))
			Files.deleteIfExists(Paths.get(file));
		// Passing fresh as false keeps target/restart, so the second broker starts from the first
		// broker's checkpoint.
		TestBroker second = new TestBroker("restart", false);

		assertFalse(second.printed, second.printed.contains("Exception"));
		assertEquals(hermione, second.forProblets.getStudentID("Hermione"));
		// Neville gets 3 because IDs 1 and 2 were restored with Hermione and Ron.
		assertEquals(3, second.forProblets.getStudentID("Neville"));
		// rows: Hermione, Ron; columns: the queue a, b, c, d
		assertEquals(Arrays.asList("5.0 0.0 7.0 0.0 ", "0.0 0.0 3.0 0.0 "), lines("interaction.txt"));
		// Only problets with evaluations appear. For c, 2000 and 4000 ms average to 3000.0,
		// fitness 7 and 3 average to 5.0, and two evaluations were made. The dataRef ends each
		// line.
		assertEquals(Arrays.asList(a.getHashValue() + " , 1000.0 , 5.0 , 1.0 , 1 2 ",
				c.getHashValue() + " , 3000.0 , 5.0 , 2.0 , 3 3 "), lines("probletSummary.txt"));
		// Only c, the one evaluated problet of generation 1, appears, with its hash written as a
		// double.
		assertEquals(Arrays.asList((double) c.getHashValue() + " 1.0 2.0 "), lines("lastGenMat.txt"));
	}

	private static List<String> lines(String file) throws Exception {
		return Files.readAllLines(Paths.get(file));
	}
}
