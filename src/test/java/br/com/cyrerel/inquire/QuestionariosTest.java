/*
 * Checks the questionnaire screen: the list filled from the stub server on opening and after the
 * refresh action, and sync of a criterion with no group. It also covers the menu after a recreate,
 * the session dropped when the server refuses the user, the details dialog with its counts,
 * starting an application from a row, and the confirmation on the back key. Rows are compared as
 * text joined from each row view. Checks on the list go through Ambiente.esperar because the list
 * fills after the activity starts.
 */
package br.com.cyrerel.inquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.cyrerel.inquire.activity.AplicacaoQuestionarioActivity;
import br.com.cyrerel.inquire.activity.LoginActivity;
import br.com.cyrerel.inquire.activity.QuestionariosActivity;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.Pergunta;
import br.com.cyrerel.inquire.repository.AplicacoesQuestionarios;
import br.com.cyrerel.inquire.repository.Perguntas;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 2, 3 and 10: the questionnaire list synced from the stub, its details dialog, the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionariosTest {

    /**
     * Set by abrir or directly by a test. The helpers below read it, so it must point at the
     * current activity, which matters after a recreate.
     */
    private QuestionariosActivity activity;

    @Before
    public void servidor() throws Exception {
        Ambiente.servidor();
    }

    private QuestionariosActivity abrir() {
        activity = Ambiente.questionarios();
        return activity;
    }

    private ListView lista() {
        return (ListView) activity.findViewById(R.id.list_questionarios);
    }

    /**
     * Joins the texts of a freshly built view for each row. With no adapter yet it gives an empty
     * string, so a wait keeps waiting. Two questionnaires give six lines, three per row.
     */
    private String linhas() {
        StringBuilder texto = new StringBuilder();
        ListAdapter adapter = lista().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texto.append(Ambiente.textos(adapter.getView(i, null, lista())));
        }
        return texto.toString();
    }

    /**
     * Exact equality also catches a row that should have gone, not only the rows that should be
     * there.
     */
    private void atualizar(String esperado) {
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Ambiente.esperar(() -> linhas().equals(esperado));
    }

    @Test
    public void sincronizaAoAbrirEAtualizaPeloMenu() throws Exception {
        abrir();
        String ambos = "Satisfação do cliente\nComércio local\nDetalhes\nVistoria de rua\nInfraestrutura urbana\nDetalhes\n";
        Ambiente.esperar(() -> linhas().equals(ambos));
        // The row id serves as the questionnaire id for Perguntas, so the questions read are those
        // stored by the sync.
        List<Pergunta> perguntas = new Perguntas(activity).todas(lista().getAdapter().getItemId(0));
        assertEquals("Conte o que houve.", perguntas.get(1).getEnunciadoJustificativa());
        assertTrue(perguntas.get(5).isUltima());

        // Each alterarDados call here swaps the first text in the data file for the second. The
        // user first keeps only Q1, and the next call gives Q2 back, so refresh must both drop and
        // restore a questionnaire.
        Ambiente.alterarDados("[\"Q1\", \"Q2\"]", "[\"Q1\"]");
        atualizar("Satisfação do cliente\nComércio local\nDetalhes\n");

        Ambiente.alterarDados("[\"Q1\"]", "[\"Q1\", \"Q2\"]");
        atualizar(ambos);
    }

    @Test
    public void criterioSemGrupoTambemSincroniza() throws Exception {
        // Drops the group of the criterion "Relatos" before the first sync; the second
        // questionnaire must still be stored with its five questions.
        Ambiente.alterarDados("{\"descricao\": \"Relatos\", \"grupo\": {\"descricao\": \"Moradores\"}}", "{\"descricao\": \"Relatos\"}");
        abrir();
        assertEquals(5, new Perguntas(activity).todas(lista().getAdapter().getItemId(1)).size());
    }

    @Test
    public void girarATelaMantemOMenuDaLista() throws Exception {
        // The controller is kept so that the activity can be recreated, as on a screen rotation.
        ActivityController<QuestionariosActivity> controller = Robolectric.buildActivity(QuestionariosActivity.class, Ambiente.entrar(Ambiente.SENHA)).setup();
        activity = controller.get();
        Ambiente.esperar(() -> lista().getAdapter() != null && lista().getAdapter().getCount() == 2);
        // recreate gives a new instance, so the field is reassigned before the helpers use it.
        activity = controller.recreate().get();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_refresh) != null);
        Ambiente.alterarDados("[\"Q1\", \"Q2\"]", "[\"Q1\"]");
        atualizar("Satisfação do cliente\nComércio local\nDetalhes\n");
    }

    @Test
    public void usuarioRecusadoPeloServidorLevaAoLogin() throws Exception {
        Intent intent = Ambiente.entrar(Ambiente.SENHA);
        // Changing the user's codigo in the data makes the stub answer 401 to the sync. The app
        // must then clear the session and start LoginActivity.
        Ambiente.alterarDados("\"codigo\": \"U1\"", "\"codigo\": \"U2\"");
        activity = Robolectric.buildActivity(QuestionariosActivity.class, intent).setup().get();

        Ambiente.esperar(() -> !Ambiente.temSessao());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detalhesMostramAsContagensEAplicam() {
        abrir();
        long idQuestionario = lista().getAdapter().getItemId(0);
        AplicacoesQuestionarios aplicacoes = new AplicacoesQuestionarios(activity);
        // Creates four applications of the first questionnaire: two left open, one concluded with
        // a justification, and one concluded and sent. This gives the counts 2, 1 and 1 expected
        // in the dialog.
        aplicacoes.nova(idQuestionario);
        aplicacoes.nova(idQuestionario);
        aplicacoes.concluidoComJustificativa(aplicacoes.nova(idQuestionario), "sem tempo");
        AplicacaoQuestionario enviada = aplicacoes.nova(idQuestionario);
        aplicacoes.concluidoComJustificativa(enviada, "ok");
        aplicacoes.marcarComoEnviado(enviada);

        lista().getAdapter().getView(0, null, lista()).findViewById(R.id.detalhes_questionario).performClick();
        // The dialog is shown through a fragment transaction, which must run before the fragment
        // can be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment detalhes = (DialogFragment) activity.getFragmentManager().findFragmentByTag("detalhesQuestionario");
        // The root view of a known child gives the whole dialog content, from which all its texts
        // are joined.
        View conteudo = detalhes.getDialog().findViewById(R.id.aplicar_questionario).getRootView();
        assertTrue(Ambiente.textos(conteudo), Ambiente.textos(conteudo).contains(
                "Comércio local\nQuestionário\nSatisfação do cliente\nDescrição\n"
                        + "Avaliação do atendimento nos estabelecimentos do bairro.\n"
                        + "Não concluídas\n2\nConcluídas e não enviadas\n1\nEnviadas\n1\n"));

        conteudo.findViewById(R.id.aplicar_questionario).performClick();
        Intent aplicar = shadowOf(activity).getNextStartedActivity();
        assertEquals(AplicacaoQuestionarioActivity.class.getName(), aplicar.getComponent().getClassName());
        // The questionnaire id travels in the extra ID_MODELO_QUESTIONARIO; 0 is only the default
        // when that extra is missing.
        assertEquals(idQuestionario, aplicar.getLongExtra("ID_MODELO_QUESTIONARIO", 0));
    }

    @Test
    public void tocarNaLinhaIniciaAAplicacao() {
        abrir();
        shadowOf(lista()).performItemClick(1);
        Intent aplicar = shadowOf(activity).getNextStartedActivity();
        assertEquals(lista().getAdapter().getItemId(1), aplicar.getLongExtra("ID_MODELO_QUESTIONARIO", 0));
    }

    @Test
    public void voltarPerguntaAntesDeFechar() {
        abrir();
        // Releasing the back key asks first instead of finishing. The positive button then
        // finishes the activity, which is awaited because it may not happen at once.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sair_da_aplicacao), shadowOf(pergunta).getMessage().toString());
        assertFalse(activity.isFinishing());

        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ambiente.esperar(activity::isFinishing);
    }
}
