/*
 * Robolectric tests that drive the questionnaire application screen as a user would. Each test
 * signs in through Ambiente, taps a questionnaire row, and builds AplicacaoQuestionarioActivity
 * from the intent the list tried to start. The test then moves between pages with the page
 * buttons, settling the pager by hand. Saved answers are read back through the repositories by
 * question order and by the application id in the intent. continuar() reopens the same application
 * from the answered list to check that each answer is shown again. The fields activity and
 * controller are replaced on every open or recreate, so all helpers act on the current screen.
 */
package br.com.cyrerel.inquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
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
import br.com.cyrerel.inquire.helper.DbHelper;
import br.com.cyrerel.inquire.repository.AplicacoesQuestionarios;
import br.com.cyrerel.inquire.repository.Perguntas;
import br.com.cyrerel.inquire.repository.Respostas;
import br.com.cyrerel.inquire.utils.FolderFiles;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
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

    /**
     * Reassigned by abrir() and by recreate(); pagina(), resposta() and the other helpers always
     * read this field.
     */
    AplicacaoQuestionarioActivity activity;
    ActivityController<AplicacaoQuestionarioActivity> controller;
    QuestionariosActivity questionarios;

    /**
     * Runs before each test: restores the stub's data and grants the permissions the recording,
     * camera, storage and location flows ask for. semPermissaoDoMicrofoneElaEPedida revokes one of
     * them again afterwards.
     */
    @Before
    public void servidor() throws Exception {
        Ambiente.servidor();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Signs in, waits for the synced list and taps the questionnaire's row. */
    AplicacaoQuestionarioActivity aplicar(int linha) {
        questionarios = Ambiente.questionarios();
        // Robolectric records the started activity instead of launching it, so abrir() builds it
        // from that intent.
        shadowOf((ListView) questionarios.findViewById(R.id.list_questionarios)).performItemClick(linha);
        return abrir(shadowOf(questionarios).getNextStartedActivity());
    }

    AplicacaoQuestionarioActivity abrir(Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept for
        // pause() and recreate().
        controller = Robolectric.buildActivity(AplicacaoQuestionarioActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Continues the application from the answered list (drawer item "Respostas"). */
    AplicacaoQuestionarioActivity continuar() {
        activity.finish();
        QuestionariosActivity inicio = Robolectric.buildActivity(QuestionariosActivity.class).setup().get();
        // Position 1 of the drawer opens the answered list.
        shadowOf((ListView) inicio.findViewById(R.id.left_drawer)).performItemClick(1);
        Ambiente.esperar(() -> {
            ListView respostas = (ListView) inicio.findViewById(R.id.list_respostas);
            // The adapter is null until the answered list is loaded.
            return respostas != null && respostas.getAdapter() != null && respostas.getAdapter().getItem(0) != null;
        });
        // Each test starts one application, so row 0 is the one just left.
        shadowOf((ListView) inicio.findViewById(R.id.list_respostas)).performItemClick(0);
        return abrir(shadowOf(inicio).getNextStartedActivity());
    }

    CustomViewPager pager() {
        return (CustomViewPager) activity.findViewById(R.id.paginas);
    }

    View pagina() {
        // The view of the fragment the adapter holds at the current position, so ids that repeat
        // on every page resolve within that page.
        return ((PerguntasPagerAdapter) pager().getAdapter()).getItem(pager().getCurrentItem()).getView();
    }

    /** Moves with the page's own buttons and waits until the page left is saved. */
    void mover(int idBotao) {
        // The target is computed before the click, because the click changes the current item.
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
        // Both conditions are needed: the index proves the move, and the re-enabled Voltar button
        // is what marks the left page as saved.
        Ambiente.esperar(() -> pager().getCurrentItem() == destino && activity.findViewById(R.id.voltar).isEnabled());
    }

    /**
     * Moves forward only; a target at or before the current page does nothing.
     */
    void irPara(int pagina) {
        while (pager().getCurrentItem() < pagina) {
            mover(R.id.avancar);
        }
    }

    long idAplicacao() {
        // 0 when the intent carries no application id.
        return activity.getIntent().getLongExtra("ID_APLICACAO_QUESTIONARIO", 0);
    }

    /**
     * ordem counts questions from 1, so resposta(2) reads index 1 of the model's question list,
     * matched to this application's id.
     */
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
        // Typed digits become a currency value with a non-breaking space; "R$", the space and
        // "12,34" are 8 chars, so the cursor sits at the end.
        assertEquals("R$\u00a012,34", campo(R.id.resposta).getText().toString());
        assertEquals(8, campo(R.id.resposta).getSelectionStart());
        mover(R.id.avancar);

        // These are read from the database, which shows that leaving each page saved its answer.
        assertEquals("Padaria Central", resposta(1).getValor());
        assertEquals("Ruim", resposta(2).getItensResposta().get(0).getItemPergunta().getValor());
        assertEquals("Demora na fila", resposta(2).getItensResposta().get(0).getJustificativa());
        assertEquals("R$\u00a012,34", resposta(6).getValor());

        // After this the fields point to a fresh activity opened from the answered list, so
        // everything below is what was stored.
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
        // An option with no justification hides the field and moves on by itself; assentar(3)
        // waits for that move and the save.
        assertEquals(View.INVISIBLE, pagina().findViewById(R.id.justificativa).getVisibility());
        assentar(3);
        assertEquals("Bom", resposta(2).getItensResposta().get(0).getItemPergunta().getValor());
    }

    /**
     * Footer rows come after the options; each one adds "label=text;" to the result.
     */
    String rodapes(ListView lista) {
        StringBuilder texto = new StringBuilder();
        for (int i = lista.getCount() - lista.getFooterViewsCount(); i < lista.getCount(); i++) {
            View rodape = lista.getAdapter().getView(i, null, lista);
            texto.append(((TextView) rodape.findViewById(R.id.enunciado_justificativa)).getText()).append('=')
                    .append(((TextView) rodape.findViewById(R.id.resposta_justificativa)).getText()).append(';');
        }
        return texto.toString();
    }

    void clicarBotao(android.app.Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click handlers posted by the dialog run, such as opening the time
        // picker.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dataEVariasOpcoesComPrioridadeSaoGuardadasEMostradasAoContinuar() {
        aplicar(Q2);
        pagina().findViewById(R.id.escolher_data).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0 here, so 2 is March, shown later as 05/03/2026 and stored as
        // 2026-03-05.
        data.updateDate(2026, 2, 5);
        clicarBotao(data);
        // The time picker opens by itself once a date is picked.
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(14, 30);
        clicarBotao(hora);
        mover(R.id.avancar);

        ListView opcoes = (ListView) pagina().findViewById(R.id.list_opcoes);
        // Priority follows tap order. Row 1 (Calçadas) then row 0 (Iluminação) gives priorities 1
        // and 2; unticking row 1 moves Iluminação up to 1, and row 2 (Lixo) becomes 2.
        shadowOf(opcoes).performItemClick(1);
        shadowOf(opcoes).performItemClick(0);
        assertEquals("Prioridade 1: Calçadas=;Prioridade 2: Iluminação=;", rodapes(opcoes));
        shadowOf(opcoes).performItemClick(1);
        shadowOf(opcoes).performItemClick(2);
        assertEquals("Prioridade 1: Iluminação=;Prioridade 2: Lixo=;", rodapes(opcoes));
        View lixo = opcoes.getAdapter().getView(opcoes.getCount() - 1, null, opcoes);
        // The footer before the last, Iluminação's, takes no text; only Lixo's field gets one
        // below.
        assertFalse(opcoes.getAdapter().getView(opcoes.getCount() - 2, null, opcoes).findViewById(R.id.resposta_justificativa).isEnabled());
        // A tap on a footer's label is not taken for an option.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getChildAt counts only laid-out rows, so the first visible position is taken off the
        // adapter position.
        View rodape = opcoes.getChildAt(opcoes.getCount() - 2 - opcoes.getFirstVisiblePosition());
        // A point inside the footer's label: 2 px in from the left and halfway down the label.
        float x = rodape.getLeft() + 2, y = rodape.getTop() + rodape.findViewById(R.id.enunciado_justificativa).getBottom() / 2f;
        tocar(opcoes, MotionEvent.ACTION_DOWN, x, y);
        tocar(opcoes, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Prioridade 1: Iluminação=;Prioridade 2: Lixo=;", rodapes(opcoes));
        ((EditText) lixo.findViewById(R.id.resposta_justificativa)).setText("Lixo acumulado");
        mover(R.id.avancar);

        // Only the prefix is checked, since the seconds are not set by the pickers.
        assertTrue(resposta(1).getValor().startsWith("2026-03-05 14:30:"));
        continuar();
        assertEquals("05/03/2026", ((TextView) pagina().findViewById(R.id.escolher_data)).getText().toString());
        assertEquals("14:30", ((TextView) pagina().findViewById(R.id.escolher_hora)).getText().toString());
        mover(R.id.avancar);
        opcoes = (ListView) pagina().findViewById(R.id.list_opcoes);
        assertEquals("Prioridade 1: Iluminação=;Prioridade 2: Lixo=Lixo acumulado;", rodapes(opcoes));
        // Iluminação (0) and Lixo (2) stay ticked; Calçadas (1) was unticked.
        assertTrue(opcoes.isItemChecked(0) && !opcoes.isItemChecked(1) && opcoes.isItemChecked(2));
    }

    void tocar(View view, int acao, float x, float y) {
        // Down time and event time are the same; x and y are in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), acao, x, y, 0));
    }

    @Test
    public void audioGravaUmWavGuardaECancela() throws Exception {
        byte[] wav = Files.readAllBytes(Paths.get("src/test/resources/fala.wav"));
        // The first 44 bytes are the file's header; the rest is the raw sound the fake microphone
        // hands out.
        byte[] pcm = Arrays.copyOfRange(wav, 44, wav.length);
        // One-element arrays, so the anonymous source can update them; leituras counts every read.
        int[] lido = {0}, leituras = {0};
        // The microphone: the speech in fala.wav, then nothing.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] destino, int inicio, int tamanho, boolean bloqueante) {
                leituras[0]++;
                // Once the sound runs out each read returns 0, not a negative value, so a
                // recording that is still running keeps reading; the count check further down
                // relies on this.
                int n = Math.min(tamanho, pcm.length - lido[0]);
                System.arraycopy(pcm, lido[0], destino, inicio, n);
                lido[0] += n;
                return n;
            }
        });
        aplicar(Q2);
        irPara(3);
        View microfone = pagina().findViewById(R.id.btnSpeak);
        View lixeira = pagina().findViewById(R.id.btnTrash);
        assertEquals(View.INVISIBLE, lixeira.getVisibility());
        tocar(microfone, MotionEvent.ACTION_DOWN, 1, 1);
        // No swiping to another page while recording.
        MotionEvent arrastar = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Neither the intercept nor the touch handler accepts the drag while recording.
        assertFalse(pager().onInterceptTouchEvent(arrastar) || pager().onTouchEvent(arrastar));
        // Waiting for the whole sound to be read makes the file's size predictable below.
        Ambiente.esperar(() -> lido[0] == pcm.length);
        // Released far from the trash, so the recording is kept.
        tocar(microfone, MotionEvent.ACTION_UP, -100, -100);
        assertEquals(activity.getString(R.string.muito_obrigado), ((TextView) pagina().findViewById(R.id.txtButtonRecord)).getText().toString());
        assertEquals(View.VISIBLE, pagina().findViewById(R.id.btnPlay).getVisibility());
        List<DataSource> tocados = new ArrayList<>();
        // Each source the player opens is recorded, with a 1000 ms length, so exactly one playback
        // can be counted.
        ShadowMediaPlayer.setMediaInfoProvider(fonte -> {
            tocados.add(fonte);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        pagina().findViewById(R.id.btnPlay).performClick();
        assertEquals(1, tocados.size());
        // Releasing moves on after a second, which saves the page.
        assentar(4);

        String guid = resposta(4).getCodigoMidiaExterna();
        // The file is named after the answer's media code and lives in the application's folder.
        File gravado = new File(new FolderFiles(activity).getFullFileNamePrivateFolder(guid, idAplicacao(), "wav"));
        byte[] gravados = Files.readAllBytes(gravado.toPath());
        ByteBuffer cabecalho = ByteBuffer.wrap(gravados).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(gravados, 0, 4));
        // Header checks against the sound fed in: RIFF size 36 + n, mono, 16000 Hz, 16 bits, data
        // size n, and 44 + n bytes on disk.
        assertEquals(36 + pcm.length, cabecalho.getInt(4));
        assertEquals(1, cabecalho.getShort(22));
        assertEquals(16000, cabecalho.getInt(24));
        assertEquals(16, cabecalho.getShort(34));
        assertEquals(pcm.length, cabecalho.getInt(40));
        assertEquals(44 + pcm.length, gravado.length());

        continuar();
        irPara(3);
        assertEquals(View.VISIBLE, pagina().findViewById(R.id.btnPlay).getVisibility());
        // A new recording released over the trash is thrown away.
        lixeira = pagina().findViewById(R.id.btnTrash);
        int[] posicao = new int[2];
        // Screen coordinates of the trash; the release below lands on its centre.
        lixeira.getLocationOnScreen(posicao);
        tocar(pagina().findViewById(R.id.btnSpeak), MotionEvent.ACTION_DOWN, 1, 1);
        tocar(pagina().findViewById(R.id.btnSpeak), MotionEvent.ACTION_UP,
                posicao[0] + lixeira.getWidth() / 2f, posicao[1] + lixeira.getHeight() / 2f);
        assertEquals(activity.getString(R.string.cancelado), ((TextView) pagina().findViewById(R.id.txtButtonRecord)).getText().toString());
        // The earlier recording's file is deleted along with the cancelled one.
        assertFalse(gravado.exists());
        // The cancelled recording no longer reads the microphone.
        int lidas = leituras[0];
        Thread.sleep(200);
        // The read count did not grow during the 200 ms, so no thread is still reading.
        assertEquals(lidas, leituras[0]);
        assertEquals(View.INVISIBLE, pagina().findViewById(R.id.btnPlay).getVisibility());
        mover(R.id.avancar);
        // With no recording left, the empty answer is removed.
        assertNull(resposta(4));
    }

    @Test
    public void fotoDaCameraGeraMiniaturaEFicaGuardada() throws Exception {
        aplicar(Q2);
        irPara(4);
        // The camera closed without a photo lets the pages move again.
        pagina().findViewById(R.id.btnTirarFoto).performClick();
        // Cancelled with no data, as when the camera app is closed without a photo.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        MotionEvent arrastar = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(pager().onTouchEvent(arrastar));
        // Cancelling ends the accepted drag so it does not carry into the steps below.
        pager().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // The text saved first, without a photo, and the page shown again.
        campo(R.id.resposta).setText("Calçada quebrada");
        mover(R.id.voltar);
        mover(R.id.voltar);
        irPara(4);
        pagina().findViewById(R.id.btnTirarFoto).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app, a host program: it writes the picture where EXTRA_OUTPUT says.
        Uri saida = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Files.copy without REPLACE_EXISTING fails if the target exists, so the app must not have
        // created the file at that path.
        Files.copy(Paths.get("src/test/resources/foto.jpg"), Paths.get(saida.getPath()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The preview button appears only once the photo is handled, which is not immediate.
        Ambiente.esperar(() -> pagina().findViewById(R.id.btnVerForo).getVisibility() == View.VISIBLE);
        mover(R.id.avancar);

        Resposta foto = resposta(5);
        assertEquals("Calçada quebrada", foto.getValor());
        assertFalse(foto.getCodigoMidiaExterna().isEmpty());
        // The photo keeps the name the app chose: the answer's media code plus ".jpg".
        assertEquals(new File(saida.getPath()).getName(), foto.getCodigoMidiaExterna() + ".jpg");
        FolderFiles pastas = new FolderFiles(activity);
        // A non-empty thumbnail was written for the same media code.
        assertTrue(new File(pastas.getFullFileNamePrivateFolderThumbnail(foto.getCodigoMidiaExterna(), "jpg")).length() > 0);

        continuar();
        irPara(4);
        assertEquals("Calçada quebrada", campo(R.id.resposta).getText().toString());
        assertEquals(View.VISIBLE, pagina().findViewById(R.id.btnTrash).getVisibility());
    }

    @Test
    public void fotoChegaAPaginaRecriadaEnquantoACameraEstavaAberta() throws Exception {
        aplicar(Q2);
        irPara(4);
        pagina().findViewById(R.id.btnTirarFoto).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The screen is rebuilt while the camera is open; the result below goes to the new
        // instance, and the field is updated for the helpers.
        activity = controller.recreate().get();
        File saida = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(Paths.get("src/test/resources/foto.jpg"), saida.toPath());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Ambiente.esperar(() -> pagina().findViewById(R.id.btnVerForo).getVisibility() == View.VISIBLE);
        mover(R.id.avancar);
        assertEquals(saida.getName(), resposta(5).getCodigoMidiaExterna() + ".jpg");
    }

    @Test
    public void salvarIncompletoPerguntaAntesEDescartarApaga() {
        aplicar(Q2);
        irPara(5);
        pagina().findViewById(R.id.btn_salvar).performClick();
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        // Saving an incomplete application asks first; nothing closes until the dialog's positive
        // button is pressed.
        assertEquals(activity.getString(R.string.questionario_incompleto), shadowOf(pergunta).getMessage().toString());
        assertFalse(activity.isFinishing());
        clicarBotao(pergunta);
        assertTrue(activity.isFinishing());
        // The application stays stored, marked not finished.
        AplicacaoQuestionario guardada = new AplicacoesQuestionarios(activity).listar("U1").get(0);
        assertFalse(guardada.isConcluido());

        continuar();
        // Something placed in the application's folder, to check that discarding removes it.
        new File(FolderFiles.getPathById(idAplicacao(), activity), "x.wav").mkdirs();
        irPara(5);
        pagina().findViewById(R.id.btn_descartar).performClick();
        clicarBotao(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
        // After discarding, no application is listed and the folder entry is gone.
        assertTrue(new AplicacoesQuestionarios(activity).listar("U1").isEmpty());
        assertFalse(new File(FolderFiles.getPathById(idAplicacao(), activity), "x.wav").exists());
    }

    @Test
    public void salvarCompletoFechaComMensagem() {
        aplicar(Q1);
        irPara(1);
        campo(R.id.resposta).setText("Mercado");
        mover(R.id.avancar);
        ((RadioButton) ((RadioGroup) pagina().findViewById(R.id.radioItens)).getChildAt(0)).performClick();
        assentar(3);
        irPara(7);
        pagina().findViewById(R.id.btn_salvar).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.salvo_com_sucesso), ShadowToast.getTextOfLatestToast());
        assertTrue(new AplicacoesQuestionarios(activity).listar("U1").get(0).isConcluido());
    }

    @Test
    public void semPermissaoDoMicrofoneElaEPedida() {
        // Revoked after the grant in the @Before method, so only the microphone is missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        aplicar(Q1);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void bancoDaVersao3GanhaAsColunasDasVersoesSeguintes() {
        File arquivo = RuntimeEnvironment.getApplication().getDatabasePath("INQUIRE_PRODUCTION");
        arquivo.getParentFile().mkdirs();
        SQLiteDatabase antigo = SQLiteDatabase.openOrCreateDatabase(arquivo, null);
        // A version-3 schema with only the old columns; opening it through DbHelper must add the
        // newer ones.
        antigo.execSQL("CREATE TABLE APLICACAO_QUESTIONARIO (id INTEGER PRIMARY KEY AUTOINCREMENT, concluido INTEGER)");
        antigo.execSQL("CREATE TABLE RESPOSTA (id INTEGER PRIMARY KEY AUTOINCREMENT, valor TEXT)");
        antigo.execSQL("CREATE TABLE ITEM_PERGUNTA (id INTEGER PRIMARY KEY AUTOINCREMENT, valor TEXT)");
        antigo.setVersion(3);
        antigo.close();

        SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Each query fails if a column is missing, so running them is the whole check.
        db.rawQuery("SELECT accuracy, altitude, latitude, longitude FROM APLICACAO_QUESTIONARIO", null).close();
        db.rawQuery("SELECT codigo_midia_externa FROM RESPOSTA", null).close();
        db.rawQuery("SELECT ordem FROM ITEM_PERGUNTA", null).close();
        db.close();
    }

    /**
     * A GPS fix with a fixed longitude, 10 m accuracy and the given time.
     */
    Location local(double latitude, long quando) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-46.6);
        location.setAccuracy(10);
        location.setTime(quando);
        return location;
    }

    @Test
    public void localizacaoGuardadaAoIniciarEAoPausar() {
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The last known fix is what the application stores when it starts.
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, local(-23.5, System.currentTimeMillis()));
        aplicar(Q1);
        assertEquals(-23.5, new AplicacoesQuestionarios(activity).listar("U1").get(0).getLatitude(), 0.0001);

        // A fix five minutes (300000 ms) newer; idling delivers it and pausing stores it.
        shadowOf(gps).simulateLocation(local(-22.9, System.currentTimeMillis() + 300000));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        assertEquals(-22.9, new AplicacoesQuestionarios(activity).listar("U1").get(0).getLatitude(), 0.0001);
    }
}
