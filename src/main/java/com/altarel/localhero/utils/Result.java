package com.altarel.localhero.utils;

import java.util.List;

// login.php's answer: "success" and, like fetchlogin.php, the user's record in "message"
public class Result {

    public String success;
    public List<User> message;

    public static class User {
        public String unique_id, first_name, last_name, email, phone, suburb, lat, longee, image;
    }
}
