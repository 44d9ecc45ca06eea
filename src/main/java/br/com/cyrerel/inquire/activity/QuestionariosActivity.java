/*
 * Shows a navigation drawer screen that swaps between a list of questionnaires and a list of
 * applied questionnaires, and lets the user send the applied ones to a REST server. Drawer clicks
 * go through selectItem, which replaces the fragment in R.id.container and records the shown
 * fragment in one of two fields. The options menu and its refresh and send actions read those
 * fields to decide what to inflate and which fragment to call. Each fragment loads its data in an
 * AsyncTask behind a non-cancelable progress dialog, and an UnauthorizedException from the server
 * leads to logout and the login screen. While the screen is created it also starts location
 * updates for thirty seconds and calls AudioTranscription.getAudioTranscription in the background.
 */
package br.com.cyrerel.inquire.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import br.com.cyrerel.inquire.GsonBuilderAndroid;
import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.adapter.QuestionarioListAdapter;
import br.com.cyrerel.inquire.adapter.RespostaListAdapter;
import br.com.cyrerel.inquire.adapter.SemRespostaListAdapter;
import br.com.cyrerel.inquire.comunicacao.ArquivoNaoEnviadoException;
import br.com.cyrerel.inquire.comunicacao.AudioTranscription;
import br.com.cyrerel.inquire.comunicacao.ConfiguracaoRequisicaoComunicacaoAndroid;
import br.com.cyrerel.inquire.comunicacao.RestServerInterface;
import br.com.cyrerel.inquire.comunicacao.RetornoEnvioResposta;
import br.com.cyrerel.inquire.comunicacao.TransferFile;
import br.com.cyrerel.inquire.constants.API;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.Questionario;
import br.com.cyrerel.inquire.entity.Resposta;
import br.com.cyrerel.inquire.entity.UserLogin;
import br.com.cyrerel.inquire.exceptions.AccessErrorHandler;
import br.com.cyrerel.inquire.exceptions.UnauthorizedException;
import br.com.cyrerel.inquire.fragments.DialogJustificativaAplicacaoNaoCompleta;
import br.com.cyrerel.inquire.fragments.OpcoesQuestionariosAplicados;
import br.com.cyrerel.inquire.helper.LocalizacaoAtual;
import br.com.cyrerel.inquire.repository.AplicacoesQuestionarios;
import br.com.cyrerel.inquire.repository.Questionarios;
import br.com.cyrerel.inquire.repository.Usuarios;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

/**
 * Hosts the drawer and whichever fragment is current. Implementing OpenListQuestionario lets
 * RespostasFragment pass this activity to SemRespostaListAdapter, so that adapter can call
 * openListQuestionarios() to switch the screen back to the questionnaire list.
 */
public class QuestionariosActivity extends ActionBarActivity implements SemRespostaListAdapter.OpenListQuestionario {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Location helper started in onCreate; the only place this class stops it is the thirty second
     * timer there.
     */
    private LocalizacaoAtual localizacaoAtual;

    private CharSequence mDrawerTitle;
    // título exibido na action bar
    private CharSequence mTitle;
    /**
     * Drawer labels from R.array.menu_drawer_layout. selectItem uses the clicked position as an
     * index into this array, so its order must match the cases there: questionnaire list, answers
     * list, SobreActivity, logout.
     */
    private String[] mMenusAble;
    private Menu menu;
    /**
     * After any drawer switch at most one of these two holds the fragment on screen:
     * openListRespostas clears fragmentQuestionarios and openListQuestionarios clears
     * respostasFragment. onCreateOptionsMenu and onOptionsItemSelected test them for null to pick
     * the menu and the target of each action.
     */
    private RespostasFragment respostasFragment;
    private QuestionariosFragment fragmentQuestionarios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionarios);

        // mTitle starts as the activity title; setTitle keeps it current so the drawer callbacks
        // can put it back on the action bar.
        mTitle = mDrawerTitle = getTitle();
        mMenusAble = getResources().getStringArray(R.array.menu_drawer_layout);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Definindo a sombra do drawer layout
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Definindo o adapter do navigation drawer
        mDrawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item, mMenusAble));
        // Definindo o listener para o click dos itens do drawer
        DrawerItemClickListener drawerItemClickListener = new DrawerItemClickListener();
        mDrawerList.setOnItemClickListener(drawerItemClickListener);
        // Habilitando o icone da aplicacao como botao
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle liga o Drawer a action bar
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                /* icone que faz o papel de botão */
                null,
                R.string.drawer_open,
                R.string.drawer_close
        ) {

            /**
             * Chamado quando um drawer foi fechado completamente
             */
            @Override
            public void onDrawerClosed(View view) {
                // Both callbacks reset the title and call invalidateOptionsMenu, which makes the
                // system run onCreateOptionsMenu again so the menu matches the fragment now
                // recorded in the two fields.
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            /**
             * Chamado quando um o drawer foi aberto completamente
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }
        };
        // Registering the toggle as listener is what makes the two callbacks above run; without it
        // the title and menu are not refreshed when the drawer opens or closes.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // On recreation the FragmentManager restores the previous fragment itself, so adding it
        // again would stack a second fragment in the container; the restored one is taken back
        // into its field instead, so the menu and its actions follow it.
        Fragment restaurado = getFragmentManager().findFragmentById(R.id.container);
        if (savedInstanceState == null) {
            fragmentQuestionarios = new QuestionariosFragment();
            getFragmentManager().beginTransaction().add(R.id.container, fragmentQuestionarios).commit();
        } else if (restaurado instanceof QuestionariosFragment) {
            fragmentQuestionarios = (QuestionariosFragment) restaurado;
        } else if (restaurado instanceof RespostasFragment) {
            respostasFragment = (RespostasFragment) restaurado;
            respostasFragment.openListQuestionario = this;
        }

        localizacaoAtual = new LocalizacaoAtual(this);
        localizacaoAtual.iniciarAtualizacaoDePosicao();

        // Caso demore 30 segundos e não ache a localização encerra a localização
        CountDownTimer mCountDown = new CountDownTimer(30 * 1000, 1000) {
            public void onTick(long millisUntilDone) {
                //empty
            }

            public void onFinish() {
                localizacaoAtual.encerrar();
            }
        };
        // The timer runs once from onCreate. onTick is empty and only onFinish acts, stopping
        // location updates after thirty seconds whether or not a position was found.
        mCountDown.start();

        new LoadAudioTranscriptionTask().execute();



    }

    @Override
    public void openListQuestionarios() {
        // selectItem(0) swaps in a new QuestionariosFragment and clears respostasFragment;
        // invalidateOptionsMenu then rebuilds the menu, so menu_questionarios replaces
        // menu_respostas.
        selectItem(0);
        invalidateOptionsMenu();
    }

    /**
     * Chamado sempre que o menu está aberto.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the Menu reference. The menu chosen depends only on whether fragmentQuestionarios
        // is set, so menu_respostas is also used when neither field is set. Any fragment switch
        // needs a later invalidateOptionsMenu for this to run again, as openListQuestionarios()
        // and the drawer callbacks do.
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        if (fragmentQuestionarios != null) {
            inflater.inflate(R.menu.menu_questionarios, menu);
        } else {
            inflater.inflate(R.menu.menu_respostas, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;
        // The drawer toggle gets the item first so the home button opens or closes the drawer;
        // only items it does not consume reach the switch. Refresh and send act only on the
        // fragment held in their field, so an action left in the menu for the other fragment does
        // nothing.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            int itemId = item.getItemId();
            switch (itemId) {
                case R.id.action_refresh:
                    if (fragmentQuestionarios != null) {
                        fragmentQuestionarios.sincronizarQuestionarios();
                    }
                    break;
                case R.id.action_send_aplicacoes:
                    if (respostasFragment != null) {
                        respostasFragment.enviarAplicacoes();
                    }
                    break;
                default:
                    retorno = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return retorno;
    }

    /**
     * Classe listener dos itens do navigation drawer.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    private void selectItem(int position) {

        // Positions 0 and 1 replace the fragment and then fall through to mark the row, set the
        // title from mMenusAble and close the drawer. Positions 2 and 3 return early after
        // starting another activity, so the checked row and the title stay unchanged. Example:
        // tapping row 1 shows RespostasFragment and sets the title to mMenusAble[1].
        switch (position) {
            case 0:
                // Abrir a lista de questionarios
                openListQuestionarios(position);
                break;
            case 1:
                openListRespostas(position);
                break;
            case 2:
                Intent intent = new Intent(this, SobreActivity.class);
                startActivity(intent);
                return;
            case 3:
                // realizarLogout clears the task, so this screen does not remain underneath
                // LoginActivity.
                realizarLogout(this);
                return;
            default:
                // Não faz nada, não existe mais opções
                break;
        }

        mDrawerList.setItemChecked(position, true);
        setTitle(mMenusAble[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    private void openListRespostas(int position) {

        // Each call builds a new fragment instead of reusing one and gives it this activity as
        // openListQuestionario before it is added. Clearing fragmentQuestionarios makes the send
        // action target it, but the menu only changes once invalidateOptionsMenu runs, as the
        // drawer close callback does.
        respostasFragment = new RespostasFragment();
        respostasFragment.openListQuestionario = this;
        fragmentQuestionarios = null;
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        // atualiza o conteudo, substituindo o fragmento existente por este novo fragmento
        transaction
                .replace(R.id.container, respostasFragment).commit();


        // atualiza o item selecionado e depois fecha o drawer
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    public void openListQuestionarios(int position) {
        // Mirror of openListRespostas. The fresh QuestionariosFragment loads stored questionnaires
        // or syncs in its onCreateView, and clearing respostasFragment stops the send action from
        // reaching the old list.
        fragmentQuestionarios = new QuestionariosFragment();
        respostasFragment = null;

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        // atualiza o conteudo, substituindo o fragmento existente por este novo fragmento
        transaction
                .replace(R.id.container, fragmentQuestionarios).commit();


        // atualiza o item selecionado e depois fecha o drawer
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Static so the static nested fragments can call it with their own Context. Both call it when
     * the server answers with UnauthorizedException; the session is dropped and LoginActivity is
     * opened before the toast tells the user why.
     */
    private static void forcarNovoLogin(Context context) {
        realizarLogout(context);
        Toast.makeText(context, "Efetue o login novamente.", Toast.LENGTH_SHORT).show();
    }

    private static void realizarLogout(Context context) {
        Usuarios usuarios = new Usuarios(context);
        usuarios.logout();
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when the Context is not an Activity, and together with
        // FLAG_ACTIVITY_CLEAR_TASK it removes every activity of the task, leaving LoginActivity as
        // its only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Atualiza o título exibido na action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Overrides Activity.setTitle so the title set by selectItem also lands in mTitle, which
        // the drawer callbacks reuse.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * Lists the questionnaires saved on the device. The list is filled only from local storage: a
     * sync first saves what the server returns and then reloads the list from storage.
     */
    public static class QuestionariosFragment extends Fragment {

        private ProgressDialog progressDialog;
        private Questionarios questionarios;
        private Context context;
        private Usuarios usuarios;
        private ListView listView;
        /**
         * Set by LoadAsyncTask when the server rejects the session, and read in onPostExecute to
         * force a new login instead of loading the list.
         */
        private boolean usuarioPrecisaRealizarOLogin = false;

        public QuestionariosFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_questionarios, container, false);
            listView = (ListView) rootView.findViewById(R.id.list_questionarios);

            // The host activity is kept as context because onPostExecute and the click listener
            // use it after onCreateView has returned.
            context = getActivity();
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            questionarios = new Questionarios(context);
            usuarios = new Usuarios(context);
            // When storage holds no questionnaire yet, the server is asked for them; otherwise the
            // stored list shows at once and only the refresh action syncs.
            if (questionarios.algumQuestionarioCriado()) {
                carregarListQuestionarios();
            } else {
                sincronizarQuestionarios();
            }

            return rootView;
        }

        /**
         * Public so the activity's refresh action can start a sync; each call starts a new task.
         */
        public void sincronizarQuestionarios() {
            new LoadAsyncTask().execute();
        }

        private class LoadAsyncTask extends AsyncTask<Void, Void, List<Questionario>> {

            @Override
            protected void onPreExecute() {
                // The dialog cannot be closed by back or by a touch outside it, so the user waits
                // until onPostExecute dismisses it.
                progressDialog.setMessage(getResources().getString(R.string.loading_questionarios_online));
                progressDialog.show();
            }

            @Override
            protected List<Questionario> doInBackground(Void... params) {
                try {
                    UserLogin userLogin = usuarios.obterSessao();
                    // Each sync builds its own Retrofit client against API.getServidor() with
                    // AccessErrorHandler as error handler. The interface call below blocks until
                    // the server answers, which is why it runs in doInBackground.
                    RestServerInterface restServer = new RestAdapter.Builder()
                            .setEndpoint(API.getServidor()).setErrorHandler(new AccessErrorHandler())
                            .setLogLevel(API.LEVEL_LOG).build()
                            .create(RestServerInterface.class);

                    ConfiguracaoRequisicaoComunicacaoAndroid configuracaoQuestionarios = restServer.questionarios(userLogin);
                    // The questionnaires are stored under the user code sent back by the server
                    // before the list is returned.
                    questionarios.salvarQuestionarios(configuracaoQuestionarios.getQuestionarios(), configuracaoQuestionarios.getCodigoUsuario());
                    return configuracaoQuestionarios.getQuestionarios();
                } catch (UnauthorizedException ex) {
                    usuarioPrecisaRealizarOLogin = true;
                } catch (RetrofitError e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException notFound) {
                    notFound.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new ArrayList<>();
            }

            @Override
            protected void onPostExecute(List<Questionario> result) {
                // The result list is not used: on success the list is rebuilt from storage, which
                // by then holds what salvarQuestionarios wrote.
                if (usuarioPrecisaRealizarOLogin) {
                    forcarNovoLogin(context);
                } else {
                    carregarListQuestionarios();
                }
                progressDialog.dismiss();
            }
        }

        private void carregarListQuestionarios() {
            UserLogin userLogin = usuarios.obterSessao();
            // Reads the stored questionnaires for the session's user code; the adapter also gets
            // the FragmentManager.
            final List<Questionario> questionarioList = questionarios.listar(userLogin.getCodigo());
            final QuestionarioListAdapter adapter = new QuestionarioListAdapter(context, questionarioList, getFragmentManager());
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent(context, AplicacaoQuestionarioActivity.class);
                    // The adapter's row id goes out as ID_MODELO_QUESTIONARIO only, without
                    // ID_APLICACAO_QUESTIONARIO, unlike a row click in the answers list.
                    long idQuestionario = adapter.getItemId(position);
                    intent.putExtra("ID_MODELO_QUESTIONARIO", idQuestionario);
                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * Lists applied questionnaires stored on the device and sends them. It is the listener of both
     * the options dialog shown on long click and the justification dialog, and each send, delete
     * and resume ends by starting LoadAplicacoesTask to rebuild the list.
     */
    public static class RespostasFragment extends Fragment implements
            OpcoesQuestionariosAplicados.OpcoesQuestionariosListener, DialogJustificativaAplicacaoNaoCompleta.EnviarQuestionarioComJustificativaListener {

        private  ListView listView;
        private Context context;
        private AplicacoesQuestionarios aplicacoesQuestionarios;
        private RespostaListAdapter adapterRespostasAdapter;
        private ProgressDialog progressDialog;
        private Usuarios usuarios;
        private AudioTranscription audioTranscription;
        /**
         * Set by the activity when it creates or restores this fragment; it is only handed on to
         * SemRespostaListAdapter when the list is empty.
         */
        public SemRespostaListAdapter.OpenListQuestionario openListQuestionario;

        public RespostasFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_respostas, container, false);
            listView = (ListView) rootView.findViewById(R.id.list_respostas);
            context = getActivity();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AplicacaoQuestionario aplicacaoQuestionario = adapterRespostasAdapter.getItem(position);
                    Intent intent = new Intent(context, AplicacaoQuestionarioActivity.class);
                    intent.putExtra("ID_APLICACAO_QUESTIONARIO", aplicacaoQuestionario.getId());
                    // Both ids are passed, the stored application and the id of its questionnaire
                    // model.
                    intent.putExtra("ID_MODELO_QUESTIONARIO", aplicacaoQuestionario.getQuestionario().getId());
                    context.startActivity(intent);
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    // The options dialog gets this fragment as listener, so its choices come back
                    // through the OpcoesQuestionariosListener methods below.
                    AplicacaoQuestionario aplicacaoQuestionario = adapterRespostasAdapter.getItem(position);

                    OpcoesQuestionariosAplicados opcoesQuestionariosAplicados = new OpcoesQuestionariosAplicados();
                    opcoesQuestionariosAplicados.setListener(RespostasFragment.this);
                    opcoesQuestionariosAplicados.setAplicacaoQuestionario(aplicacaoQuestionario);

                    opcoesQuestionariosAplicados.show(getFragmentManager(), "opcoesAplicacaoDialogFragment");

                    // Returning true consumes the long press, so the normal click listener does
                    // not also open the application.
                    return true;
                }
            });

            usuarios = new Usuarios(context);

            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            aplicacoesQuestionarios = new AplicacoesQuestionarios(context);
            // The first load starts here; onResume starts another one, and both use the same
            // progress dialog.
            new LoadAplicacoesTask(listView).execute();

            return rootView;
        }

        private void carregarListRespostas(List<AplicacaoQuestionario> aplicacaoQuestionarioList) {
            BaseAdapter baseAdapter;

            // An empty list, or none when loading failed, shows SemRespostaListAdapter, which can
            // open the questionnaire list through openListQuestionario. adapterRespostasAdapter
            // then goes back to null, so the send action has nothing left to send again.
            if (aplicacaoQuestionarioList != null && aplicacaoQuestionarioList.size() > 0) {
                adapterRespostasAdapter = new RespostaListAdapter(context, aplicacaoQuestionarioList);
                baseAdapter = adapterRespostasAdapter;
            } else {
                adapterRespostasAdapter = null;
                baseAdapter = new SemRespostaListAdapter(context, openListQuestionario);
            }

            listView.setAdapter(baseAdapter);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on every resume, so the list reflects storage again after returning from an
            // activity opened by a row click.
            new LoadAplicacoesTask(listView).execute();
        }

        @Override
        public void onAcaoEnviarClick(AplicacaoQuestionario aplicacaoQuestionario) {
            // Wraps the single application in a list so the same SendAplicacoesTask serves one
            // item and the whole list.
            ArrayList<AplicacaoQuestionario> aplicacoes = new ArrayList<>();
            aplicacoes.add(aplicacaoQuestionario);

            new SendAplicacoesTask(aplicacoes).execute();
        }

        @Override
        public void onAcaoJustificarClick(AplicacaoQuestionario aplicacaoQuestionario) {
            // Only opens the justification dialog; the send happens once
            // onEnviarComJustificativaClick is called back on this fragment.
            DialogJustificativaAplicacaoNaoCompleta dialogJustificativaAplicacaoNaoCompleta = new DialogJustificativaAplicacaoNaoCompleta();
            dialogJustificativaAplicacaoNaoCompleta.setListener(this);
            dialogJustificativaAplicacaoNaoCompleta.setAplicacaoQuestionario(aplicacaoQuestionario);
            dialogJustificativaAplicacaoNaoCompleta.show(getFragmentManager(), "JustificativaDialogEnviar");
        }

        @Override
        public void onEnviarComJustificativaClick(AplicacaoQuestionario aplicacaoQuestionario) {
            // No justification text is read here; the application goes through the same
            // single-item path as onAcaoEnviarClick.
            onAcaoEnviarClick(aplicacaoQuestionario);
        }

        @Override
        public void onAcaoExcluirClick(final AplicacaoQuestionario aplicacaoQuestionario) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.titulo_excluir_aplicacao)
                    .setMessage(R.string.deseja_excluir__aplicacao)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The application is discarded only after the user confirms
                                    // with yes; the list is then reloaded, keeping its scroll
                                    // position.
                                    aplicacoesQuestionarios.descartar(aplicacaoQuestionario);
                                    new LoadAplicacoesTask(listView).execute();
                                }
                            }
                    )
                    .setNegativeButton(R.string.no, null)
                    .show();
        }

        private class LoadAplicacoesTask extends AsyncTask<Void, Void, List<AplicacaoQuestionario>> {

            /**
             * Scroll position taken on the UI thread when the task is created, before the adapter
             * is replaced, and applied again in onPostExecute.
             */
            int index, top;

            public LoadAplicacoesTask(ListView listView) {
                index = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                // top is the first visible row's offset below the list padding. Example: first
                // visible row 5 with its top at 12 and padding 8 gives index 5 and top 4, and
                // setSelectionFromTop(5, 4) puts row 5 back at that offset. A list with no child
                // gives top 0.
                top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
            }

            @Override
            protected List<AplicacaoQuestionario> doInBackground(Void... params) {
                List<AplicacaoQuestionario> list = null;
                try {
                    UserLogin userLogin = usuarios.obterSessao();
                    // Any failure leaves list null, which carregarListRespostas shows the same way
                    // as an empty list.
                    list = aplicacoesQuestionarios.listar(userLogin.getCodigo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<AplicacaoQuestionario> result) {
                carregarListRespostas(result);

                // Applied after the new adapter is in place, so the position taken in the
                // constructor survives the rebuild.
                listView.setSelectionFromTop(index, top);
                progressDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage(getResources().getString(R.string.listando_respostas));
                progressDialog.show();
            }
        }

        /**
         * Sends every item of the list shown. Nothing happens while it is empty.
         */
        public void enviarAplicacoes() {
            // Items that are not concluded are passed too; SendAplicacoesTask skips them.
            if (adapterRespostasAdapter != null) {
                new SendAplicacoesTask(adapterRespostasAdapter.getAplicacoesQuestionarios()).execute();
            }
        }

        /**
         * Sends a batch of applied questionnaires. The result is true when a file upload failed or
         * an unexpected exception occurred, and false otherwise. Problems the server reports per
         * questionnaire are collected separately in questionariosComErroNoEnvio.
         */
        private class SendAplicacoesTask extends AsyncTask<Void, Void, Boolean> {

            private List<AplicacaoQuestionario> aplicacoes;
            /**
             * Keyed by questionnaire name, so when two applications of the same questionnaire both
             * fail only the later error is kept. The map is created in doInBackground only when
             * there is a list to send.
             */
            private HashMap<String /* Nome do Questionário*/, String/* Erro que deu durante o envio */> questionariosComErroNoEnvio;
            /**
             * Set when the server rejects the session; onPostExecute then forces a new login and
             * skips the reload and both error reports.
             */
            private boolean usuarioPrecisaRealizarOLogin;

            public SendAplicacoesTask(List<AplicacaoQuestionario> aplicacoes) {
                this.aplicacoes = aplicacoes;
            }

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage(getResources().getString(R.string.sincronizando_questionarios_aplicados));
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Each application is handled in its own try, so one failure does not stop the
                // rest. UnauthorizedException is the exception: it ends the whole batch at once
                // with false and leaves later applications unsent.
                Boolean deuAlgumErro = false;
                if (aplicacoes != null) {
                    UserLogin userLogin = usuarios.obterSessao();
                    RestServerInterface restServer = new RestAdapter.Builder()
                            .setConverter(new GsonConverter(GsonBuilderAndroid.formatDate()))
                            .setEndpoint(API.getServidor())
                            .setErrorHandler(new AccessErrorHandler())
                            .setLogLevel(API.LEVEL_LOG).build()
                            .create(RestServerInterface.class);
                    questionariosComErroNoEnvio = new HashMap<>();

                    // Fetched once per batch and shared by every TransferFile created below.
                    audioTranscription = AudioTranscription.getAudioTranscription(getActivity());

                    for (AplicacaoQuestionario aplicacaoQuestionario : aplicacoes) {
                        try {
                            // A new TransferFile is made for each application, and its
                            // transcription result is read right after that application's folder
                            // upload.
                            TransferFile transferFile = new TransferFile(context, audioTranscription);

                            // Somente envia as aplicações que foram completamente concluídas.
                            if (aplicacaoQuestionario.isConcluido()) {
                                // Primeiro envia o arquivo das resposta para o servidor e realiza a transcrição do áudio.
                                transferFile.sendFolderById(aplicacaoQuestionario.getId(), userLogin.getCodigoCliente());

                                // Cria um objeto clone da aplicação de questionário porem com as respostas de áudio transcritas.
                                AplicacaoQuestionario aplicacaoEnvio = aplicacoesQuestionarios.carregarEnvio(aplicacaoQuestionario);
                                aplicarTranscricao(aplicacaoEnvio, transferFile.getFileTranscriptionResult());

                                // Por ultimo envia o objeto transcrito para o servidor para ser interpretado.
                                RetornoEnvioResposta retornoEnvioResposta = restServer.enviarAplicacao(userLogin, aplicacaoEnvio);

                                // A server-reported error leaves the application unsent and
                                // records it for the dialog; only a clean answer marks it as sent.
                                // Neither case sets deuAlgumErro.
                                if (retornoEnvioResposta.isDeuErro()) {
                                    questionariosComErroNoEnvio.put(aplicacaoQuestionario.getQuestionario().getNome(), retornoEnvioResposta.getErro());
                                } else {
                                    aplicacoesQuestionarios.marcarComoEnviado(aplicacaoQuestionario);
                                }
                            }
                        } catch (UnauthorizedException e) {
                            usuarioPrecisaRealizarOLogin = true;
                            // Returns false, not true, so onPostExecute shows no error toast; the
                            // flag sends the user to login instead.
                            deuAlgumErro = false;
                            return deuAlgumErro;
                        } catch (ArquivoNaoEnviadoException e) {
                            e.printStackTrace();
                            // A failed file upload skips the server call for this application; the
                            // loop goes on with the next one and the batch ends with the error
                            // toast.
                            deuAlgumErro = true;
                            continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any other failure, including one from carregarEnvio or
                            // enviarAplicacao, is treated like a failed upload and the loop goes
                            // on.
                            deuAlgumErro = true;
                        }
                    }
                    return deuAlgumErro;
                }

                return null;
            }

            private void aplicarTranscricao(AplicacaoQuestionario aplicacaoEnvio, HashMap<String, String> fileTranscriptionResult) {
                // Map keys are external media codes and values the transcribed text. Example: with
                // "m1" mapped to "sim", an answer whose getCodigoMidiaExterna() is "m1" gets valor
                // "sim"; answers whose code is absent from the map keep their value.
                for (Resposta resposta : aplicacaoEnvio.getRespostas()) {
                    if (fileTranscriptionResult.containsKey(resposta.getCodigoMidiaExterna())) {
                        String valorTranscrito = fileTranscriptionResult.get(resposta.getCodigoMidiaExterna());
                        resposta.setValor(valorTranscrito);
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                progressDialog.dismiss();
                if (usuarioPrecisaRealizarOLogin) {
                    forcarNovoLogin(context);
                } else {
                    // The list is reloaded in every case except a forced login, so it shows
                    // storage as the batch left it.
                    new LoadAplicacoesTask(listView).execute();
                    // A batch-level error wins: the toast is shown and any per-questionnaire
                    // errors collected in the same batch are not listed.
                    if (result) {
                        // Alguma parada deu erro
                        Toast.makeText(context, "Ocorreu algum erro no envio. Tente novamente.", Toast.LENGTH_SHORT).show();
                    } else if (questionariosComErroNoEnvio != null && questionariosComErroNoEnvio.size() > 0) {
                        // Alguns questionários não foram enviados
                        StringBuilder retorno = new StringBuilder();
                        retorno.append(getResources().getString(R.string.questionarios));
                        retorno.append("\n");
                        Set<Map.Entry<String, String>> entrySet = questionariosComErroNoEnvio.entrySet();
                        for (Map.Entry<String, String> nomeQuestionario : entrySet) {
                            // Each entry adds one line, e.g. name "Q1" with error "E" gives " - Q1
                            // : E". Lines follow HashMap iteration order, not the order of
                            // sending.
                            retorno.append(" - " + nomeQuestionario.getKey());
                            retorno.append(" : " + nomeQuestionario.getValue());
                            retorno.append("\n");
                        }
                        retorno.append("\n");
                        retorno.append(getResources().getString(R.string.contacte_administrador));
                        new AlertDialog.Builder(context)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(R.string.questionarios_nao_enviados)
                                .setMessage(retorno.toString())
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Only calls AudioTranscription.getAudioTranscription with the activity as Context, off the
     * main thread; the returned object is not kept. SendAplicacoesTask calls the same method again
     * when it sends.
     */
    private class LoadAudioTranscriptionTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            AudioTranscription.getAudioTranscription(QuestionariosActivity.this);
            return null;
        }
    }

    /**
     * Asks for confirmation; only the yes button finishes the activity, while no just closes the
     * dialog.
     */
    private void desejarSair() {
        new AlertDialog.Builder(QuestionariosActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.really_quit)
                .setMessage(R.string.sair_da_aplicacao)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                )
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retorno;
        // Back is handled on key release and super.onKeyUp is skipped for it. Activity's default
        // back handling runs from onKeyUp, so skipping it means the screen closes only through the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            desejarSair();
            retorno = false;

        } else {
            retorno = super.onKeyUp(keyCode, event);
        }
        return retorno;
    }
}
