/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package th.co.melrofen.mchannel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="th.co.melrofen.mchannel.permission.C2D_MESSAGE";
    }
}
