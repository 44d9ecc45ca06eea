package br.com.cyrerel.inquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.cyrerel.inquire.activity.AplicacaoQuestionarioActivity;
import br.com.cyrerel.inquire.activity.QuestionariosActivity;
import br.com.cyrerel.inquire.adapter.PerguntasPagerAdapter;
import br.com.cyrerel.inquire.customViews.CustomViewPager;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.Pergunta;
import br.com.cyrerel.inquire.entity.Resposta;
import br.com.cyrerel.inquire.repository.AplicacoesQuestionarios;
import br.com.cyrerel.inquire.repository.Perguntas;
import br.com.cyrerel.inquire.repository.Respostas;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 4, 5 and the continuing part of 6: applying the stub's questionnaires page by page, every
 * kind of page saving its answer and showing it again when the application is continued.
 */
@RunWith(RobolectricTestRunner.class)
public class AplicacaoTest {

    /** Questionnaire rows: "Satisfação do cliente" (Q1) first, "Vistoria de rua" (Q2) second. */
    static final int Q1 = 0, Q2 = 1;

    AplicacaoQuestionarioActivity activity;
    QuestionariosActivity questionarios;

    @Before
    public void servidor() throws Exception {
        Ambiente.servidor();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Signs in, waits for the synced list and taps the questionnaire's row. */
    AplicacaoQuestionarioActivity aplicar(int linha) {
        questionarios = Robolectric.buildActivity(QuestionariosActivity.class, Ambiente.entrar(Ambiente.SENHA)).setup().get();
        ListView lista = (ListView) questionarios.findViewById(R.id.list_questionarios);
        Ambiente.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        shadowOf(lista).performItemClick(linha);
        return abrir(shadowOf(questionarios).getNextStartedActivity());
    }

    AplicacaoQuestionarioActivity abrir(Intent intent) {
        activity = Robolectric.buildActivity(AplicacaoQuestionarioActivity.class, intent).setup().get();
        return activity;
    }

    /** Continues the application from the answered list (drawer item "Respostas"). */
    AplicacaoQuestionarioActivity continuar() {
        activity.finish();
        QuestionariosActivity inicio = Robolectric.buildActivity(QuestionariosActivity.class).setup().get();
        shadowOf((ListView) inicio.findViewById(R.id.left_drawer)).performItemClick(1);
        Ambiente.esperar(() -> inicio.findViewById(R.id.list_respostas) != null
                && ((ListView) inicio.findViewById(R.id.list_respostas)).getAdapter().getItem(0) != null);
        shadowOf((ListView) inicio.findViewById(R.id.list_respostas)).performItemClick(0);
        return abrir(shadowOf(inicio).getNextStartedActivity());
    }

    CustomViewPager pager() {
        return (CustomViewPager) activity.findViewById(R.id.paginas);
    }

    View pagina() {
        return ((PerguntasPagerAdapter) pager().getAdapter()).getItem(pager().getCurrentItem()).getView();
    }

    /** Moves with the page's own buttons and waits until the page left is saved. */
    void mover(int idBotao) {
        int destino = pager().getCurrentItem() + (idBotao == R.id.avancar ? 1 : -1);
        activity.findViewById(idBotao).performClick();
        assentar(destino);
    }

    /**
     * Robolectric draws no frames, so the pager's smooth scroll is ended here as a frame drawn
     * after it would end it; then the save of the page left is awaited.
     */
    void assentar(int destino) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager().computeScroll();
        Ambiente.esperar(() -> pager().getCurrentItem() == destino && activity.findViewById(R.id.voltar).isEnabled());
    }

    void irPara(int pagina) {
        while (pager().getCurrentItem() < pagina) {
            mover(R.id.avancar);
        }
    }

    long idAplicacao() {
        return activity.getIntent().getLongExtra("ID_APLICACAO_QUESTIONARIO", 0);
    }

    Resposta resposta(int ordem) {
        List<Pergunta> perguntas = new Perguntas(activity).todas(activity.getIntent().getLongExtra("ID_MODELO_QUESTIONARIO", 0));
        return new Respostas(activity).por(perguntas.get(ordem - 1), new AplicacaoQuestionario(idAplicacao()));
    }

    EditText campo(int id) {
        return (EditText) pagina().findViewById(id);
    }

    @Test
    public void textoNumeroEUmaOpcaoSaoGuardadosEMostradosAoContinuar() {
        aplicar(Q1);
        assertTrue(Ambiente.textos(pagina()).contains("Apresente-se ao responsável"));
        mover(R.id.avancar);
        campo(R.id.resposta).setText("Padaria Central");
        mover(R.id.avancar);

        RadioGroup opcoes = (RadioGroup) pagina().findViewById(R.id.radioItens);
        ((RadioButton) opcoes.getChildAt(2)).performClick();
        assertEquals(View.VISIBLE, pagina().findViewById(R.id.justificativa).getVisibility());
        campo(R.id.resposta_justificativa).setText("Demora na fila");
        irPara(6);
        campo(R.id.resposta).setText("1234");
        assertEquals("R$\u00a012,34", campo(R.id.resposta).getText().toString());
        mover(R.id.avancar);

        assertEquals("Padaria Central", resposta(1).getValor());
        assertEquals("Ruim", resposta(2).getItensResposta().get(0).getItemPergunta().getValor());
        assertEquals("Demora na fila", resposta(2).getItensResposta().get(0).getJustificativa());
        assertEquals("R$\u00a012,34", resposta(6).getValor());

        continuar();
        irPara(1);
        assertEquals("Padaria Central", campo(R.id.resposta).getText().toString());
        mover(R.id.avancar);
        opcoes = (RadioGroup) pagina().findViewById(R.id.radioItens);
        assertTrue(((RadioButton) opcoes.getChildAt(2)).isChecked());
        assertEquals("Demora na fila", campo(R.id.resposta_justificativa).getText().toString());
        assertEquals(View.VISIBLE, pagina().findViewById(R.id.justificativa).getVisibility());
        irPara(6);
        assertEquals("R$\u00a012,34", campo(R.id.resposta).getText().toString());
    }

    @Test
    public void opcaoSemJustificativaAvancaSozinha() {
        aplicar(Q1);
        irPara(2);
        RadioGroup opcoes = (RadioGroup) pagina().findViewById(R.id.radioItens);
        ((RadioButton) opcoes.getChildAt(1)).performClick();
        assertEquals(View.INVISIBLE, pagina().findViewById(R.id.justificativa).getVisibility());
        assentar(3);
        assertEquals("Bom", resposta(2).getItensResposta().get(0).getItemPergunta().getValor());
    }
}
