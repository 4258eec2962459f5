package com.altarel.localhero.utils;

public class APIUrl {

    public static final String BASE_URL="http://api.example/backend/";

}
