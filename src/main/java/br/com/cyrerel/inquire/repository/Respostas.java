/*
 * Saves a single answer to a question within one questionnaire application, together with the
 * options chosen for it. salvar decides whether to delete, insert or update, and then replaces the
 * chosen options as a whole. por loads an answer back by question and application through buscar,
 * which folds the one-row-per-option join result into a single Resposta. Each call opens and
 * closes its own connection.
 */
package br.com.cyrerel.inquire.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.BaseEntity;
import br.com.cyrerel.inquire.entity.ItemResposta;
import br.com.cyrerel.inquire.entity.Pergunta;
import br.com.cyrerel.inquire.entity.Resposta;
import br.com.cyrerel.inquire.helper.DbHelper;

public class Respostas {
  private DbHelper dbHelper;

  public Respostas(Context context) {
    dbHelper = new DbHelper(context);
  }

  /**
   * A null answer is ignored. An answer with no value, no external media code and no chosen
   * options counts as cleared. If it was stored, its options and then its row are deleted and its
   * id is reset to null, so a later save inserts it again; if it was never stored, nothing is
   * written.
   */
  public void salvar(Resposta resposta) {
    if (resposta == null) {
      return;
    }

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      if (TextUtils.isEmpty(resposta.getValor())
              && TextUtils.isEmpty(resposta.getCodigoMidiaExterna())
              && resposta.isEmptyItensResposta()) {
        if (!BaseEntity.isEmpty(resposta)) {
          // The options are deleted before the answer row, so no ITEM_RESPOSTA row is left
          // pointing at a removed id.
          db.execSQL( "DELETE FROM ITEM_RESPOSTA WHERE id_resposta = " + resposta.getId());
          db.execSQL ( "DELETE FROM RESPOSTA WHERE id = " + resposta.getId() );

          resposta.setId(null);
        }
        return;
      }

      ContentValues values = new ContentValues();
      // A new answer stores its question and application links. An existing one only has valor and
      // codigo_midia_externa updated, since those links do not change. Null texts are saved as
      // empty strings.
      if (BaseEntity.isEmpty(resposta)) {
        values.put("id_pergunta", resposta.getPergunta().getId());
        values.put("id_aplicacao_questionario", resposta.getAplicacaoQuestionario().getId());
        values.put("valor", (resposta.getValor()!=null) ? resposta.getValor() : "");
        values.put("codigo_midia_externa",
                (resposta.getCodigoMidiaExterna()!=null) ? resposta.getCodigoMidiaExterna() : "");

        resposta.setId(db.insert("RESPOSTA", null, values));
      } else {
        values.put("valor", (resposta.getValor()!=null) ? resposta.getValor() : "");
        values.put("codigo_midia_externa",
                (resposta.getCodigoMidiaExterna()!=null) ? resposta.getCodigoMidiaExterna() : "");
        db.update("RESPOSTA", values, "id = " + resposta.getId(), null);
      }

      // Runs after the insert, so the answer id used as id_resposta is already set.
      salvarItensRespostas(resposta, db);
    }
    finally {
      db.close();
    }
  }

  /**
   * All options of the answer are deleted and the current list is inserted again, so an option no
   * longer in the list disappears from the database. A null list leaves the answer with no
   * options.
   */
  private void salvarItensRespostas(Resposta resposta, SQLiteDatabase db) {
    db.execSQL(
            "DELETE FROM ITEM_RESPOSTA WHERE id_resposta = " + resposta.getId());

    if (resposta.getItensResposta() != null) {
      for (ItemResposta itemResposta : resposta.getItensResposta()) {
        ContentValues values = new ContentValues();
        values.put("id_resposta", resposta.getId());
        values.put("id_item_pergunta", itemResposta.getItemPergunta().getId());
        values.put("justificativa", itemResposta.getJustificativa());
        itemResposta.setId(
                db.insert("ITEM_RESPOSTA", null, values));
      }
    }
  }

  /**
   * The join yields one row per chosen option, and each row repeats the RESPOSTA columns; the rows
   * are sorted by option id.
   */
  public Resposta por(Pergunta pergunta, AplicacaoQuestionario aplicacaoQuestionario){
    String query = " SELECT RESPOSTA.id, RESPOSTA.valor, ITEM_RESPOSTA.id, ITEM_RESPOSTA.id_item_pergunta, " +
            "               ITEM_RESPOSTA.justificativa, ITEM_PERGUNTA.valor, ITEM_PERGUNTA.exige_justificativa, " +
            "               RESPOSTA.codigo_midia_externa " +
            " FROM RESPOSTA " +
            " \tINNER JOIN PERGUNTA " +
            " \t\t\t\t\tON RESPOSTA.id_pergunta=PERGUNTA.id " +
            " \tINNER JOIN APLICACAO_QUESTIONARIO " +
            " \t\t\t\t\tON RESPOSTA.id_aplicacao_questionario=APLICACAO_QUESTIONARIO.id " +
            "     LEFT JOIN ITEM_RESPOSTA " +
            "                       ON ITEM_RESPOSTA.id_resposta=RESPOSTA.id " +
            "     LEFT JOIN ITEM_PERGUNTA " +
            "                       ON PERGUNTA.id = ITEM_PERGUNTA.id_pergunta AND ITEM_RESPOSTA.id_item_pergunta=ITEM_PERGUNTA.id " +
            "  WHERE PERGUNTA.id = " + pergunta.getId() +
            " \tAND APLICACAO_QUESTIONARIO.id = " + aplicacaoQuestionario.getId() +
            " ORDER BY RESPOSTA.id, ITEM_RESPOSTA.id ";
    return buscar(query);
  }

  /**
   * Returns null when no answer matches. The answer's fields come from the first row only, while
   * every row, the first included, may add one ItemResposta. For an answer with two chosen
   * options, two rows arrive and the result is one Resposta with two items.
   */
  private Resposta buscar(String query) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = db.rawQuery(query, null);
    Resposta resposta = null;

    if (cursor.moveToFirst()) {
      resposta = new Resposta();
      resposta.setId(cursor.getLong(0));
      resposta.setValor(cursor.getString(1));
      resposta.setCodigoMidiaExterna(cursor.getString(7));

      do {
        Long idItemResposta = cursor.getLong(2);
        // Only rows with a positive option id add an item.
        if (idItemResposta > 0) {
          ItemResposta itemResposta = new ItemResposta(idItemResposta, cursor.getLong(3));
          itemResposta.setJustificativa(cursor.getString(4));
          itemResposta.getItemPergunta().setValor(cursor.getString(5));
          itemResposta.getItemPergunta().setExigeJustificativa(cursor.getInt(6) == 1);
          resposta.addItemResposta(itemResposta);

        }
      } while (cursor.moveToNext());
    }
    cursor.close();

    db.close(); // Closing database connection

    return resposta;
  }
}
