/*
 * Exposes the package's MAPS_RECEIVE permission name as a string constant.
 */
package cma.seminal;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "cma.seminal.permission.MAPS_RECEIVE";
	}
}
