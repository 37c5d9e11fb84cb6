package com.taldador.lazycpulite;

/* customized manifest 
 * this class provde necessary permissions for api */
public final class Manifest {
	/**
	 * Holds the superuser permission name as a constant, in the shape of
	 * android.Manifest.permission.
	 */
	public static final class permission {
		public static final String ACCESS_SUPERUSER = "android.permission.ACCESS_SUPERUSER";
	}
}
