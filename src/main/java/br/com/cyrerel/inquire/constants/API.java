package br.com.cyrerel.inquire.constants;

import retrofit.RestAdapter;

/**
 * Settings of the calls to the survey server.
 */
public class API {

    public static final RestAdapter.LogLevel LEVEL_LOG = RestAdapter.LogLevel.NONE;

    /**
     * The Java system property that points the app at another server, such as the replacement in
     * stubs/ on this machine.
     */
    public static final String PROPRIEDADE_SERVIDOR = "inquire.servidor";

    private static final String SERVIDOR_PADRAO = "https://app.survey-host.example/";

    public static String getServidor() {
        return System.getProperty(PROPRIEDADE_SERVIDOR, SERVIDOR_PADRAO);
    }
}
