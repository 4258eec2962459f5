/*
 * Holds the backend base address as one shared constant.
 */
package com.altarel.localhero.utils;

public class APIUrl {

    public static final String BASE_URL="https://api.example/backend/";

}
