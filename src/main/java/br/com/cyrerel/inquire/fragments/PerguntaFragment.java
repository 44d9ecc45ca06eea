/*
 * Base for one question page of a questionnaire. onCreate builds the repositories on the context
 * that the subclass's setContext assigns, then reads the questionnaire application id from the
 * launching intent. onCreateView inflates the subclass layout, restores the question and id from
 * saved state, and then calls carregarPergunta followed by carregarResposta. onSaveInstanceState
 * stores both ids and calls the subclass's salvar, so the answer is persisted whenever state is
 * saved. Navigation events go to the host activity, which onAttach requires to implement
 * IEventosPerguntaFragment.
 */
package br.com.cyrerel.inquire.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.entity.Pergunta;
import br.com.cyrerel.inquire.entity.Resposta;
import br.com.cyrerel.inquire.exceptions.InquireException;
import br.com.cyrerel.inquire.repository.Perguntas;
import br.com.cyrerel.inquire.repository.Respostas;

abstract public class PerguntaFragment extends Fragment implements AplicacaoBaseFragment{

    protected Perguntas perguntas;
    protected Respostas respostas;
    protected Resposta resposta;
    protected Pergunta pergunta;
    protected View view;
    protected Context context;
    protected Long idAplicacaoQuestionario;
    protected IEventosPerguntaFragment eventosPerguntaFragment;

    public void setPergunta(Pergunta pergunta) {
        this.pergunta = pergunta;
    }

    /**
     * Returns the question id as text, or the fragment's hash code when no question is set yet.
     */
    public String getUniqueId() {
        return pergunta != null ? pergunta.getId().toString() : "" + hashCode();
    }

    /**
     * Must assign context, because onCreate calls it before building the repositories on that
     * context.
     */
    abstract protected void setContext();
    abstract protected int getIdView();
    abstract protected void carregarResposta(View viewPergunta);

    public abstract boolean usaTeclado();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContext();

        perguntas = new Perguntas(context);
        respostas = new Respostas(context);

        // A missing id is only reported in a Toast, and the fragment carries on with a null id.
        final Bundle bundle = getActivity().getIntent().getExtras();
        try {
            carregarQuestionario(bundle);
        } catch (InquireException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pergunta != null){
            outState.putLong("perguntaId", pergunta.getId());
        }

        if (idAplicacaoQuestionario != null && idAplicacaoQuestionario > 0){
            outState.putLong("ID_APLICACAO_QUESTIONARIO", idAplicacaoQuestionario);
        }

        // Each save of instance state also persists the current answer through the subclass.
        salvar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
        // Without a container nothing is inflated or loaded, and the view field keeps its previous
        // value.
        if (container == null){
            return null;
        }

        view = inflater.inflate(getIdView(), container, false);

        if (savedInstanceState != null){
            // getLong yields 0 for a missing key, so a state without an application id keeps the
            // question and id already set.
            final long longIdAplicacaoQuestionario = savedInstanceState.getLong("ID_APLICACAO_QUESTIONARIO");
            if (longIdAplicacaoQuestionario > 0){
                idAplicacaoQuestionario = Long.valueOf(longIdAplicacaoQuestionario);
                final long perguntaId = savedInstanceState.getLong("perguntaId");
                setPergunta(perguntas.por(perguntaId));
            }
        }

        // The question text is filled before the answer, and subclasses rely on that order, for
        // example to find their views in carregarPergunta.
        if (pergunta != null) {
            carregarPergunta(view);
            carregarResposta(view);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // An activity that does not implement IEventosPerguntaFragment makes attaching fail
            // with a ClassCastException naming that activity.
            eventosPerguntaFragment = (IEventosPerguntaFragment) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement IEventosPerguntaFragment");

        }
    }

    /**
     * Bundle.getLong returns 0 for a missing key, so the id stays null and the exception is raised
     * only when no bundle arrives and no id was set before.
     */
    private void carregarQuestionario(final Bundle bundle) throws InquireException {
        if (bundle != null){
            idAplicacaoQuestionario = bundle.getLong("ID_APLICACAO_QUESTIONARIO");
        }

        if (idAplicacaoQuestionario == null){
            throw new InquireException(context.getString(R.string.exception_identificacao_questionario));
        }
    }

    protected void carregarPergunta(View view) {
        TextView enunciado = (TextView) view.findViewById(R.id.enunciado);
        enunciado.setText(pergunta.getEnunciado());

        TextView ajuda = (TextView) view.findViewById(R.id.ajuda);
        ajuda.setText(pergunta.getAjuda());
    }

    @Override
    public String getTituloView() {
        return pergunta.getCriterio().toString();
    }

    /**
     * Forwards the delay in milliseconds before the page changes to the host; with no host
     * listener nothing happens. Exceptions from the host are printed and swallowed, and the two
     * methods below follow the same pattern.
     */
    protected void perguntaRespondida(final int delayPassPageMilliSeconds)  {
        if (eventosPerguntaFragment != null){
            try {
                eventosPerguntaFragment.perguntaRespondida(delayPassPageMilliSeconds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    protected void perguntaRespondida()  {
        perguntaRespondida(0);
    }

    protected void desabilitarProximaPergunta(){
        if (eventosPerguntaFragment != null){
            try {
                eventosPerguntaFragment.desabilitarProximaPergunta();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void habilitarProximaPergunta(){
        if (eventosPerguntaFragment != null){
            try {
                eventosPerguntaFragment.habilitarProximaPergunta();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
