/*
 * Stores and queries the questionnaires received for a user in the local SQLite database.
 * salvarQuestionarios is the sync entry point: it first flags every stored questionnaire of that
 * user as Cancelado. Then, for each incoming questionnaire, it either flips the stored copy back
 * to Homologado, matched by codigo and user, or inserts it along with its questions, criteria,
 * groups and answer options. Questionnaires missing from the incoming list stay Cancelado, and
 * listar shows only Homologado ones. Each step opens and closes its own connection, except the
 * insert chain, which passes one writable handle down from salvarQuestionario.
 */
package br.com.cyrerel.inquire.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.BaseEntity;
import br.com.cyrerel.inquire.entity.Criterio;
import br.com.cyrerel.inquire.entity.Grupo;
import br.com.cyrerel.inquire.entity.ItemPergunta;
import br.com.cyrerel.inquire.entity.Pergunta;
import br.com.cyrerel.inquire.entity.Questionario;
import br.com.cyrerel.inquire.entity.SituacaoQuestionario;
import br.com.cyrerel.inquire.exceptions.InquireException;
import br.com.cyrerel.inquire.helper.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class Questionarios {

  private DbHelper dbHelper;

  public Questionarios(Context context){
    dbHelper = new DbHelper(context);
  }

  /**
   * The order matters: cancelling first and then re-homologating only the codes in the list is
   * what hides questionnaires that are no longer sent. With an empty list, every questionnaire of
   * the user ends up Cancelado.
   */
  public void salvarQuestionarios(List<Questionario> questionarios, String codigoUsuario){
    marcarTodosComStatusCancelado(codigoUsuario);
    for (Questionario questionario : questionarios) {
      salvarQuestionario(questionario, codigoUsuario);
    }
  }

  private void marcarTodosComStatusCancelado(String codigoUsuario){
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      // The status is stored as the enum's ordinal, so reordering the SituacaoQuestionario
      // constants would change the meaning of rows already saved.
      db.execSQL(
          " UPDATE QUESTIONARIO SET situacao_questionario = " + SituacaoQuestionario.Cancelado.ordinal() +
          "   WHERE codigoUsuario = ?",
          new Object[]{String.valueOf(codigoUsuario)}
        );
    } finally {
      db.close();
    }
  }

  /**
   * An existing questionnaire is only re-marked as Homologado; its fields and questions are not
   * rewritten. A new one is stamped with the user code before the insert, so that the user filters
   * in the other queries find it.
   */
  private Questionario salvarQuestionario(Questionario questionario, String codigoUsuario){
    if (questionarioJaSalvo(questionario.getCodigo(), codigoUsuario)) {
      marcarComoHomologado(questionario.getCodigo(), codigoUsuario);
      return questionario;
    }

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      questionario.setCodigoUsuario(codigoUsuario);
      inserirQuestionario(questionario, db);
    } finally {
      db.close();
    }
    return questionario;
  }

  private void marcarComoHomologado(String codigo, String codigoUsuario){
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      db.execSQL(
              " UPDATE QUESTIONARIO SET situacao_questionario = " + SituacaoQuestionario.Homologado.ordinal() +
              " WHERE codigo = ? " +
              " AND codigoUsuario = ? ",
              new Object[]{String.valueOf(codigo), String.valueOf(codigoUsuario)}
        );
    } finally {
      db.close();
    }
  }

  /**
   * Counts the rows with the same codigo and user, and returns true when at least one exists.
   */
  private boolean questionarioJaSalvo(String codigo, String codigoUsuario) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = null;
    try {
      String query = "SELECT COUNT(*) " +
              "FROM QUESTIONARIO " +
              "WHERE CODIGO = ? " +
              "AND codigoUsuario = ? ";
      cursor = db.rawQuery(query, new String[]{String.valueOf(codigo), String.valueOf(codigoUsuario)});
      if (cursor.moveToFirst())
        return cursor.getInt(0) > 0;
    } finally {
      if (cursor != null) cursor.close();
      db.close();
    }
    return false;
  }

  private void inserirQuestionario(Questionario questionario, SQLiteDatabase db) {
    ContentValues values = new ContentValues();
    values.put("nome", questionario.getNome());
    values.put("nomeDoProjeto", questionario.getNomeDoProjeto());
    values.put("codigo", questionario.getCodigo());
    values.put("descricao", questionario.getDescricao());
    values.put("instrucoes", questionario.getInstrucoes());
    values.put("codigoUsuario", questionario.getCodigoUsuario());
    // A new row keeps whatever situacao the incoming object carries; unlike an existing one, it is
    // not set to Homologado here.
    values.put("situacao_questionario", questionario.getSituacaoQuestionario().ordinal());

    // db.insert returns the new row id, or -1 on failure. That id is written back so the questions
    // below can reference it through id_questionario.
    long idQuestionario = db.insert("QUESTIONARIO", null, values);
    questionario.setId(idQuestionario);

    if (questionario.getPerguntas() != null) {
      for (Pergunta pergunta : questionario.getPerguntas()) {
        // Each question is linked back to its questionnaire because salvarPergunta reads
        // id_questionario from pergunta.getQuestionario().
        pergunta.setQuestionario(questionario);
        salvarPergunta(pergunta, db);
      }
    }
  }

  /**
   * Requires the question's questionario to already have an id and its tipo to be non-null. The
   * criterion is inserted first so that its new id can go into id_criterio. The question id is set
   * before the options are saved, because each option stores it as id_pergunta.
   */
  public Pergunta salvarPergunta(Pergunta pergunta, SQLiteDatabase db){
    ContentValues valuesPergunta = new ContentValues();
    valuesPergunta.put("codigo", pergunta.getCodigo());
    valuesPergunta.put("ordem", pergunta.getOrdem());
    valuesPergunta.put("enunciado", pergunta.getEnunciado());
    valuesPergunta.put("ajuda", pergunta.getAjuda());
    valuesPergunta.put("enunciado_justificativa", pergunta.getEnunciadoJustificativa());
    valuesPergunta.put("ultima", pergunta.isUltima());
    valuesPergunta.put("tipo_pergunta", pergunta.getTipoPergunta().ordinal());
    valuesPergunta.put("obrigatorio", pergunta.isObrigatorio());
    valuesPergunta.put("id_questionario", pergunta.getQuestionario().getId());

    salvarCriterio(pergunta.getCriterio(), db);
    // When the criterion is empty, id_criterio is left out of the insert.
    if (!BaseEntity.isEmpty(pergunta.getCriterio())) {
      valuesPergunta.put("id_criterio", pergunta.getCriterio().getId());
    }

    long idPergunta = db.insert("PERGUNTA", null, valuesPergunta);
    pergunta.setId(idPergunta);

    if (pergunta.getItens() != null) {
      for (ItemPergunta itemPergunta : pergunta.getItens()) {
        itemPergunta.setPergunta(pergunta);
        salvarItemPergunta(itemPergunta, db);
      }
    }

    return pergunta;
  }

  /**
   * Each call with a non-null criterion inserts a new CRITERIO row with no lookup for an existing
   * one. So the same Criterio object reached from two questions is inserted twice and keeps the id
   * of the last insert.
   */
  private void salvarCriterio(Criterio criterio, SQLiteDatabase db) {
    if (criterio == null) {
      return;
    }

    if(criterio.getGrupo()!=null){
      salvarGrupo(criterio.getGrupo(), db);
    }

    ContentValues values = new ContentValues();
    values.put("descricao", criterio.getDescricao());
    // The group is saved before this line so that its id is available here; with no group,
    // id_grupo is put as null.
    values.put("id_grupo", criterio.getGrupo() != null ? criterio.getGrupo().getId() : null);

    long idCriterio = db.insert("CRITERIO", null, values);
    criterio.setId(idCriterio);
  }

  private void salvarGrupo(Grupo grupo, SQLiteDatabase db) {
    // A group is inserted only when BaseEntity.isEmpty reports it empty; otherwise it is left as
    // is, and its current id is what the criterion stores.
    if(grupo == null || !BaseEntity.isEmpty(grupo)) {
      return;
    }

    ContentValues values = new ContentValues();
    values.put("descricao", grupo.getDescricao());

    long idGrupo = db.insert("GRUPO", null, values);
    grupo.setId(idGrupo);
  }

  public ItemPergunta salvarItemPergunta(ItemPergunta itemPergunta, SQLiteDatabase db ){
    ContentValues valuesItemPergunta = new ContentValues();
    valuesItemPergunta.put("codigo", itemPergunta.getCodigo());
    valuesItemPergunta.put("ordem", itemPergunta.getOrdem());
    valuesItemPergunta.put("valor", itemPergunta.getValor());
    valuesItemPergunta.put("exige_justificativa", itemPergunta.isExigeJustificativa());
    // The option's pergunta must already have been inserted, because its id becomes id_pergunta.
    valuesItemPergunta.put("id_pergunta", itemPergunta.getPergunta().getId());

    long idItemPergunta = db.insert("ITEM_PERGUNTA", null, valuesItemPergunta);
    itemPergunta.setId(idItemPergunta);
    return itemPergunta;
  }

  public List<Questionario> listar(String codigoUsuario) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    List<Questionario> questionarios = new ArrayList<>();
    // The user code is bound as a parameter, and results are sorted by project name, then by
    // questionnaire name. Only id, nome, nomeDoProjeto and descricao are loaded.
    String query = "SELECT QUESTIONARIO.id, QUESTIONARIO.nome, QUESTIONARIO.nomeDoProjeto, QUESTIONARIO.descricao " +
                    "FROM QUESTIONARIO " +
                    "WHERE QUESTIONARIO.codigoUsuario = ? "  +
            " AND situacao_questionario = " + SituacaoQuestionario.Homologado.ordinal()+
            " ORDER BY QUESTIONARIO.nomeDoProjeto, QUESTIONARIO.nome ";
    Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(codigoUsuario)});
    if (cursor.moveToFirst()) {
      do {
        Questionario questionario = new Questionario(cursor.getLong(0));
        questionario.setNome(cursor.getString(1));
        questionario.setNomeDoProjeto(cursor.getString(2));
        questionario.setDescricao(cursor.getString(3));
        questionarios.add(questionario);
      } while (cursor.moveToNext());
    }
    cursor.close();
    db.close(); // Closing database connection

    return questionarios;
  }

  /**
   * Finds which questionnaire an application belongs to and returns a Questionario that carries
   * only that id. A missing application or questionnaire raises InquireException instead of
   * returning null.
   */
  public Questionario por(AplicacaoQuestionario aplicacaoQuestionario) throws InquireException {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = null;
    try {
      String query = " SELECT QUESTIONARIO.id " +
              " FROM APLICACAO_QUESTIONARIO " +
              " INNER JOIN QUESTIONARIO " +
              " ON APLICACAO_QUESTIONARIO.id_questionario = QUESTIONARIO.id " +
              " WHERE APLICACAO_QUESTIONARIO.id = " + aplicacaoQuestionario.getId();
      cursor = db.rawQuery(query, null);
      if (!cursor.moveToFirst()) {
        throw new InquireException("Questionário não encontrado.");
      }
      return new Questionario(Long.parseLong(cursor.getString(0)));
    } finally {
      if (cursor != null) cursor.close();
      db.close();
    }
  }

  /**
   * Counts all questionnaires, whatever their user or status.
   */
  public boolean algumQuestionarioCriado() {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = null;
    try {
      String query = "SELECT COUNT(*) FROM QUESTIONARIO";
      cursor = db.rawQuery(query, null);
      if (cursor.moveToFirst()) {
        return (cursor.getInt(0) > 0);
      }
    } finally {
      if (cursor != null) cursor.close();
      db.close();
    }
    return false;
  }

  /**
   * Deletes every questionnaire row for all users; this statement touches no other table.
   */
  public void excluirTodos() {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      db.execSQL("DELETE FROM QUESTIONARIO");
    } finally {
      db.close();
    }
  }

  /**
   * Returns an empty string when no questionnaire has the given id.
   */
  public String getInstrucoes(long idModeloQuestionario) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = null;
    try {
      String query = "SELECT instrucoes FROM QUESTIONARIO " +
              " WHERE id = " + idModeloQuestionario;
      cursor = db.rawQuery(query, null);

      if (!cursor.moveToFirst()) {
        return "";
      }

      return cursor.getString(0);
    } finally {
      if (cursor != null) cursor.close();
      db.close();
    }
  }
}
