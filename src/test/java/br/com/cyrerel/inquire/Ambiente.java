package br.com.cyrerel.inquire;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyrerel.inquire.activity.LoginActivity;
import br.com.cyrerel.inquire.activity.QuestionariosActivity;
import br.com.cyrerel.inquire.constants.API;
import br.com.cyrerel.inquire.repository.Usuarios;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ServidorStub;

/**
 * What the tests share: the stub server on this machine (one a run, its data file restored for
 * each test), signing in through the login screen, and waiting for the app's background tasks.
 */
public final class Ambiente {

    public static final String EMAIL = "entrevistador@inquire.example";
    public static final String SENHA = "inquire";

    private static ServidorStub servidor;
    private static Path dados;

    private Ambiente() {
    }

    /**
     * The stub, with the data file as stubs/ ships it.
     */
    public static ServidorStub servidor() throws IOException {
        if (servidor == null) {
            dados = Files.createTempFile("inquire-dados", ".json");
            servidor = new ServidorStub(dados, Files.createTempDirectory("inquire-recebidos"));
            servidor.iniciar(0);
        }
        Files.copy(Paths.get("stubs/dados.json"), dados, StandardCopyOption.REPLACE_EXISTING);
        System.setProperty(API.PROPRIEDADE_SERVIDOR, servidor.getEndereco());
        return servidor;
    }

    /**
     * Replaces text in the stub's data file; the stub reads it again on the next call.
     */
    public static void alterarDados(String de, String para) throws IOException {
        String texto = Files.readString(dados);
        assertTrue(de, texto.contains(de));
        Files.writeString(dados, texto.replace(de, para));
    }

    /**
     * Runs the main looper until the condition holds, while background tasks go on.
     */
    public static void esperar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            assertTrue("tempo esgotado", System.currentTimeMillis() < limite);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs in from the launcher, as a user would, and gives the activity that it opens.
     */
    public static Intent entrar(String senha) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        entrar(login, EMAIL, senha);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Types the e-mail and password into the login screen, taps Entrar and waits for the answer.
     */
    public static void entrar(LoginActivity login, String email, String senha) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.senha)).setText(senha);
        login.findViewById(R.id.entrar).performClick();
        esperar(() -> login.findViewById(R.id.entrar).isEnabled());
    }

    /**
     * Signs in and gives the questionnaire list once the sync has filled it with the stub's two.
     */
    public static QuestionariosActivity questionarios() {
        QuestionariosActivity activity = Robolectric.buildActivity(QuestionariosActivity.class, entrar(SENHA)).setup().get();
        ListView lista = (ListView) activity.findViewById(R.id.list_questionarios);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        return activity;
    }

    public static boolean temSessao() {
        return new Usuarios(RuntimeEnvironment.getApplication()).obterSessao() != null;
    }

    /**
     * Every text that the view shows, one a line.
     */
    public static String textos(View view) {
        StringBuilder textos = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence texto = ((TextView) view).getText();
            textos.append(texto.length() > 0 ? texto : ((TextView) view).getHint() == null ? "" : "[" + ((TextView) view).getHint() + "]").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textos.append(textos(((ViewGroup) view).getChildAt(i)));
            }
        }
        return textos.toString().replaceAll("\n+", "\n");
    }

    public static String textos(Activity activity) {
        return textos(activity.getWindow().getDecorView());
    }
}
