// Stand-in for BeeFramework (the other version's framework): the environment the app runs in.
package com.BeeFramework.model;

public class BeeQuery {
	/** Answers 2, the value the home tab's hidden debug panel checks for. */
	public static int environment() {
		return 2;
	}
}
