// Stand-in for Play services' Api: a named token saying which API a GoogleApiClient asks for.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
