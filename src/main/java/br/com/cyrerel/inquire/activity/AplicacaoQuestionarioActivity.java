/*
 * Runs one filling-in of a questionnaire as full-screen pages: an optional instructions page, one
 * page per question with a fragment chosen by question type, and a closing page. On creation it
 * asks for audio, storage and camera permissions. It then either continues an existing
 * application, whose id comes from saved state or the intent, or creates a new one and starts
 * location tracking, and then builds the pager. Each page change starts a background task that
 * saves the page being left and then unlocks navigation and sets the back and forward buttons for
 * the new position. Question fragments call back through IEventosPerguntaFragment to advance, lock
 * paging, save and leave, or discard.
 */
package br.com.cyrerel.inquire.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.activity.events.AplicacaoQuestionarioFechadaViaTeclado;
import br.com.cyrerel.inquire.adapter.PerguntasPagerAdapter;
import br.com.cyrerel.inquire.customViews.CustomViewPager;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.Pergunta;
import br.com.cyrerel.inquire.entity.Questionario;
import br.com.cyrerel.inquire.entity.TipoPergunta;
import br.com.cyrerel.inquire.fragments.AplicacaoBaseFragment;
import br.com.cyrerel.inquire.fragments.IEventosPerguntaFragment;
import br.com.cyrerel.inquire.fragments.PerguntaAudioGravacaoFragment;
import br.com.cyrerel.inquire.fragments.PerguntaDataComHoraFragment;
import br.com.cyrerel.inquire.fragments.PerguntaFotoFragment;
import br.com.cyrerel.inquire.fragments.PerguntaFragment;
import br.com.cyrerel.inquire.fragments.PerguntaNumericaFragment;
import br.com.cyrerel.inquire.fragments.PerguntaTextoLongoFragment;
import br.com.cyrerel.inquire.fragments.PerguntaUmaOpcaoFragment;
import br.com.cyrerel.inquire.fragments.PerguntaVariasOpcoesFragment;
import br.com.cyrerel.inquire.fragments.QuestionarioFinalizarFragment;
import br.com.cyrerel.inquire.fragments.QuestionarioInstrucoesFragment;
import br.com.cyrerel.inquire.helper.LocalizacaoAtual;
import br.com.cyrerel.inquire.repository.AplicacoesQuestionarios;
import br.com.cyrerel.inquire.repository.Perguntas;
import br.com.cyrerel.inquire.repository.Questionarios;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Vector;

public class AplicacaoQuestionarioActivity extends FragmentActivity implements IEventosPerguntaFragment {
    private AplicacoesQuestionarios aplicacoesQuestionarios;
    private Perguntas perguntas;
    private Questionarios questionarios;
    /**
     * Model questionnaire id from the intent; iniciarNovaAplicacaoQuestionario sets it and
     * initializePaging needs it to load instructions and questions, so the two must run in that
     * order.
     */
    private long idModeloQuestionario;
    /**
     * Pages in display order, as handed to the pager adapter; onSaveInstanceState walks the same
     * list.
     */
    private List<PerguntaFragment> fragments;
    private Context context;
    private AplicacaoQuestionario aplicacaoQuestionario;
    private CustomViewPager pager;
    /**
     * Set only when this activity starts a new application; it stays null while continuing one,
     * which makes every location step a no-op.
     */
    private LocalizacaoAtual localizacaoAtual;
    private PerguntasPagerAdapter pagerAdapter;

    private ImageButton buttonAvancar;
    private ImageButton buttonVoltar;
    private SimplePageChange simpleOnPage;
    /**
     * Page count cached once the adapter is set; onPostExecute compares positions against this
     * count minus one to find the closing page.
     */
    private Integer countPageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.aplicacao_questionario_activity);

        // ask permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    },
                    100
            );
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }


        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        }


        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        }


        // requestPermissions returns before the user answers, so the pages are built at once
        // whatever the outcome; every request here uses code 100.
        build(savedInstanceState);
        // Registration comes after build, so onEvent can only run once the fields it uses exist;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back from the intent, where iniciarNovaAplicacaoQuestionario stored the id of the
        // application actually in use, so a newly created application is continued rather than
        // created again when the activity is rebuilt; 0 if absent.
        long idAplicacao = super.getIntent().getLongExtra("ID_APLICACAO_QUESTIONARIO", 0);
        outState.putLong("ID_APLICACAO_QUESTIONARIO", idAplicacao);
        // Only fragments attached to a manager are stored. The key from getUniqueId must equal
        // the question id string that initializePaging looks up, or restored answers are lost.
        for (PerguntaFragment perguntaFragment : this.fragments) {
            if (perguntaFragment.getFragmentManager() != null) {
                perguntaFragment.getFragmentManager().putFragment(outState, perguntaFragment.getUniqueId(), perguntaFragment);
            }
        }
    }

    /*sair*/
    private void desejarSair() {
        // Confirms leaving; Yes posts the close event, which this activity receives itself to stop
        // location tracking and store the position, and then finishes. No only closes the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.really_quit)
                .setMessage(R.string.podera_visualizar_aplicacao_em_respostas)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new AplicacaoQuestionarioFechadaViaTeclado());
                        AplicacaoQuestionarioActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retorno = false;
        // For Back the superclass is not called, so the default back handling does not finish the
        // activity; only the dialog's Yes does, and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            desejarSair();
        } else {
            // For the Home key of a keyboard a toast is shown, and the key still goes to the
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_MOVE_HOME) {
                Toast.makeText(this, R.string.aplicacao_pode_ser_continuidada_nas_respostas, Toast.LENGTH_SHORT).show();
            }
            retorno = super.onKeyUp(keyCode, event);
        }
        return retorno;
    }
    /*fim sair*/

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, not only an exit, reaches onEvent through this post, which for a new
        // application stops location tracking and stores the last position.
        EventBus.getDefault().post(new AplicacaoQuestionarioFechadaViaTeclado());
    }

    public void build(Bundle savedInstanceState) {
        // The activity itself; dialogs, toasts and repositories below use it.
        this.context = this;
        this.buttonAvancar = (ImageButton) findViewById(R.id.avancar);

        this.buttonAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                perguntaRespondida();
            }
        });

        this.buttonVoltar = (ImageButton) findViewById(R.id.voltar);
        // Starts hidden because the first page is position 0; onPostExecute shows it on later
        // pages.
        this.buttonVoltar.setVisibility(View.INVISIBLE);
        this.buttonVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps the target, so on page 0 the offset -1 stays at 0.
                AplicacaoQuestionarioActivity.this.pager.setCurrentItem(getItem(-1));
            }
        });

        // The repository must exist before iniciarNovaAplicacaoQuestionario, which uses it to
        // create the application; that method in turn sets idModeloQuestionario for
        // initializePaging.
        this.aplicacoesQuestionarios = new AplicacoesQuestionarios(context);
        this.iniciarNovaAplicacaoQuestionario(savedInstanceState);
        this.initializePaging(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, and nothing is hidden.
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void iniciarNovaAplicacaoQuestionario(Bundle savedInstanceState) {
        // getExtras is used without a null check, so the activity must be started with extras
        // carrying at least the model id.
        Bundle params = this.getIntent().getExtras();
        long idAplicacaoQuestionario = params.getLong("ID_APLICACAO_QUESTIONARIO");

        // A saved id takes precedence over the intent's: with 0 in the intent but 57 saved after a
        // rebuild, the continuing branch runs with id 57.
        if (savedInstanceState != null) {
            idAplicacaoQuestionario = savedInstanceState.getLong("ID_APLICACAO_QUESTIONARIO");
        }

        this.idModeloQuestionario = params.getLong("ID_MODELO_QUESTIONARIO");
        if (idAplicacaoQuestionario > 0) {//Se existe idAplicacaoQuestionario, esta é uma aplicação que deve ser continuidade.
            // Continuing builds entities that hold only the ids; no location tracking is started.
            this.aplicacaoQuestionario = new AplicacaoQuestionario(idAplicacaoQuestionario);
            this.aplicacaoQuestionario.setQuestionario(new Questionario(this.idModeloQuestionario));
        } else {//Se não existe, uma nova aplicação deve ser iniciada.
            this.localizacaoAtual = new LocalizacaoAtual(this.context);
            this.localizacaoAtual.iniciarAtualizacaoDePosicao();
            this.aplicacaoQuestionario = this.aplicacoesQuestionarios.nova(this.idModeloQuestionario);
            // Runs right after updates start, so if no fix is known yet nothing is stored here;
            // the position is stored again when tracking stops.
            this.atualizarLocalizacaoDeQuestionarioAplicado();
        }
        // Written back so onSaveInstanceState can save the id in use, including one just created
        // by nova.
        super.getIntent().putExtra("ID_APLICACAO_QUESTIONARIO", this.aplicacaoQuestionario.getId());
    }

    private void atualizarLocalizacaoDeQuestionarioAplicado() {
        // Skips when continuing (localizacaoAtual null) and when no location is known; otherwise
        // accuracy, altitude, latitude and longitude are stored on the application.
        if (this.localizacaoAtual != null) {
            Location location = this.localizacaoAtual.getCurrentBestLocation();
            if (location != null) {
                this.aplicacoesQuestionarios.atualizarLocalizacao(this.aplicacaoQuestionario, location.getAccuracy(), location.getAltitude(), location.getLatitude(), location.getLongitude());
            }
        }
    }

    private void initializePaging(Bundle savedInstanceState) {
        this.fragments = new Vector<PerguntaFragment>();
        this.questionarios = new Questionarios(context);
        String instrucoes = this.questionarios.getInstrucoes(this.idModeloQuestionario);
        // Instructions made only of whitespace give no page, so the first question then sits at
        // position 0.
        if (!TextUtils.isEmpty(instrucoes) && (instrucoes.trim().length() > 0)) {
            QuestionarioInstrucoesFragment instrucoesFragment = new QuestionarioInstrucoesFragment();

            instrucoesFragment.setInstrucoes(instrucoes);
            this.fragments.add(instrucoesFragment);
        }

        this.perguntas = new Perguntas(context);
        List<Pergunta> todasPerguntas = this.perguntas.todas(this.idModeloQuestionario);
        for (Pergunta pergunta : todasPerguntas) {
            PerguntaFragment fragment = null;
            PerguntaFragment perguntaFragmentSaved = null;
            if (savedInstanceState != null) {
                // Looked up by the question id as text, the key onSaveInstanceState stored; a
                // fragment found there keeps its state instead of a new one being made.
                perguntaFragmentSaved = (PerguntaFragment) this.getSupportFragmentManager().getFragment(savedInstanceState, pergunta.getId().toString());
            }
            if (perguntaFragmentSaved != null) {
                fragment = perguntaFragmentSaved;
            } else {
                if (pergunta.getTipoPergunta() == TipoPergunta.SelecionarUmaOpcao) {
                    fragment = new PerguntaUmaOpcaoFragment();
                } else if (pergunta.getTipoPergunta() == TipoPergunta.VariasOpcoes || pergunta.getTipoPergunta() == TipoPergunta.VariasOpcoesComPrioridade) {
                    fragment = new PerguntaVariasOpcoesFragment();
                } else if (pergunta.getTipoPergunta() == TipoPergunta.DataComHora) {
                    fragment = new PerguntaDataComHoraFragment();
                } else if (pergunta.getTipoPergunta() == TipoPergunta.Numerico) {
                    fragment = new PerguntaNumericaFragment();
                } else if (pergunta.getTipoPergunta() == TipoPergunta.Audio) {
                    fragment = new PerguntaAudioGravacaoFragment();
                } else if (pergunta.getTipoPergunta() == TipoPergunta.Foto) {
                    fragment = new PerguntaFotoFragment();
                } else {
                    // Every type not tested above gets the long-text fragment.
                    fragment = new PerguntaTextoLongoFragment();
                }
            }
            // Done for restored fragments too, so each page holds the question just read from the
            // repository.
            fragment.setPergunta(pergunta);
            this.fragments.add(fragment);
        }
        QuestionarioFinalizarFragment questionarioFinalizarFragment = new QuestionarioFinalizarFragment();
        // The closing page is always last; for example, instructions, three questions and this
        // page give five pages, positions 0 to 4.
        this.fragments.add(questionarioFinalizarFragment);
        this.pagerAdapter = new PerguntasPagerAdapter(getSupportFragmentManager(), fragments);
        this.pager = (CustomViewPager) findViewById(R.id.paginas);
        this.pager.setAdapter(pagerAdapter);
        // Read after setAdapter; onPostExecute bases button state on this count.
        this.countPageSize = this.pager.getAdapter().getCount();
        this.simpleOnPage = new SimplePageChange();
        this.pager.addOnPageChangeListener(this.simpleOnPage);
    }

    private int getItem(int deslocamento) {
        // The offset is relative to the current page: from page 2, +1 gives 3 and -1 gives 1.
        int paginaCorrente = this.pager.getCurrentItem();
        return deslocamento + paginaCorrente;
    }

    @Override
    public void perguntaRespondida() {
        this.perguntaRespondida(0);
    }

    @Override
    public void perguntaRespondida(int delayPassPageMilliSeconds) {
        // The Handler is bound to the calling thread's looper; the target page is computed when
        // the runnable runs, not when it is posted, and even a 0 delay moves only after the
        // current message finishes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AplicacaoQuestionarioActivity.this.pager.setCurrentItem(getItem(+1), true);
            }
        }, delayPassPageMilliSeconds);
    }

    @Override
    public void desabilitarProximaPergunta() {
        // The save task's onPostExecute turns paging back on after each page change, so this lock
        // holds only until the next page is selected.
        this.pager.setPagingEnabled(false);
    }

    @Override
    public void habilitarProximaPergunta() {
        this.pager.setPagingEnabled(true);
    }

    public boolean isCompleto() {
        // Whether the application counts as finished is decided by the repository.
        return this.aplicacoesQuestionarios.concluido(aplicacaoQuestionario);
    }

    public void onEvent(AplicacaoQuestionarioFechadaViaTeclado event) {
        // Receives the event posted by onPause and desejarSair.
        this.atualizarLocalizacaoSeNovaAplicacao();
    }

    private void atualizarLocalizacaoSeNovaAplicacao() {
        if (this.localizacaoAtual != null) {
            // localizacaoAtual is not cleared afterwards, so each later pause stops it and stores
            // the position again.
            this.localizacaoAtual.encerrar();
            this.atualizarLocalizacaoDeQuestionarioAplicado();
        }
    }

    @Override
    public void salvarEVoltarParaOMenu() {
        // The position is stored before deciding, so it is saved whether or not the application is
        // complete.
        this.atualizarLocalizacaoSeNovaAplicacao();
        // Complete: finish with a success toast. Incomplete: ask first; Yes leaves anyway and No
        // stays on the pages. The application is not discarded either way.
        if (this.isCompleto()) {
            this.finish();
            Toast.makeText(context, R.string.salvo_com_sucesso, Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.concluir)
                    .setMessage(R.string.questionario_incompleto)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AplicacaoQuestionarioActivity.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null).
                            show();
        }
    }

    @Override
    public void descartarEComecarUmaNovaAplicacao() {
        // Tracking stops before the dialog is shown, whichever button is then chosen.
        if (this.localizacaoAtual != null) {
            this.localizacaoAtual.encerrar();
        }
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_dialer)
                .setTitle(R.string.titulo_excluir_aplicacao)
                .setMessage(R.string.deseja_excluir__aplicacao)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only Yes removes the application through the repository before
                        // finishing.
                        AplicacaoQuestionarioActivity.this.aplicacoesQuestionarios.descartar(aplicacaoQuestionario);
                        AplicacaoQuestionarioActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.no, null).
                        show();
    }

    /**
     * Saves the page being left on each change. lastPosition is updated only when a scroll has
     * fully settled, while onPageSelected fires as the change begins, so it still names the old
     * page then; moving from 2 to 3 saves page 2, and lastPosition becomes 3 afterwards. It starts
     * at 0.
     */
    private class SimplePageChange extends ViewPager.SimpleOnPageChangeListener {
        private int lastPosition;

        @Override
        public void onPageSelected(int position) {
            // Resolved before the try so the error toast can use its activity.
            Fragment fragment = AplicacaoQuestionarioActivity.this.pagerAdapter.getItem(position);
            try {
                Fragment lastFragment = AplicacaoQuestionarioActivity.this.pagerAdapter.getItem(this.lastPosition);
                // Each change starts a new task; AsyncTask's default serial executor runs them one
                // after another, so saves keep page order.
                new SalvarTasksLocally(lastFragment, buttonVoltar, buttonAvancar).execute(position);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        // This method will be invoked when the current page is scrolled
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if ((positionOffset == 0) && (positionOffsetPixels == 0)) // only when the scrolling has stopped
            {
                this.lastPosition = position;
            }
        }
    }

    /**
     * Saves one fragment off the main thread and locks navigation meanwhile; its only parameter is
     * the new position, which passes through unchanged to onPostExecute.
     */
    private class SalvarTasksLocally extends AsyncTask<Integer, Void, Integer> {
        private final Fragment lastFragment;
        private final ImageButton btnAvancar;
        private final ImageButton btnVoltar;

        public SalvarTasksLocally(Fragment lastFragment, ImageButton btnVoltar, ImageButton btnAvancar) {
            this.lastFragment = lastFragment;
            this.btnAvancar = btnAvancar;
            this.btnVoltar = btnVoltar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Buttons and swiping stay off until onPostExecute, so the user cannot leave another
            // page while this one is being saved.
            AplicacaoQuestionarioActivity.this.buttonAvancar.setEnabled(false);
            AplicacaoQuestionarioActivity.this.buttonVoltar.setEnabled(false);
            AplicacaoQuestionarioActivity.this.pager.setPagingEnabled(false);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                // Only AplicacaoBaseFragment pages are saved; instructions or other pages are
                // passed over.
                if (this.lastFragment instanceof AplicacaoBaseFragment) {
                    AplicacaoBaseFragment aplicacaoBaseFragment = (AplicacaoBaseFragment) this.lastFragment;
                    aplicacaoBaseFragment.salvar();
                }
            } catch (Exception e) {
                // Errors are only printed, so a failed save still lets onPostExecute unlock
                // navigation.
                e.printStackTrace();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer position) {
            super.onPostExecute(position);
            // Forward is off and hidden on the closing page: with five pages, position 4 fails 4 <
            // 4. Back is off and hidden at position 0.
            this.btnAvancar.setEnabled(position < (AplicacaoQuestionarioActivity.this.countPageSize - 1));
            this.btnVoltar.setEnabled(position > 0);
            this.btnAvancar.setVisibility(position < (AplicacaoQuestionarioActivity.this.countPageSize - 1) ? View.VISIBLE : View.INVISIBLE);
            AplicacaoQuestionarioActivity.this.buttonVoltar.setVisibility(position != 0 ? View.VISIBLE : View.INVISIBLE);
            AplicacaoQuestionarioActivity.this.pager.setPagingEnabled(true);
            PerguntaFragment perguntaFragment = AplicacaoQuestionarioActivity.this.pagerAdapter.getItem(position);
            // The keyboard stays only when the new page reports that it uses one.
            if (!perguntaFragment.usaTeclado()) {
                hideKeyboard();
            }
        }
    }
}
