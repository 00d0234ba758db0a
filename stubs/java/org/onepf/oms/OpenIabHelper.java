package org.onepf.oms;

import android.content.Intent;

/** Stand-in for the OpenIAB billing helper: billing is not rebuilt, so no activity result is a purchase. */
public class OpenIabHelper {

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
