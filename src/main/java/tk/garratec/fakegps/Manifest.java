/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package tk.garratec.fakegps;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "tk.garratec.fakegps.permission.C2D_MESSAGE";
    }
}
