/*
 * Checks the list of answered applications and its send and delete options against the stub
 * server. Before each test the user signs in, the questionnaire screen opens, and the ids of its
 * two rows are kept. Applications and answers are then written straight through the repositories,
 * the list is opened from the drawer, and options are chosen from the dialog of a long press. What
 * was sent is checked in the folder where the stub keeps received files. Failure cases change the
 * data file or the server address before sending.
 */
package br.com.cyrerel.inquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.cyrerel.inquire.activity.LoginActivity;
import br.com.cyrerel.inquire.activity.QuestionariosActivity;
import br.com.cyrerel.inquire.adapter.RespostaListAdapter;
import br.com.cyrerel.inquire.adapter.SemRespostaListAdapter;
import br.com.cyrerel.inquire.constants.API;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.Pergunta;
import br.com.cyrerel.inquire.entity.Questionario;
import br.com.cyrerel.inquire.entity.Resposta;
import br.com.cyrerel.inquire.repository.AplicacoesQuestionarios;
import br.com.cyrerel.inquire.repository.Perguntas;
import br.com.cyrerel.inquire.repository.Respostas;
import br.com.cyrerel.inquire.repository.Usuarios;
import br.com.cyrerel.inquire.repository.UtilDate;
import br.com.cyrerel.inquire.utils.FolderFiles;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServidorStub;

/**
 * Jobs 6 and 7: the answered list, its options, and sending to the stub with files and
 * transcription.
 */
@RunWith(RobolectricTestRunner.class)
public class RespostasTest {

    private ServidorStub servidor;
    private QuestionariosActivity activity;
    private AplicacoesQuestionarios aplicacoes;
    /**
     * Ids of the first and second questionnaire rows; vistoria uses the second.
     */
    private long q1, q2;

    @Before
    public void entrar() throws Exception {
        servidor = Ambiente.servidor();
        activity = Ambiente.questionarios();
        ListView lista = (ListView) activity.findViewById(R.id.list_questionarios);
        q1 = lista.getAdapter().getItemId(0);
        q2 = lista.getAdapter().getItemId(1);
        aplicacoes = new AplicacoesQuestionarios(activity);
    }

    /**
     * Saves one answer. codigoMidia names a file in the application's private folder, or is null
     * when the answer has no file.
     */
    private void responder(AplicacaoQuestionario aplicacao, Pergunta pergunta, String valor, String codigoMidia) {
        Resposta resposta = new Resposta();
        resposta.setPergunta(pergunta);
        resposta.setAplicacaoQuestionario(aplicacao);
        resposta.setValor(valor);
        resposta.setCodigoMidiaExterna(codigoMidia);
        new Respostas(activity).salvar(resposta);
    }

    /** An application of "Vistoria de rua" with a date, a recording and a photo. */
    private AplicacaoQuestionario vistoria() throws Exception {
        AplicacaoQuestionario aplicacao = aplicacoes.nova(q2);
        List<Pergunta> perguntas = new Perguntas(activity).todas(q2);
        // The first question takes a date-time with milliseconds and an offset as its value.
        responder(aplicacao, perguntas.get(0), "2026-03-05 14:30:00.000-0300", null);
        FolderFiles pastas = new FolderFiles(activity);
        String audio = "audio-" + aplicacao.getId(), foto = "foto-" + aplicacao.getId();
        // The media files are copied to the paths FolderFiles gives for this application id, under
        // the same names passed as codigoMidia below, which is how the send finds them. Files.copy
        // fails if the target already exists, which a new id avoids.
        Files.copy(Paths.get("src/test/resources/fala.wav"), Paths.get(pastas.getFullFileNamePrivateFolder(audio, aplicacao.getId(), "wav")));
        Files.copy(Paths.get("src/test/resources/foto.jpg"), Paths.get(pastas.getFullFileNamePrivateFolder(foto, aplicacao.getId(), "jpg")));
        // The recording's answer is left empty; the test that sends it expects the server to
        // receive the transcribed words as its value.
        responder(aplicacao, perguntas.get(3), "", audio);
        responder(aplicacao, perguntas.get(4), "Calçada quebrada", foto);
        return aplicacao;
    }

    private ListView respostas() {
        return (ListView) activity.findViewById(R.id.list_respostas);
    }

    private void abrirRespostas(int linhas) {
        // Drawer position 1 opens the answered list.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(1);
        esperarLinhas(linhas);
    }

    private void esperarLinhas(int linhas) {
        // The view and its adapter may not exist yet while the screen changes, hence the null
        // checks. Zero rows means the empty adapter, which still shows one row; any other count
        // needs the real adapter with exactly that many rows.
        Ambiente.esperar(() -> respostas() != null && respostas().getAdapter() != null
                && (linhas == 0 ? respostas().getAdapter() instanceof SemRespostaListAdapter
                : respostas().getAdapter() instanceof RespostaListAdapter && respostas().getAdapter().getCount() == linhas));
    }

    private String linha(int posicao) {
        return Ambiente.textos(respostas().getAdapter().getView(posicao, null, respostas()));
    }

    /** A long press on the row, then the option at that position of the dialog. */
    private void opcao(int linha, int posicao) {
        ListAdapter adapter = respostas().getAdapter();
        // The listener is called directly with a freshly built row view. Executing pending
        // transactions makes the options dialog fragment findable by its tag, and idling the main
        // looper runs what the chosen option posts. Option 0 sends and option 1 deletes.
        respostas().getOnItemLongClickListener().onItemLongClick(respostas(), adapter.getView(linha, null, respostas()), linha, adapter.getItemId(linha));
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment opcoes = (DialogFragment) activity.getFragmentManager().findFragmentByTag("opcoesAplicacaoDialogFragment");
        shadowOf((AlertDialog) opcoes.getDialog()).clickOnItem(posicao);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String recebido(String prefixo) throws Exception {
        // The stub names each kept application as questionnaire code, dash, counter, under the
        // user's codigoCliente. A prefix such as "Q2-" therefore picks the one sent for that
        // questionnaire; get throws when there is none.
        Path pasta = servidor.getPasta().resolve("aplicacoes/C1");
        try (Stream<Path> arquivos = Files.list(pasta)) {
            return Files.readString(arquivos.filter(p -> p.getFileName().toString().startsWith(prefixo)).findFirst().get());
        }
    }

    @Test
    public void semRespostasUmaLinhaAbreOsQuestionarios() {
        abrirRespostas(0);
        assertEquals(1, respostas().getAdapter().getCount());
        assertEquals(activity.getString(R.string.nenhuma_resposta) + "\n", linha(0));

        // Tapping the empty row goes back to the questionnaire list.
        respostas().getAdapter().getView(0, null, respostas()).performClick();
        Ambiente.esperar(() -> activity.findViewById(R.id.list_questionarios) != null);
        assertEquals("Questionários", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void listaQueNaoCarregaMostraALinhaVazia() {
        // With the user logged out the list cannot load; the wait for the empty adapter inside
        // abrirRespostas is the whole check.
        new Usuarios(activity).logout();
        abrirRespostas(0);
    }

    @Test
    public void enviarUmaConcluidaLevaArquivosETranscricao() throws Exception {
        AplicacaoQuestionario aplicacao = vistoria();
        assertTrue(aplicacoes.concluido(aplicacao));
        abrirRespostas(1);
        // The row shows the start date formatted by UtilDate.dateTimeBr.
        String inicio = new UtilDate().dateTimeBr(aplicacoes.listar("U1").get(0).getDataInicio());
        assertEquals("Vistoria de rua\nInfraestrutura urbana\n" + inicio + "\nConcluído\n", linha(0));

        opcao(0, 0);
        // A successful send removes the application from the list, which then falls back to the
        // empty row.
        esperarLinhas(0);

        Path arquivos = servidor.getPasta().resolve("arquivos/C1");
        assertTrue(Files.exists(arquivos.resolve("foto-" + aplicacao.getId() + ".jpg")));
        Path audio = arquivos.resolve("audio-" + aplicacao.getId() + ".wav");
        // The stub's own recognizer runs on the received recording, and its words must equal the
        // value the server got for Q2P4, the recording's question.
        String falado = ServidorStub.reconhecer(audio);
        assertFalse(falado.isEmpty());
        Map<String, String> valores = new HashMap<>();
        for (JsonElement resposta : new JsonParser().parse(recebido("Q2-")).getAsJsonObject().getAsJsonArray("respostas")) {
            valores.put(resposta.getAsJsonObject().getAsJsonObject("pergunta").get("codigo").getAsString(),
                    resposta.getAsJsonObject().get("valor").getAsString());
        }
        assertEquals(falado, valores.get("Q2P4"));
        assertEquals("Calçada quebrada", valores.get("Q2P5"));
        // One application of the second questionnaire now counts as sent.
        assertEquals(1, aplicacoes.enviados(new Questionario(q2)));

        // With the list empty, the send action has nothing to send again.
        shadowOf(activity).clickMenuItem(R.id.action_send_aplicacoes);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void naoConcluidaSoEnviaComJustificativa() throws Exception {
        aplicacoes.nova(q1);
        abrirRespostas(1);
        assertTrue(linha(0).endsWith("Não concluído\n"));

        // A not concluded application asks for a justification before sending. With the field left
        // empty, the positive button keeps it not concluded. With text, it is sent and the stub's
        // copy carries the justification.
        opcao(0, 0);
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog justificar = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("JustificativaDialogEnviar")).getDialog();
        justificar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(aplicacoes.listar("U1").get(0).isConcluido());

        opcao(0, 0);
        activity.getFragmentManager().executePendingTransactions();
        justificar = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("JustificativaDialogEnviar")).getDialog();
        ((EditText) justificar.findViewById(R.id.texto_justificativa)).setText("Entrevistado desistiu");
        justificar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarLinhas(0);
        assertTrue(recebido("Q1-").contains("\"justificativaQuestionarioNaoCompleto\":\"Entrevistado desistiu\""));
    }

    @Test
    public void excluirDepoisDeConfirmar() throws Exception {
        // The folder of the application's files is taken before deleting, so its removal can be
        // checked after the confirmation.
        File pasta = new File(FolderFiles.getPathById(vistoria().getId(), activity));
        abrirRespostas(1);
        opcao(0, 1);
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.deseja_excluir__aplicacao), shadowOf(confirmar).getMessage().toString());
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarLinhas(0);
        assertFalse(pasta.exists());
    }

    @Test
    public void enviarTodasMostraOQueOServidorRecusou() throws Exception {
        // Creates three applications: one of the first questionnaire concluded with a
        // justification, one Vistoria concluded, and one of the first left open. Removing Q2 from
        // the user's list makes the stub refuse the Vistoria. Two rows therefore stay: the refused
        // one and the open one, which the send-all leaves in place.
        aplicacoes.concluidoComJustificativa(aplicacoes.nova(q1), "parcial");
        aplicacoes.concluido(vistoria());
        aplicacoes.nova(q1);
        Ambiente.alterarDados("[\"Q1\", \"Q2\"]", "[\"Q1\"]");
        abrirRespostas(3);

        shadowOf(activity).clickMenuItem(R.id.action_send_aplicacoes);
        esperarLinhas(2);
        String restantes = linha(0) + linha(1);
        assertTrue(restantes, restantes.contains("Vistoria de rua") && restantes.contains("Não concluído"));
        AlertDialog erros = ShadowAlertDialog.getLatestAlertDialog();
        // The error dialog lists each refused questionnaire with the stub's message, then the
        // contact text.
        assertEquals("Questionários:\n - Vistoria de rua : Questionário Q2 desconhecido.\n\n"
                + activity.getString(R.string.contacte_administrador), shadowOf(erros).getMessage().toString());
    }

    @Test
    public void falhaNoEnvioDeArquivoMantemAAplicacao() throws Exception {
        aplicacoes.concluido(vistoria());
        abrirRespostas(1);
        int portaFechada;
        // Binding port 0 and closing the socket yields a local port with nothing listening, so the
        // upload fails to connect. The property is changed after the list is open and still takes
        // effect for this send.
        try (ServerSocket socket = new ServerSocket(0)) {
            portaFechada = socket.getLocalPort();
        }
        System.setProperty(API.PROPRIEDADE_SERVIDOR, "http://127.0.0.1:" + portaFechada + "/");

        // The adapter is kept so the reload can be noticed by identity, since the row count stays
        // at one.
        ListAdapter antes = respostas().getAdapter();
        opcao(0, 0);
        // The list is loaded again once the send has ended.
        Ambiente.esperar(() -> respostas().getAdapter() != antes);
        esperarLinhas(1);
        assertEquals(1, aplicacoes.listar("U1").size());
    }

    @Test
    public void servidorRecusandoOUsuarioPedeNovoLogin() throws Exception {
        aplicacoes.concluido(vistoria());
        abrirRespostas(1);
        // A changed user codigo makes the stub answer 401. The app must clear the session and open
        // the login screen while keeping the application.
        Ambiente.alterarDados("\"codigo\": \"U1\"", "\"codigo\": \"U2\"");
        opcao(0, 0);
        Ambiente.esperar(() -> !Ambiente.temSessao());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, aplicacoes.listar("U1").size());
    }
}
