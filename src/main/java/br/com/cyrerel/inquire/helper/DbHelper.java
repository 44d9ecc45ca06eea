/*
 * Creates and migrates the app's local SQLite database of people, companies, addresses,
 * questionnaires, questions, answers and vote history through Android's SQLiteOpenHelper. The
 * helper compares DATABASE_VERSION with the version stored in the file: on a new file it calls
 * onCreate, which builds every table at the current schema, and on an older file it calls
 * onUpgrade, which steps through each version in between. Because of this, the CREATE statements
 * and the upgrade cases have to describe the same final schema.
 */
package br.com.cyrerel.inquire.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file. Raising it needs
	 * a matching case in onUpgrade and the same change in the CREATE string, or fresh and upgraded
	 * files will differ.
	 */
	private static final int DATABASE_VERSION = 6;

	/**
	 * File name under the app's database directory; a different name opens a separate, empty
	 * database.
	 */
	private static final String DATABASE_NAME = "INQUIRE_PRODUCTION";
	private static final String CREATE_TABLE_ENDERECO = "CREATE TABLE ENDERECO (id INTEGER PRIMARY KEY AUTOINCREMENT, logradouro TEXT, numero TEXT, complemento TEXT, bairro TEXT, estado TEXT, cidade TEXT, cep TEXT)";
	private static final String CREATE_TABLE_PESSOA_FISICA = "CREATE TABLE PESSOA_FISICA (id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT, login TEXT, cpf TEXT, email TEXT, telefone_fixo TEXT, data_nascimento DATETIME, sexo INTEGER, observacao TEXT, id_endereco INTEGER, FOREIGN KEY (id_endereco) REFERENCES ENDERECO (id))";
	private static final String CREATE_TABLE_CONTATO = "CREATE TABLE CONTATO (id INTEGER PRIMARY KEY AUTOINCREMENT, cargo TEXT, nivel_escolaridade INTEGER, faixa_etaria INTEGER, id_pessoa_fisica INTEGER, FOREIGN KEY (id_pessoa_fisica) REFERENCES PESSOA_FISICA (id))";
	private static final String CREATE_TABLE_PESSOA_JURIDICA = "CREATE TABLE PESSOA_JURIDICA (id INTEGER PRIMARY KEY AUTOINCREMENT, razao_social TEXT, nome_fantasia TEXT, cnpj TEXT, data_abertura DATETIME, numero_colaboradores INTEGER, tipo_empresa INTEGER, faturamento_anual INTEGER, categoria INTEGER, descricao_principal_atividade_economica TEXT, id_endereco INTEGER, FOREIGN KEY (id_endereco) REFERENCES ENDERECO (id))";
	private static final String CREATE_TABLE_INSCRICAO = "CREATE TABLE INSCRICAO (id INTEGER PRIMARY KEY AUTOINCREMENT, status_aplicacao_questionario INTEGER, concorrer_destaque_boas_praticas_responsabilidade_social INTEGER, concorrer_destaque_boas_praticas_inovacao INTEGER, id_pessoa_juridica INTEGER, id_contato INTEGER, FOREIGN KEY (id_pessoa_juridica) REFERENCES PESSOA_JURIDICA (id),FOREIGN KEY (id_contato) REFERENCES CONTATO (id))";
	private static final String CREATE_TABLE_QUESTIONARIO = "CREATE TABLE QUESTIONARIO (id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT, nomeDoProjeto TEXT, codigo TEXT, descricao TEXT, instrucoes TEXT, observacao TEXT, codigoUsuario TEXT, situacao_questionario INTEGER)";
	private static final String CREATE_TABLE_GRUPO = "CREATE TABLE GRUPO (id INTEGER PRIMARY KEY AUTOINCREMENT, descricao TEXT)";
	private static final String CREATE_TABLE_CRITERIO = "CREATE TABLE CRITERIO (id INTEGER PRIMARY KEY AUTOINCREMENT, descricao TEXT, id_grupo INTEGER,FOREIGN KEY (id_grupo) REFERENCES GRUPO (id))";
	private static final String CREATE_TABLE_PERGUNTA = "CREATE TABLE PERGUNTA (id INTEGER PRIMARY KEY AUTOINCREMENT, enunciado TEXT, ajuda TEXT,codigo TEXT, enunciado_justificativa TEXT,ordem INTEGER, tipo_pergunta INTEGER, valor_inicial INTEGER, valor_final INTEGER, intervalo INTEGER, outros INTEGER, ultima INTEGER, obrigatorio INTEGER, id_questionario INTEGER,id_criterio INTEGER,FOREIGN KEY (id_questionario) REFERENCES QUESTIONARIO (id), FOREIGN KEY (id_criterio) REFERENCES CRITERIO (id))";
	/**
	 * The ordem column also exists here for new installs. Upgraded files get it at the end of the
	 * table through case 6, so column order differs between the two and only the column names line
	 * up.
	 */
	private static final String CREATE_TABLE_ITEM_PERGUNTA = "CREATE TABLE ITEM_PERGUNTA (id INTEGER PRIMARY KEY AUTOINCREMENT, valor TEXT, ordem INTEGER, exige_justificativa INTEGER, quantidade_votos INTEGER, codigo TEXT, id_pergunta INTEGER, FOREIGN KEY (id_pergunta) REFERENCES PERGUNTA (id))";
	/**
	 * The justification and the four location columns are part of the create statement, so a new
	 * file starts at the version 4 layout of this table without running cases 2 and 4.
	 */
	private static final String CREATE_TABLE_APLICACAO_QUESTIONARIO = "CREATE TABLE APLICACAO_QUESTIONARIO (id INTEGER PRIMARY KEY AUTOINCREMENT, data_inicio DATETIME, data_fim DATETIME, data_envio DATETIME, concluido INTEGER, id_ultima_questao_preenchida INTEGER, id_questionario INTEGER, id_inscricao INTEGER, cpf_aplicador_questionario TEXT, justificativa_questionario_nao_completo TEXT, accuracy TEXT, altitude TEXT, latitude TEXT, longitude TEXT, FOREIGN KEY (id_ultima_questao_preenchida) REFERENCES PERGUNTA (id),FOREIGN KEY (id_questionario) REFERENCES QUESTIONARIO (id),FOREIGN KEY (id_inscricao) REFERENCES INSCRICAO (id))";
	private static final String CREATE_TABLE_RESPOSTA = "CREATE TABLE RESPOSTA (id INTEGER PRIMARY KEY AUTOINCREMENT, valor TEXT, codigo_midia_externa TEXT, id_pergunta INTEGER, id_aplicacao_questionario INTEGER, id_item_pergunta INTEGER, FOREIGN KEY (id_pergunta) REFERENCES PERGUNTA (id),FOREIGN KEY (id_aplicacao_questionario) REFERENCES APLICACAO_QUESTIONARIO (id), FOREIGN KEY (id_item_pergunta) REFERENCES ITEM_PERGUNTA (id))";
	private static final String CREATE_TABLE_ITEM_RESPOSTA = "CREATE TABLE ITEM_RESPOSTA (id INTEGER PRIMARY KEY AUTOINCREMENT, id_item_pergunta INTEGER, id_resposta INTEGER, justificativa TEXT, FOREIGN KEY (id_resposta) REFERENCES RESPOSTA (id),FOREIGN KEY (id_item_pergunta) REFERENCES ITEM_PERGUNTA (id))";
	private static final String CREATE_TABLE_ORDEM_CRITERIO = "CREATE TABLE ORDEM_CRITERIO (id INTEGER PRIMARY KEY AUTOINCREMENT, ordem INTEGER, id_aplicacao_questionario INTEGER, id_criterio INTEGER, FOREIGN KEY (id_aplicacao_questionario) REFERENCES APLICACAO_QUESTIONARIO (id), FOREIGN KEY (id_criterio) REFERENCES CRITERIO (id))";
	private static final String CREATE_TABLE_ITEM_HISTORICO = "CREATE TABLE ITEM_HISTORICO (id INTEGER PRIMARY KEY AUTOINCREMENT, dia TEXT, numero_votos INTEGER, id_item_pergunta INTEGER, FOREIGN KEY (id_item_pergunta) REFERENCES ITEM_PERGUNTA (id))";
	
	
	public DbHelper(Context context) {
		// The null cursor factory makes queries return the default cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table is created after the tables its foreign keys point to, for example ENDERECO
		// before PESSOA_FISICA and PESSOA_JURIDICA, and PERGUNTA before ITEM_PERGUNTA.
		db.execSQL(CREATE_TABLE_ENDERECO);
		db.execSQL(CREATE_TABLE_PESSOA_FISICA);
		db.execSQL(CREATE_TABLE_CONTATO);
		db.execSQL(CREATE_TABLE_PESSOA_JURIDICA);
		db.execSQL(CREATE_TABLE_INSCRICAO);
		db.execSQL(CREATE_TABLE_QUESTIONARIO);
		db.execSQL(CREATE_TABLE_GRUPO);
		db.execSQL(CREATE_TABLE_CRITERIO);
		db.execSQL(CREATE_TABLE_PERGUNTA);
		db.execSQL(CREATE_TABLE_ITEM_PERGUNTA);
		db.execSQL(CREATE_TABLE_APLICACAO_QUESTIONARIO);
		db.execSQL(CREATE_TABLE_RESPOSTA);
		db.execSQL(CREATE_TABLE_ITEM_RESPOSTA);
		db.execSQL(CREATE_TABLE_ORDEM_CRITERIO);
		db.execSQL(CREATE_TABLE_ITEM_HISTORICO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Each pass takes the schema one version up, so an old file goes through every step in
		// turn. Each case holds the changes that take the schema to that version from the one
		// before it.
		for (int versao = oldVersion + 1; versao <= newVersion; versao++)
		switch(versao){
			// Each case runs only when versao reaches it. Upgrading from 3 to 6 runs cases 4, 5
			// and 6 in that order, and upgrading from 1 runs all five cases.
			case 2:
				db.execSQL("ALTER TABLE APLICACAO_QUESTIONARIO ADD justificativa_questionario_nao_completo TEXT ");
			break;

			case 3:
				db.execSQL("ALTER TABLE QUESTIONARIO ADD instrucoes TEXT ");
			break;

			// The four location columns are added one at a time because each ALTER TABLE statement
			// adds a single column.
			case 4:
				db.execSQL("ALTER TABLE APLICACAO_QUESTIONARIO ADD accuracy TEXT");
				db.execSQL("ALTER TABLE APLICACAO_QUESTIONARIO ADD altitude TEXT");
				db.execSQL("ALTER TABLE APLICACAO_QUESTIONARIO ADD latitude TEXT");
				db.execSQL("ALTER TABLE APLICACAO_QUESTIONARIO ADD longitude TEXT");
			break;

			case 5:
				db.execSQL("ALTER TABLE RESPOSTA ADD codigo_midia_externa TEXT ");
			break;

			// ALTER TABLE ADD with no default leaves ordem NULL in rows that already exist, so the
			// UPDATE sets them to 0. This differs from a new file, where ordem is left NULL unless
			// something writes it.
			case 6:
				db.execSQL("ALTER TABLE ITEM_PERGUNTA ADD ordem INTEGER ");
				db.execSQL("UPDATE ITEM_PERGUNTA SET ordem = 0 ");
			break;

			// The loop starts at oldVersion + 1, which is at least 2, so every version from 2 to 6
			// has its own case. This branch is reached only when DATABASE_VERSION goes past 6
			// without a new case being added.
			default:

			break;
		}

	}

	/**
	 * The base class throws on a downgrade. This empty override stops that, so opening the file
	 * with a lower version leaves the schema as it is and raises no error.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
