/*
 * Checks how the broker turns queued genotypes into puzzles. The puzzle must carry the genotype's
 * program and distracters and also be written to a file. A request must wait, without holding up
 * other calls, until a genotype of the current generation is queued. A student who has evaluated
 * every problet of the generation must be offered one again.
 */
package ixmedex.broker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ixmedex.rmishared.ParsonsGenotype;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.garlavio.lib.comm.rmi.ParsonsEvaluation;
import org.garlavio.lib.comm.rmi.ParsonsPuzzle;
import org.junit.Test;

public class PuzzleTest {

	@Test(timeout = 60000)
	public void puzzleIsMadeFromAQueuedGenotypeAndWrittenToDisk() throws Exception {
		TestBroker broker = new TestBroker("puzzle", true);
		// Generation 0 with a population of one, so the genotype queued next is the only one the
		// puzzle can come from.
		broker.forEAs.setEAsMetaInfo(0, 1);
		// Program 3; transform 1 (the first) is never applied, 3 and 4 match one line each.
		ParsonsGenotype genotype = new ParsonsGenotype(0, new int[] { 3, 1, 3, 4, 4 });
		broker.forEAs.setGenotype(genotype);

		// The file is named from the title, then " . ", then the hash. Deleting it first means the
		// later read proves that this request wrote it.
		Path written = Paths.get("Count the even numbers . " + genotype.getHashValue() + ".puzzle");
		Files.deleteIfExists(written);

		ParsonsPuzzle pp = broker.forProblets.getParsonsPuzzle(broker.forProblets.getStudentID("Luna"));

		List<String> file = Files.readAllLines(Paths.get("Programs/Java/03-count-even.txt"));
		String[] body = file.subList(4, file.size()).toArray(new String[0]);
		// Only two lines, although transform 4 appears twice in dataRef, so a repeated transform
		// adds no second distracter.
		String[] distracters = { "\tint count = 1;", "\t\tif (numbers[i] % 2 = 0) {" };
		assertEquals(genotype.getHashValue(), pp.getHashValue());
		assertArrayEquals(new String[] { "Count the even numbers" }, pp.getTitle());
		assertArrayEquals(new String[] { file.get(2) }, pp.getDescription());
		assertArrayEquals(body, pp.getOriginalStrings());
		assertArrayEquals(distracters, pp.getDistractorStrings());

		String puzzleFile = new String(Files.readAllBytes(written));
		// The header is the hash, the body's line count, the distracter count 2 and the title,
		// separated by spaces.
		assertTrue(puzzleFile.startsWith(pp.getHashValue() + " " + body.length + " 2 Count the even numbers"));
		for (String line : body)
			assertTrue(puzzleFile.contains(line + "\n"));
		for (String line : distracters)
			assertTrue(puzzleFile.contains(line + "\n"));
	}

	@Test(timeout = 60000)
	public void aPuzzleRequestedBeforeTheGenerationsGenotypesAreQueuedComesOnceTheEAQueuesOne() throws Exception {
		TestBroker broker = new TestBroker("waiting", true);
		// One generation-0 genotype, which Sol requests and later evaluates.
		broker.forEAs.setEAsMetaInfo(0, 1);
		ParsonsGenotype old = new ParsonsGenotype(0, new int[] { 2, 3 });
		broker.forEAs.setGenotype(old);
		long sol = broker.forProblets.getStudentID("Sol");
		broker.forProblets.getParsonsPuzzle(sol);
		// Moving to generation 1 leaves only the generation-0 genotype queued, so Luna's request
		// has no current problet to receive.
		broker.forEAs.setEAsMetaInfo(1, 1);
		long luna = broker.forProblets.getStudentID("Luna");

		CompletableFuture<ParsonsPuzzle> request = CompletableFuture.supplyAsync(() -> {
			try {
				return broker.forProblets.getParsonsPuzzle(luna);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// After 1.5 seconds the request must still be pending rather than served the old puzzle.
		Thread.sleep(1500);
		assertFalse(request.isDone());
		// the waiting request holds up no one else
		CompletableFuture.runAsync(() -> {
			try {
				// Sol's evaluation must finish within ten seconds while Luna's request is still
				// blocked.
				broker.forProblets.setParsonsEvaluation(new ParsonsEvaluation(sol, old.getHashValue(), 4, 1000, false));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).get(10, TimeUnit.SECONDS);
		ParsonsGenotype genotype = new ParsonsGenotype(1, new int[] { 1, 3 });
		// Queuing a generation-1 genotype must release the waiting request, which gets this
		// genotype within 20 seconds.
		broker.forEAs.setGenotype(genotype);

		assertEquals(genotype.getHashValue(), request.get(20, TimeUnit.SECONDS).getHashValue());
	}

	@Test(timeout = 60000)
	public void aStudentWhoHasEvaluatedEveryProbletOfTheGenerationIsOfferedOneAgain() throws Exception {
		TestBroker broker = new TestBroker("again", true);
		broker.forEAs.setEAsMetaInfo(0, 2);
		broker.forEAs.setGenotype(new ParsonsGenotype(0, new int[] { 1, 2 }));
		broker.forEAs.setGenotype(new ParsonsGenotype(0, new int[] { 2, 3 }));
		// the next generation keeps only the first genotype, so the last one queued is of generation 0
		broker.forEAs.setEAsMetaInfo(1, 1);
		ParsonsGenotype kept = new ParsonsGenotype(1, new int[] { 1, 2 });
		broker.forEAs.setGenotype(kept);
		long luna = broker.forProblets.getStudentID("Luna");
		// Luna gets the only generation-1 genotype.
		assertEquals(kept.getHashValue(), broker.forProblets.getParsonsPuzzle(luna).getHashValue());
		broker.forProblets.setParsonsEvaluation(new ParsonsEvaluation(luna, kept.getHashValue(), 5, 1000, false));

		// Having evaluated every generation-1 problet, Luna is offered the same one again. She is
		// not left waiting or given the generation-0 genotype queued before it.
		assertEquals(kept.getHashValue(), broker.forProblets.getParsonsPuzzle(luna).getHashValue());
	}
}
