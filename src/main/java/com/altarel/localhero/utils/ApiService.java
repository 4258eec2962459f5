/*
 * Declares a Retrofit call that posts user_name and password form-encoded to login.php and reads
 * the reply as a Result.
 */
package com.altarel.localhero.utils;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    // user login
    @FormUrlEncoded
    @POST("login.php")
    Call<Result> userLogin(@Field("user_name") String name, @Field("password") String pass);
}
