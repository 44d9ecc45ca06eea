/*
 * Inflates the history screen layout and keeps a reference to its list view. Two repositories are
 * built from the hosting activity each time the view is created.
 */
package br.com.cyrerel.inquire.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.adapter.ItensHistoricoAdapter;
import br.com.cyrerel.inquire.repository.Perguntas;
import br.com.cyrerel.inquire.repository.Questionarios;

public class ItensHistoricoFragment extends Fragment {

    private ListView listView;
    private ItensHistoricoAdapter itensHistoricoAdapter;
    private Perguntas perguntas;
    private Questionarios questionarios;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        perguntas = new Perguntas(context);
        questionarios = new Questionarios(context);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.itens_historico_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.list_historico);
        return view;
    }
}
