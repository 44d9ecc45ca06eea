/*
 * Checks sign-in, logout and the About screen against the stub server that Ambiente sets up before
 * each test. Signing in with the right password must open QuestionariosActivity and leave a
 * session that holds no password. A later launch of LoginActivity must then forward and finish. A
 * wrong password keeps the user on the login screen with a message. The drawer of the
 * questionnaire screen then opens About and signs out.
 */
package br.com.cyrerel.inquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyrerel.inquire.activity.LoginActivity;
import br.com.cyrerel.inquire.activity.QuestionariosActivity;
import br.com.cyrerel.inquire.activity.SobreActivity;
import br.com.cyrerel.inquire.repository.Usuarios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 1, 8 and 9: sign-in against the stub, About, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void servidor() throws Exception {
        Ambiente.servidor();
    }

    @Test
    public void entrarComASenhaCertaAbreOsQuestionariosEGuardaASessao() {
        Intent proxima = Ambiente.entrar(Ambiente.SENHA);

        assertEquals(QuestionariosActivity.class.getName(), proxima.getComponent().getClassName());
        assertTrue(Ambiente.temSessao());
        // The password is not kept in the session.
        assertNull(new Usuarios(RuntimeEnvironment.getApplication()).obterSessao().getSenha());
        // Reads the login preferences file by its name to check that no password key was written
        // there.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("br.com.cyrerel.inquire.key.login.preference",
                Context.MODE_PRIVATE).contains("br.com.cyrerel.inquire.key.pass"));
        // With the session stored, the launcher goes straight on.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(QuestionariosActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The launcher finishes itself after forwarding when a session exists.
        assertTrue(login.isFinishing());
    }

    @Test
    public void senhaErradaFicaNoLoginComMensagem() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ambiente.entrar(login, Ambiente.EMAIL, "errada");

        // No started activity and no session show that the failed sign-in caused no navigation.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(Ambiente.temSessao());
        assertEquals(login.getString(R.string.login_invalido), ((TextView) login.findViewById(R.id.mensagem)).getText().toString());
    }

    @Test
    public void sobreESairPeloMenu() {
        QuestionariosActivity activity = Ambiente.questionarios();
        ListView menu = (ListView) activity.findViewById(R.id.left_drawer);

        // Drawer positions are fixed here: position 2 opens About and position 3 signs out, so
        // reordering the drawer breaks this test.
        shadowOf(menu).performItemClick(2);
        Intent sobre = shadowOf(activity).getNextStartedActivity();
        assertEquals(SobreActivity.class.getName(), sobre.getComponent().getClassName());
        SobreActivity sobreActivity = Robolectric.buildActivity(SobreActivity.class, sobre).setup().get();
        // The first argument prints the screen's texts when the version line is not found.
        assertTrue(Ambiente.textos(sobreActivity), Ambiente.textos(sobreActivity).contains("Inquire\nVersão 2.6.1.5"));

        shadowOf(menu).performItemClick(3);
        assertFalse(Ambiente.temSessao());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // With the session cleared, the login screen opened by logout does not forward and shows
        // its sign-in button.
        assertFalse(loginActivity.isFinishing());
        assertTrue(loginActivity.findViewById(R.id.entrar).isShown());
    }
}
