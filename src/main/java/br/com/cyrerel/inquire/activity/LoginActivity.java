/*
 * Opens the questionnaire list at once when a session is already stored; otherwise it shows the
 * login form. A tap on the button starts LoginTask, which calls the server off the main thread and
 * stores the returned user through Usuarios. After that the task opens the questionnaire list on
 * the main thread, or shows an error message. The activity finishes whenever it opens the list, so
 * Back from that list does not return to login.
 */
package br.com.cyrerel.inquire.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.comunicacao.RestServerInterface;
import br.com.cyrerel.inquire.constants.API;
import br.com.cyrerel.inquire.entity.UserLogin;
import br.com.cyrerel.inquire.exceptions.AccessErrorHandler;
import br.com.cyrerel.inquire.exceptions.UnauthorizedException;
import br.com.cyrerel.inquire.repository.Usuarios;

import retrofit.RestAdapter;

/**
 * The launcher. With a stored session it opens the questionnaire list at once; otherwise the
 * server checks the e-mail and password, and the user it returns is stored as the session.
 */
public class LoginActivity extends Activity {

    private EditText email;
    private EditText senha;
    private Button entrar;
    private TextView mensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so a stored session never inflates the login
        // layout, and the return skips wiring the view fields.
        if (new Usuarios(this).obterSessao() != null) {
            abrirQuestionarios();
            return;
        }
        setContentView(R.layout.activity_login);
        email = (EditText) findViewById(R.id.email);
        senha = (EditText) findViewById(R.id.senha);
        mensagem = (TextView) findViewById(R.id.mensagem);
        entrar = (Button) findViewById(R.id.entrar);
        entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The e-mail is trimmed but the password is sent exactly as typed, since spaces
                // may be part of it.
                new LoginTask(new UserLogin(email.getText().toString().trim(), senha.getText().toString())).execute();
            }
        });
    }

    private void abrirQuestionarios() {
        startActivity(new Intent(this, QuestionariosActivity.class));
        // finish() takes login off the back stack. This serves both the stored-session path and a
        // fresh sign-in.
        finish();
    }

    /**
     * Its result is the message to show, or null when the user is signed in.
     */
    private class LoginTask extends AsyncTask<Void, Void, Integer> {

        private final UserLogin credenciais;

        LoginTask(UserLogin credenciais) {
            this.credenciais = credenciais;
        }

        @Override
        protected void onPreExecute() {
            // The button stays disabled while a task runs, so repeated taps cannot start parallel
            // logins. onPostExecute turns it back on whatever the result.
            entrar.setEnabled(false);
            mensagem.setText(R.string.entrando);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                RestServerInterface restServer = new RestAdapter.Builder()
                        .setEndpoint(API.getServidor()).setErrorHandler(new AccessErrorHandler())
                        .setLogLevel(API.LEVEL_LOG).build()
                        .create(RestServerInterface.class);
                UserLogin usuario = restServer.login(credenciais);
                // The session is written on the background thread before null is returned. By the
                // time onPostExecute opens the list, obterSessao can already find the user.
                new Usuarios(LoginActivity.this).registar(usuario);
                return null;
            } catch (UnauthorizedException e) {
                // A rejected login gets its own message. Any other failure, such as no network or
                // a bad reply, falls through to login_falhou below.
                return R.string.login_invalido;
            } catch (Exception e) {
                e.printStackTrace();
                return R.string.login_falhou;
            }
        }

        @Override
        protected void onPostExecute(Integer erro) {
            entrar.setEnabled(true);
            if (erro == null) {
                abrirQuestionarios();
            } else {
                // erro is a string resource id, so it unboxes into setText(int) and shows that
                // resource's text.
                mensagem.setText(erro);
            }
        }
    }
}
