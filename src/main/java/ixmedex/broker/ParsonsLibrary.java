package ixmedex.broker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The programs and transforms that puzzles are made from, read in file-name order from the
 * output folder's copies. Their counts are recorded in the config, where the EAs read them.
 */
public class ParsonsLibrary {

	private List<Program> programs = new ArrayList<Program>();

	private List<Transform> transforms = new ArrayList<Transform>();

	public ParsonsLibrary(ParsonsBrokerConfig cfg) {
		for (List<String> lines : readFiles(cfg.getProgramsFolderName()))
			programs.add(new Program(lines));
		for (List<String> lines : readFiles(cfg.getTransformsFolderName()))
			transforms.add(new Transform(lines));
		// The counts are the list sizes, so they also leave out any file skipped above.
		cfg.setNumberOfPrograms(programs.size());
		cfg.setNumberOfTransforms(transforms.size());
		log("Library holds " + programs.size() + " programs and " + transforms.size() + " transforms");
	}

	/**
	 * A missing folder or a non-folder path gives an empty list. A file that cannot be read is
	 * skipped after its stack trace, so the files after it take lower indices.
	 */
	private List<List<String>> readFiles(String folderName) {
		List<List<String>> contents = new ArrayList<List<String>>();
		File[] files = new File(folderName).listFiles();
		if (files == null)
			return contents;
		// listFiles returns entries in no set order; sorting by path makes each index stable
		// between runs.
		Arrays.sort(files);
		for (File f : files) {
			try {
				contents.add(Files.readAllLines(f.toPath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return contents;
	}

	/** @param index 0-based */
	public Program getProgram(int index) {
		return programs.get(index);
	}

	/** @param index 0-based */
	public Transform getATransform(int index) {
		return transforms.get(index);
	}

	private void log(String message) {
		System.out.print("[ParsonsLibrary]\t");
		System.out.println(message);
	}
}
