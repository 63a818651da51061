/*
 * Bare data holder: parallel name and flag arrays plus four integer counters.
 */
package tallavex;

class DirEntries {
	int length;
	int offset;
	int capacity;
	int limit;
	String[] names;
	boolean[] flags;
}
