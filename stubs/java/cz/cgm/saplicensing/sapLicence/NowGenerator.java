/*
 * Stand-in for NowGenerator of CGM's sapLicence library, which can't be had here:
 * only the member that this project calls, written from its callers.
 */
package cz.cgm.saplicensing.sapLicence;

import java.time.LocalDateTime;

public class NowGenerator {

	public LocalDateTime now() {
		return LocalDateTime.now();
	}
}
