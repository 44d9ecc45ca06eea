/*
 * Reads questions and their answer options from the local SQLite database. The lookup by
 * questionnaire and the lookup by single question id share one joined query, which also loads each
 * question's criterion and that criterion's group. The TipoConsulta enum picks which WHERE clause
 * that query uses. A lighter query loads only id, statement and order for a questionnaire, and
 * itens loads the options of one question. Each method opens its own readable connection and
 * closes it before returning, so the DbHelper is the only state kept between calls.
 */
package br.com.cyrerel.inquire.repository;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import br.com.cyrerel.inquire.entity.BaseEntity;
import br.com.cyrerel.inquire.entity.Criterio;
import br.com.cyrerel.inquire.entity.Grupo;
import br.com.cyrerel.inquire.entity.ItemPergunta;
import br.com.cyrerel.inquire.entity.Pergunta;
import br.com.cyrerel.inquire.entity.Questionario;
import br.com.cyrerel.inquire.entity.TipoPergunta;
import br.com.cyrerel.inquire.helper.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class Perguntas {
  private DbHelper dbHelper;

  public Perguntas(Context context){
    dbHelper = new DbHelper(context);
  }

  /**
   * Runs the shared query filtered by question id, so the list holds at most one matching
   * question; an empty result is returned as null rather than an exception.
   */
  public Pergunta por(long perguntaId) {
    List<Pergunta> perguntas = getPerguntasPorQuestionarioOuId(perguntaId, TipoConsulta.PERGUNTAID);

    return (perguntas.size() == 0) ? null : perguntas.get(0);
  }

  public List<Pergunta> todas(long idQuestionario) {
    return getPerguntasPorQuestionarioOuId(idQuestionario, TipoConsulta.QUESTIONARIOID);
  }

  /**
   * The id is a questionnaire id or a question id, depending on tipoConsulta. The questionnaire
   * filter is the default and is replaced only for PERGUNTAID. Never returns null: when no rows
   * match, the result is an empty list.
   */
  @NonNull
  private List<Pergunta> getPerguntasPorQuestionarioOuId(long id,
                                                                TipoConsulta tipoConsulta) {
    List<Pergunta> perguntas = new ArrayList<>();
    String where = " WHERE PERGUNTA.id_questionario = " + id;

    if (tipoConsulta.equals(TipoConsulta.PERGUNTAID)) {
      where = " WHERE PERGUNTA.id = " + id;
    }

    // The LEFT JOINs keep questions that have no criterion, or whose criterion has no group; rows
    // come back sorted by the ordem column.
    String query = " SELECT PERGUNTA.id, PERGUNTA.enunciado, PERGUNTA.ajuda, PERGUNTA.ordem, " +
            " PERGUNTA.tipo_pergunta, PERGUNTA.ultima, PERGUNTA.enunciado_justificativa, " +
            " CRITERIO.id, CRITERIO.descricao, GRUPO.id, GRUPO.descricao " +
            " FROM PERGUNTA " +
            " LEFT JOIN CRITERIO " +
            " on CRITERIO.id = PERGUNTA.id_criterio " +
            " LEFT JOIN GRUPO " +
            " ON GRUPO.id = CRITERIO.id_grupo " +
            where +
            " ORDER BY PERGUNTA.ordem ASC ";
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = db.rawQuery(query, null);
    if (cursor.moveToFirst()) {
      do {
        Pergunta pergunta = new Pergunta();
        // The column positions 0 to 10 follow the SELECT list exactly, so adding or moving a
        // selected column means renumbering every getter in this loop.
        pergunta.setId(cursor.getLong(0));
        pergunta.setEnunciado(cursor.getString(1));
        pergunta.setAjuda(cursor.getString(2));
        pergunta.setOrdem(cursor.getInt(3));
        pergunta.setTipoPergunta(TipoPergunta.Parse(cursor.getInt(4)));
        // ultima is stored as an integer flag, and only the value 1 counts as true.
        pergunta.setUltima(cursor.getInt(5) == 1);
        pergunta.setEnunciadoJustificativa(cursor.getString(6));

        // A Criterio and a Grupo are built and attached for every row, even when the joins found
        // no matching criterion or group.
        Criterio criterio = new Criterio();
        criterio.setId(cursor.getLong(7));
        criterio.setDescricao(cursor.getString(8));

        Grupo grupo = new Grupo();
        grupo.setId(cursor.getLong(9));
        grupo.setDescricao(cursor.getString(10));

        criterio.setGrupo(grupo);
        pergunta.setCriterio(criterio);

        perguntas.add(pergunta);
      } while (cursor.moveToNext());
    }
    cursor.close();
    db.close(); // Closing database connection

    return perguntas;
  }

  public List<Pergunta> por(Questionario questionario) {
    List<Pergunta> perguntas = new ArrayList<>();

    // An empty questionnaire, as BaseEntity.isEmpty judges it, returns an empty list without
    // opening the database.
    if(BaseEntity.isEmpty(questionario)){
      return perguntas;
    }

    // Only id, enunciado and ordem are filled in; criterion, help text and type stay unset, and
    // unlike the joined query there is no ORDER BY.
    String query = " SELECT PERGUNTA.id, PERGUNTA.enunciado, PERGUNTA.ordem " +
            " FROM PERGUNTA " +
            " WHERE PERGUNTA.id_questionario = " + questionario.getId();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = db.rawQuery(query, null);
    if (cursor.moveToFirst()) {
      do {
        Pergunta pergunta = new Pergunta();
        pergunta.setId(cursor.getLong(0));
        pergunta.setEnunciado(cursor.getString(1));
        pergunta.setOrdem(cursor.getInt(2));
        perguntas.add(pergunta);
      } while (cursor.moveToNext());
    }
    cursor.close();
    db.close(); // Closing database connection

    return perguntas;
  }

  public List<ItemPergunta> itens(Pergunta pergunta) {
    List<ItemPergunta> itens = new ArrayList<>();

    // The INNER JOIN returns only options whose question row exists. Options are sorted by ordem,
    // and by valor when ordem is equal; exige_justificativa is read back as true only when it
    // equals 1.
    String query = " SELECT ITEM_PERGUNTA.id, ITEM_PERGUNTA.valor, ITEM_PERGUNTA.exige_justificativa " +
            " FROM ITEM_PERGUNTA " +
            " INNER JOIN PERGUNTA " +
            " ON ITEM_PERGUNTA.id_pergunta = PERGUNTA.id " +
            " WHERE ITEM_PERGUNTA.id_pergunta = " + pergunta.getId() +
            " ORDER BY ITEM_PERGUNTA.ordem ASC, ITEM_PERGUNTA.valor ASC ";
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = db.rawQuery(query, null);
    if (cursor.moveToFirst()) {
      do {
        itens.add(new ItemPergunta(cursor.getLong(0), cursor.getString(1), (cursor.getInt(2) == 1)));
      } while (cursor.moveToNext());
    }
    cursor.close();
    db.close(); // Closing database connection

    return itens;
  }

  /**
   * Selects which WHERE clause getPerguntasPorQuestionarioOuId applies.
   */
  private enum TipoConsulta{QUESTIONARIOID, PERGUNTAID};
}
