package br.com.cyrerel.inquire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import br.com.cyrerel.inquire.activity.LoginActivity;
import br.com.cyrerel.inquire.activity.QuestionariosActivity;
import br.com.cyrerel.inquire.constants.API;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ServidorStub;

/**
 * The app's start (README), not part of the test run: starts the stub server on stubs/dados.json,
 * opens the launcher under Robolectric pointed at it and prints what the screen shows. Given
 * -Dinquire.email and -Dinquire.senha, it signs in with them and prints the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

    @Test
    public void iniciar() throws Exception {
        ServidorStub servidor = new ServidorStub(Paths.get("stubs/dados.json"), Files.createTempDirectory("inquire-recebidos"));
        servidor.iniciar(0);
        System.setProperty(API.PROPRIEDADE_SERVIDOR, servidor.getEndereco());
        System.out.println("Servidor stub em " + servidor.getEndereco() + ", recebidos em " + servidor.getPasta());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        mostrar(login);
        String email = System.getProperty("inquire.email");
        if (email == null) {
            return;
        }
        Ambiente.entrar(login, email, System.getProperty("inquire.senha", ""));
        Intent proxima = shadowOf(login).getNextStartedActivity();
        if (proxima == null) {
            mostrar(login);
            return;
        }
        QuestionariosActivity questionarios = Robolectric.buildActivity(QuestionariosActivity.class, proxima).setup().get();
        Ambiente.esperar(() -> ((ListView) questionarios.findViewById(R.id.list_questionarios)).getAdapter() != null);
        mostrar(questionarios);
    }

    private static void mostrar(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===\n" + Ambiente.textos(activity));
    }
}
