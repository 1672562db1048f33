package us.evveno.android.layout;

/**
 * Hands out fresh names for nodes made after parsing (the chunks of a split number), so each one
 * can be registered in a name map without clashing with the names from the markup.
 */
public final class NodeNames {

	private static int counter = 0;

	private NodeNames() {
	}

	public static synchronized String next() {
		counter++;
		return "node" + counter;
	}
}
