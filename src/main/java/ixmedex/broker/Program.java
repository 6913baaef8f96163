package ixmedex.broker;

import java.util.ArrayList;
import java.util.List;

/**
 * A program of the library. In its file the lines up to the first blank line are the title, the
 * lines up to the second blank line the description, and the remaining non-blank lines the body.
 */
public class Program {

	private String[] title;
	private String[] description;
	private String[] body;

	public Program(List<String> lines) {
		List<List<String>> parts = new ArrayList<List<String>>();
		for (int i = 0; i < 3; i++)
			parts.add(new ArrayList<String>());
		int part = 0;
		// A blank or whitespace-only line only moves to the next part; two blank lines in a row
		// leave the description empty. Blank lines inside the body are dropped, and absent parts
		// become empty arrays.
		for (String line : lines) {
			if (!line.trim().isEmpty())
				parts.get(part).add(line);
			else if (part < 2)
				part++;
		}
		title = parts.get(0).toArray(new String[0]);
		description = parts.get(1).toArray(new String[0]);
		body = parts.get(2).toArray(new String[0]);
	}

	public String[] getTitle() {
		return title;
	}

	public String[] getDescription() {
		return description;
	}

	public String[] getBody() {
		return body;
	}

}
