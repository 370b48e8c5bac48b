package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api type (not served here): a token that names an API for
 * GoogleApiClient.Builder.addApi.
 */
public final class Api {
}
