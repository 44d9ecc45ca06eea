/*
 * Keeps the logged-in user's session in a private SharedPreferences file. registar stores the
 * e-mail and the user serialized as JSON, obterSessao rebuilds the user from that JSON, and logout
 * wipes the whole file.
 */
package br.com.cyrerel.inquire.repository;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.cyrerel.inquire.entity.BaseEntity;
import br.com.cyrerel.inquire.entity.UserLogin;

public class Usuarios {
  private final Context contexto;
  public Usuarios(Context context) {
    contexto = context;
  }

  public void registar(UserLogin usuario) {
    SharedPreferences preferences =
            contexto.getSharedPreferences(
                    "br.com.cyrerel.inquire.key.login.preference",
                    Context.MODE_PRIVATE);

    SharedPreferences.Editor prefsEditor = preferences.edit();

    prefsEditor.putString("br.com.cyrerel.inquire.key.nome", usuario.getEmail());
    // The password is not kept: later calls identify the user by the codigo the server answered.
    prefsEditor.remove("br.com.cyrerel.inquire.key.pass");
    prefsEditor.putString("br.com.cyrerel.inquire.key.usuario", usuario.toJson());
    // commit writes synchronously, so the session is on disk before registar returns.
    prefsEditor.commit();
  }

  public UserLogin obterSessao() {
    SharedPreferences preferences =
            contexto.getSharedPreferences(
                    "br.com.cyrerel.inquire.key.login.preference",
                    Context.MODE_PRIVATE);

    // When no session is stored, the null default is what reaches BaseEntity.fromJson.
    String json = preferences.getString("br.com.cyrerel.inquire.key.usuario", null);

    return BaseEntity.fromJson(json, UserLogin.class);
  }

  public void logout() {
    SharedPreferences preferences =
            contexto.getSharedPreferences(
                    "br.com.cyrerel.inquire.key.login.preference",
                    Context.MODE_PRIVATE);

    // clear removes every key in this preferences file, not just the user entry.
    preferences.edit().clear().commit();
  }
}
