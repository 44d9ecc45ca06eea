/*
 * Binds a list of AplicacaoQuestionario to row_resposta rows. Each row shows the questionnaire
 * name, project name, start date and time in Brazilian format, and a concluded or not-concluded
 * label. The list is held and handed out directly, not copied, so callers that change it through
 * getAplicacoesQuestionarios must refresh the list view to see the change.
 */
package br.com.cyrerel.inquire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.repository.UtilDate;

import java.util.List;

/**
 * A row per application not yet sent: questionnaire, project, start and whether it is concluded.
 */
public class RespostaListAdapter extends BaseAdapter {

    private final Context context;
    private final List<AplicacaoQuestionario> aplicacoesQuestionarios;

    public RespostaListAdapter(Context context, List<AplicacaoQuestionario> aplicacoesQuestionarios) {
        this.context = context;
        this.aplicacoesQuestionarios = aplicacoesQuestionarios;
    }

    public List<AplicacaoQuestionario> getAplicacoesQuestionarios() {
        // Returns the adapter's own list. Adding to or removing from it changes what getCount and
        // getView see.
        return aplicacoesQuestionarios;
    }

    @Override
    public int getCount() {
        return aplicacoesQuestionarios.size();
    }

    @Override
    public AplicacaoQuestionario getItem(int position) {
        return aplicacoesQuestionarios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The Long id is unboxed, so an application never stored (null id) throws
        // NullPointerException here.
        return aplicacoesQuestionarios.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each TextView is written on every bind. That includes an empty
        // string for a missing start date, so a reused row cannot keep the previous application's
        // date.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_resposta, parent, false);
        // getQuestionario must not be null, since its name and project are read without a check.
        AplicacaoQuestionario aplicacao = getItem(position);
        ((TextView) view.findViewById(R.id.nome_questionario)).setText(aplicacao.getQuestionario().getNome());
        ((TextView) view.findViewById(R.id.nome_projeto)).setText(aplicacao.getQuestionario().getNomeDoProjeto());
        ((TextView) view.findViewById(R.id.data_inicio)).setText(
                aplicacao.getDataInicio() == null ? "" : new UtilDate().dateTimeBr(aplicacao.getDataInicio()));
        ((TextView) view.findViewById(R.id.situacao)).setText(
                aplicacao.isConcluido() ? R.string.concluido : R.string.nao_concluido);
        return view;
    }
}
