package ixmedex.broker;

import java.util.List;

/**
 * A transform of the library: its file holds three lines, the title, a regular expression that
 * selects one whole program line, and the replacement that makes the distracter line from it
 * (it may use the expression's groups, as $1).
 */
public class Transform {

	private String title;
	private String fragmentSelect;
	private String transform;

	/**
	 * Only the first three lines are used. A file with fewer throws IndexOutOfBoundsException, and
	 * any extra lines are ignored.
	 */
	public Transform(List<String> lines) {
		title = lines.get(0);
		fragmentSelect = lines.get(1);
		transform = lines.get(2);
	}

	public String getTitle() {
		return title;
	}

	public String getFragmentSelect() {
		return fragmentSelect;
	}

	public String getTransform() {
		return transform;
	}

}
