package br.com.cyrerel.inquire;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson that the app's JSON goes through, dates written with their time zone.
 */
public class GsonBuilderAndroid {

    private static final String FORMATO_DATA = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public static Gson formatDate() {
        return new GsonBuilder().setDateFormat(FORMATO_DATA).create();
    }
}
