package jp.co.dalrenex.bigshot;

/*
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name is prefixed with this app's package name.
         */
        public static final String C2D_MESSAGE="jp.co.dalrenex.bigshot.permission.C2D_MESSAGE";
    }
}
