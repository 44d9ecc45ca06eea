/*
 * Keeps the lifecycle of questionnaire applications in the SQLite table APLICACAO_QUESTIONARIO and
 * their answers in RESPOSTA and ITEM_RESPOSTA. nova creates a row with concluido 0. concluido or
 * concluidoComJustificativa close it by setting concluido 1 and data_fim. listar returns rows that
 * have no data_envio yet, carregarEnvio builds the object to send, and marcarComoEnviado stamps
 * data_envio, which moves the row from the pending lists into the enviados count. Each method gets
 * its own database from DbHelper and closes it before returning, so no connection is held between
 * calls.
 */
package br.com.cyrerel.inquire.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.BaseEntity;
import br.com.cyrerel.inquire.entity.ItemPergunta;
import br.com.cyrerel.inquire.entity.ItemResposta;
import br.com.cyrerel.inquire.entity.Pergunta;
import br.com.cyrerel.inquire.entity.Questionario;
import br.com.cyrerel.inquire.entity.Resposta;
import br.com.cyrerel.inquire.helper.DbHelper;
import br.com.cyrerel.inquire.utils.FolderFiles;

import java.util.ArrayList;
import java.util.List;

public class AplicacoesQuestionarios {

    /**
     * Kept only so descartar can build a FolderFiles to delete the application's media folder.
     */
    private Context context;
    private DbHelper dbHelper;

    public AplicacoesQuestionarios(Context context) {
        this.context = context;
        this.dbHelper = new DbHelper(context);
    }

    /**
     * Inserts the row with data_inicio set to now and concluido 0. The returned object carries
     * only the new id, concluido false and a Questionario holding the model id, not the start
     * date. If the insert fails, SQLiteDatabase.insert returns -1 and that value becomes the id.
     */
    public AplicacaoQuestionario nova(long idModeloQuestionario) {
        ContentValues cv = new ContentValues();
        cv.put("data_inicio", new UtilDate().atualSqlite());
        cv.put("id_questionario", idModeloQuestionario);
        cv.put("concluido", 0);

        SQLiteDatabase d = this.dbHelper.getWritableDatabase();
        long id = d.insert("APLICACAO_QUESTIONARIO", null, cv);
        d.close();

        AplicacaoQuestionario aq = new AplicacaoQuestionario();
        aq.setId(id);
        aq.setConcluido(false);
        aq.setQuestionario(new Questionario(idModeloQuestionario));

        return aq;
    }

    public boolean concluido(AplicacaoQuestionario aq) {
        SQLiteDatabase d = this.dbHelper.getReadableDatabase();

        // Counts the mandatory questions of this application's questionnaire that have no RESPOSTA
        // row for this application. For example, 3 mandatory questions with 2 answered gives 1, so
        // the result is not complete.
        String sql = " SELECT COUNT(PERGUNTA.id)" +
                     " FROM PERGUNTA" +
                     " 	INNER JOIN APLICACAO_QUESTIONARIO" +
                     " 					ON APLICACAO_QUESTIONARIO.id_questionario = PERGUNTA.id_questionario" +
                     "     LEFT JOIN RESPOSTA" +
                     "                       ON PERGUNTA.id = RESPOSTA.id_pergunta" +
                     "                          AND RESPOSTA.id_aplicacao_questionario=APLICACAO_QUESTIONARIO.id" +
                     " WHERE (PERGUNTA.obrigatorio = 1 AND RESPOSTA.id is null)" +
                     " AND APLICACAO_QUESTIONARIO.id = " + aq.getId();
        try {
            Cursor cursor = d.rawQuery(sql, null);

            //possui ao menos uma reposta sem 'resposta' & possui uma requisitada
            int possuiRespostasNaoRespondidas = 0;

            // COUNT yields one row; if none were read, the count would stay 0 and the application
            // would be taken as complete.
            if (cursor.moveToFirst()) {
                possuiRespostasNaoRespondidas = cursor.getInt(0);
            }
            cursor.close();

            //completo quando NÃO possuir respostas não respondidas
            boolean completo = (possuiRespostasNaoRespondidas == 0);

            aq.setConcluido(completo);

            // The row is only written when complete. An incomplete result changes the in-memory
            // flag alone and never clears a stored concluido.
            if(completo) {
                this.marcarComoConcluido(aq);
            }

            return completo;
        }finally {
            d.close();
        }
    }

    /**
     * Writes data_fim each time it runs, so checking an already complete application again
     * overwrites data_fim with the current time.
     */
    private void marcarComoConcluido(AplicacaoQuestionario aq) {
        ContentValues cv = new ContentValues();
        cv.put("concluido", 1);
        cv.put("data_fim", new UtilDate().atualSqlite());

        SQLiteDatabase d = this.dbHelper.getWritableDatabase();
        d.update("APLICACAO_QUESTIONARIO", cv, "id = " + aq.getId(), null);
        d.close();
    }

    /**
     * Returns the unsent applications whose questionnaire belongs to the given user, oldest
     * data_inicio first. The cursor indices below follow the SELECT column order, so changing the
     * SELECT means changing every index.
     */
    public List<AplicacaoQuestionario> listar(String codigoUsuario) {
        SQLiteDatabase d = this.dbHelper.getReadableDatabase();

        try {
            List<AplicacaoQuestionario> aplicacoes = new ArrayList<AplicacaoQuestionario>();

            String sql = " SELECT APLICACAO_QUESTIONARIO.id, APLICACAO_QUESTIONARIO.data_inicio," +
                         "        APLICACAO_QUESTIONARIO.data_fim, QUESTIONARIO.id, QUESTIONARIO.nome," +
                         "        QUESTIONARIO.nomeDoProjeto, APLICACAO_QUESTIONARIO.concluido," +
                         "        QUESTIONARIO.codigo, APLICACAO_QUESTIONARIO.justificativa_questionario_nao_completo," +
                         "        APLICACAO_QUESTIONARIO.accuracy,  APLICACAO_QUESTIONARIO.altitude, " +
                         "        APLICACAO_QUESTIONARIO.latitude,  APLICACAO_QUESTIONARIO.longitude " +
                         "  FROM APLICACAO_QUESTIONARIO" +
                         " INNER JOIN QUESTIONARIO" +
                         "           ON QUESTIONARIO.id = APLICACAO_QUESTIONARIO.id_questionario" +
                         " WHERE QUESTIONARIO.codigoUsuario = ? " +
                         " AND APLICACAO_QUESTIONARIO.data_envio IS NULL" +
                         " ORDER BY APLICACAO_QUESTIONARIO.data_inicio ASC ";

            Cursor cursor = d.rawQuery(sql, new String[]{String.valueOf(codigoUsuario)});

            if(cursor.moveToFirst()){
                AplicacaoQuestionario aq;
                Questionario q;
                do{
                    aq = new AplicacaoQuestionario(cursor.getLong(0));
                    aq.setDataInicio(new UtilDate().from(cursor.getString(1)));
                    aq.setDataFim(new UtilDate().from(cursor.getString(2)));
                    aq.setJustificativaQuestionarioNaoCompleto(cursor.getString(8));
                    // The isNull checks keep a location that was never recorded as null instead of
                    // reading it as a number.
                    aq.setAccuracy((cursor.isNull(9)) ? null : cursor.getFloat(9));
                    aq.setAltitude((cursor.isNull(10)) ? null : cursor.getDouble(10));
                    aq.setLatitude((cursor.isNull(11)) ? null : cursor.getDouble(11));
                    aq.setLongitude((cursor.isNull(12)) ? null : cursor.getDouble(12));

                    q = new Questionario(cursor.getLong(3));
                    q.setNome(cursor.getString(4));
                    q.setNomeDoProjeto(cursor.getString(5));
                    // Taken from the parameter because the WHERE clause already restricts rows to
                    // this user.
                    q.setCodigoUsuario(codigoUsuario);
                    q.setCodigo(cursor.getString(7));
                    aq.setQuestionario(q);

                    // Only a stored 1 counts as concluded.
                    aq.setConcluido(cursor.getInt(6) == 1);
                    aplicacoes.add(aq);
                }while(cursor.moveToNext());
            }
            cursor.close();

            return aplicacoes;
        }finally {
            d.close();
        }
    }

    /**
     * Builds a new object with no local id for sending. The questionnaire is identified by its
     * codigo and codigoUsuario instead of its local id, and the answers are loaded with the items
     * chosen in each.
     */
    public AplicacaoQuestionario carregarEnvio(AplicacaoQuestionario aplicacaoOrigem) {
        SQLiteDatabase d = this.dbHelper.getReadableDatabase();

        try {
            AplicacaoQuestionario aplicacao = new AplicacaoQuestionario();
            aplicacao.setDataInicio(aplicacaoOrigem.getDataInicio());
            aplicacao.setDataFim(aplicacaoOrigem.getDataFim());
            aplicacao.setJustificativaQuestionarioNaoCompleto(aplicacaoOrigem.getJustificativaQuestionarioNaoCompleto());
            aplicacao.setAccuracy(aplicacaoOrigem.getAccuracy());
            aplicacao.setAltitude(aplicacaoOrigem.getAltitude());
            aplicacao.setLatitude(aplicacaoOrigem.getLatitude());
            aplicacao.setLongitude(aplicacaoOrigem.getLongitude());

            Questionario modeloQuestionario = new Questionario(aplicacaoOrigem.getQuestionario().getCodigo());
            modeloQuestionario.setCodigoUsuario(aplicacaoOrigem.getQuestionario().getCodigoUsuario());
            aplicacao.setQuestionario(modeloQuestionario);

            aplicacao.setConcluido(aplicacaoOrigem.isConcluido());

            List<Resposta> respostas = new ArrayList<Resposta>();

            // The LEFT JOIN to ITEM_PERGUNTA gives one row per item of each answered question.
            // ITEM_RESPOSTA only matches the items chosen in that answer. A question without items
            // gives one row for its answer.
            String sql = " SELECT RESPOSTA.id, RESPOSTA.valor, ITEM_RESPOSTA.justificativa," +
                         "                ITEM_RESPOSTA.id_item_pergunta, PERGUNTA.codigo, ITEM_PERGUNTA.codigo," +
                         "                ITEM_RESPOSTA.id, RESPOSTA.codigo_midia_externa " +
                         " FROM RESPOSTA" +
                         " 	INNER JOIN PERGUNTA" +
                         " 					ON RESPOSTA.id_pergunta=PERGUNTA.id" +
                         " 	INNER JOIN APLICACAO_QUESTIONARIO" +
                         " 					ON RESPOSTA.id_aplicacao_questionario=APLICACAO_QUESTIONARIO.id" +
                         " 	LEFT JOIN ITEM_PERGUNTA" +
                         " 					ON ITEM_PERGUNTA.id_pergunta=PERGUNTA.id" +
                         "     LEFT JOIN ITEM_RESPOSTA" +
                         "                       ON ITEM_RESPOSTA.id_resposta=RESPOSTA.id" +
                         "                       AND ITEM_RESPOSTA.id_item_pergunta = ITEM_PERGUNTA.id" +
                         " WHERE APLICACAO_QUESTIONARIO.id = " + aplicacaoOrigem.getId() +
                         " ORDER BY RESPOSTA.id, ITEM_RESPOSTA.id ASC ";

            Cursor c = d.rawQuery(sql, null);

            if(c.moveToFirst()) {
                // The -1 id ensures the first row starts a new Resposta. Grouping works only
                // because ORDER BY RESPOSTA.id keeps the rows of one answer together.
                Resposta resposta = new Resposta(-1L);
                do {
                    Long idResposta = c.getLong(0);

                    // Example: rows (answer 5, item 10 chosen), (answer 5, item not chosen),
                    // (answer 7, no items) produce two Resposta objects. Answer 5 gets one item
                    // and answer 7 gets none.
                    if (!resposta.getId().equals(idResposta)) {
                        resposta = new Resposta(idResposta);
                        resposta.setValor(c.getString(1));
                        resposta.setPergunta(new Pergunta(c.getString(4)));
                        resposta.setCodigoMidiaExterna(c.getString(7));
                        respostas.add(resposta);
                    }

                    Long idItemPergunta = c.getLong(3);
                    // Only a positive id_item_pergunta is taken as a chosen item. Rows for items
                    // that were not chosen add nothing.
                    if(idItemPergunta > 0L) {
                        // The item is identified by its ITEM_PERGUNTA codigo, and the
                        // justification comes from ITEM_RESPOSTA.
                        ItemResposta ir = new ItemResposta(new ItemPergunta(c.getString(5)));
                        ir.setJustificativa(c.getString(2));
                        resposta.addItemResposta(ir);
                    }

                } while (c.moveToNext());
            }
            c.close();
            aplicacao.setRespostas(respostas);

            return aplicacao;
        } finally {
            d.close();
        }
    }

    /**
     * Once data_envio is set, the application drops out of listar and concluidosENaoEnviados and
     * counts in enviados.
     */
    public void marcarComoEnviado(AplicacaoQuestionario aplicacaoQuestionario) {
        SQLiteDatabase d = this.dbHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("data_envio", new UtilDate().atualSqlite());
            d.update("APLICACAO_QUESTIONARIO", cv, "id = " + aplicacaoQuestionario.getId(), null);
        } finally {
            d.close();
        }
    }

    public void descartar(AplicacaoQuestionario ap) {
        // Does nothing for an entity that BaseEntity.isEmpty rejects.
        if (!BaseEntity.isEmpty(ap)) {
            SQLiteDatabase d = this.dbHelper.getWritableDatabase();
            try {
                //delete all files
                FolderFiles folderFiles = new FolderFiles(this.context);
                // The media folder is keyed by the application id and is removed before the rows.
                folderFiles.deleteFolderById(ap.getId());

                // Answers are deleted before the application row they reference.
                d.execSQL("DELETE FROM RESPOSTA WHERE id_aplicacao_questionario = " + ap.getId());
                d.execSQL("DELETE FROM APLICACAO_QUESTIONARIO WHERE id=" + ap.getId());
            } finally {
                d.close();
            }
        }
    }

    /**
     * Marks the application as concluded whatever its mandatory answers, storing the
     * justification. A single timestamp string is used for both the object and the row, so their
     * data_fim values match.
     */
    public void concluidoComJustificativa(AplicacaoQuestionario ap, String justificativa) {
        SQLiteDatabase d = this.dbHelper.getWritableDatabase();
        try {
            UtilDate dateUtil = new UtilDate();
            String dataAtual = dateUtil.atualSqlite();

            ap.setConcluido(true);
            ap.setJustificativaQuestionarioNaoCompleto(justificativa);
            ap.setDataFim(dateUtil.from(dataAtual));

            ContentValues cv = new ContentValues();
            cv.put("justificativa_questionario_nao_completo", justificativa);
            cv.put("concluido", 1);
            cv.put("data_fim", dataAtual);
            d.update("APLICACAO_QUESTIONARIO", cv, "id = " + ap.getId(), null);
        } finally {
            d.close();
        }
    }

    /**
     * Only the row is updated. The fields of ap keep their old location until the object is
     * reloaded, for example through listar.
     */
    public void atualizarLocalizacao(AplicacaoQuestionario ap, float accuracy, double altitude, double latitude, double longitude) {
        SQLiteDatabase d = this.dbHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("accuracy", accuracy);
            cv.put("altitude", altitude);
            cv.put("latitude", latitude);
            cv.put("longitude", longitude);
            d.update("APLICACAO_QUESTIONARIO", cv, "id = " + ap.getId(), null);
        } finally {
            d.close();
        }
    }

    /**
     * Counts by the questionnaire's local id. A NULL concluido counts as not concluded, the same
     * as 0.
     */
    public int naoConcluidos(Questionario questionario) {
        SQLiteDatabase d = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String sql = " SELECT COUNT(*)" +
                         " FROM APLICACAO_QUESTIONARIO" +
                         " WHERE (concluido = 0 or concluido IS NULL)" +
                         " AND id_questionario = " + questionario.getId();
            cursor = d.rawQuery(sql, null);

            if(cursor.moveToFirst())
                return cursor.getInt(0);

            return 0;
        }finally {
            if (cursor != null) cursor.close();
            d.close();
        }
    }

    /**
     * Counts every sent application of the questionnaire, whether it was concluded or not.
     */
    public int enviados(Questionario questionario) {
        SQLiteDatabase d = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String sql = " SELECT COUNT(*)" +
                         " FROM APLICACAO_QUESTIONARIO" +
                         " WHERE data_envio IS NOT NULL" +
                         " AND id_questionario = " + questionario.getId();
            cursor = d.rawQuery(sql, null);

            if(cursor.moveToFirst())
                return cursor.getInt(0);

            return 0;
        }finally {
            if (cursor != null) cursor.close();
            d.close();
        }
    }

    /**
     * Counts applications that are ready to send: concluded but without data_envio.
     */
    public int concluidosENaoEnviados(Questionario questionario) {
        SQLiteDatabase d = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String sql = " SELECT COUNT(*)" +
                         " FROM APLICACAO_QUESTIONARIO" +
                         " WHERE concluido = 1" +
                         " AND data_envio IS NULL" +
                         " AND id_questionario = " + questionario.getId();
            cursor = d.rawQuery(sql, null);

            if(cursor.moveToFirst())
                return cursor.getInt(0);

            return 0;
        }finally {
            if (cursor != null) cursor.close();
            d.close();
        }
    }
}
