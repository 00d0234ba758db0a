package com.zenrono.hack.interfaces;

import java.io.Serializable;

/**
 * Passed to the library screen as the "launcherClass" extra; run before a course or store item
 * opens.
 */
public interface ClassInitializeHandler extends Serializable {

	void initializeClasses();
}
