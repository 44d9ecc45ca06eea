/*
 * Reads evaluation groups and their criteria from GRUPO and CRITERIO, and stores and reloads the
 * order a questionnaire application gives to the criteria in ORDEM_CRITERIO. salvarOrdemCriterio
 * inserts new orderings or updates saved ones. getOrdemCriterios reads back one group's orderings
 * for one application, sorted by ordem. Each method opens and closes its own database.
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
import br.com.cyrerel.inquire.entity.OrdemCriterio;
import br.com.cyrerel.inquire.helper.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class Grupos {

    private DbHelper dbHelper;

    public Grupos(Context context) {
        dbHelper = new DbHelper(context);
    }

    public List<Grupo> todos(){
        List<Grupo> grupos = new ArrayList<Grupo>();

        String sql = " SELECT GRUPO.id, GRUPO.descricao" +
                     " FROM GRUPO";

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()){
        	do{
        		Grupo grupo = new Grupo();
        		grupo.setId(cursor.getLong(0));
        		grupo.setDescricao(cursor.getString(1));
        		grupos.add(grupo);
        	}while (cursor.moveToNext());
        }
        cursor.close();

        db.close();
        return grupos;
    }

    /**
     * Every returned Criterio refers to the same Grupo object that was passed in.
     */
    public ArrayList<Criterio> getCriterios(Grupo grupo){
    	ArrayList<Criterio> criterios = new ArrayList<Criterio>();

    	String sql = " SELECT id, descricao" +
    				 " FROM CRITERIO WHERE id_grupo = " + grupo.getId();

    	SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()){
        	do{
        		Criterio criterio = new Criterio();
        		criterio.setId(cursor.getLong(0));
        		criterio.setDescricao(cursor.getString(1));
        		criterio.setGrupo(grupo);
        		criterios.add(criterio);
        	}while (cursor.moveToNext());
        }
        cursor.close();

		db.close();
        return criterios;
    }

    /**
     * One ContentValues is reused across the loop. This is safe because every pass overwrites all
     * three keys. Ids from inserts are written back into each OrdemCriterio, so saving the same
     * list again updates those rows instead of inserting duplicates. The method is synchronized,
     * so two callers on the same instance cannot run the loop at once.
     */
    public synchronized void salvarOrdemCriterio(List<OrdemCriterio> ordensCriterios) {
    	ContentValues cv = new ContentValues();
    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        for(OrdemCriterio oc : ordensCriterios) {
            cv.put("ordem", oc.getOrdem());
            cv.put("id_aplicacao_questionario", oc.getAplicacaoQuestionario().getId());
            cv.put("id_criterio", oc.getCriterio().getId());

            if (BaseEntity.isEmpty(oc)) {
                long id = db.insert("ORDEM_CRITERIO", null, cv);
                oc.setId(id);
            } else {
                db.update("ORDEM_CRITERIO", cv, "id = " + oc.getId(), null);
            }
        }
        db.close();
	}

	public List<OrdemCriterio> getOrdemCriterios(Grupo grupo, AplicacaoQuestionario aplicacao) {
		List<OrdemCriterio> ordemCriterios = new ArrayList<OrdemCriterio>();

		// The join to CRITERIO lets the query filter by group through the criterion's id_grupo.
		// Rows come in ascending ordem.
		String sql = " SELECT oc.id, oc.ordem, c.id, c.descricao" +
					 " FROM ORDEM_CRITERIO oc" +
					 " INNER JOIN CRITERIO c ON oc.id_criterio = c.id" +
					 " WHERE c.id_grupo = " + grupo.getId() + " AND oc.id_aplicacao_questionario = " + aplicacao.getId() +
					 " ORDER BY oc.ordem ASC ";

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);


		if (cursor.moveToFirst()){
			do {
				OrdemCriterio oc = new OrdemCriterio();
				oc.setId(cursor.getLong(0));
				oc.setOrdem(cursor.getInt(1));
				// Every OrdemCriterio shares the aplicacao and grupo objects passed in, and each
				// gets a new Criterio built from the joined columns.
				oc.setAplicacaoQuestionario(aplicacao);

				Criterio criterio = new Criterio();
				criterio.setId(cursor.getLong(2));
				criterio.setDescricao(cursor.getString(3));
				criterio.setGrupo(grupo);

				oc.setCriterio(criterio);

				ordemCriterios.add(oc);
			} while (cursor.moveToNext());
		}
		cursor.close();

		db.close();

		return ordemCriterios;
	}
}
