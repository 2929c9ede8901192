/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package obvarex.p2pwificam.client;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="faleemi.p2pwificam.client.permission.C2D_MESSAGE";
    }
}
