/*
 * Checks the Grupos repository against questionnaires that Questionarios has stored from the data
 * file, and checks that the two history fragments inflate their views. The first test parses the
 * file with Gson and saves its questionnaires for user code "U1". It then reads the groups and
 * their criteria, saves OrdemCriterio rows for a new application, and reads them back filtered by
 * group. The second test starts a bare FragmentActivity whose only view is a FrameLayout and adds
 * both fragments to it in one synchronous transaction.
 */
package br.com.cyrerel.inquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.Criterio;
import br.com.cyrerel.inquire.entity.Grupo;
import br.com.cyrerel.inquire.entity.OrdemCriterio;
import br.com.cyrerel.inquire.entity.Questionario;
import br.com.cyrerel.inquire.fragments.ItensHistoricoFragment;
import br.com.cyrerel.inquire.fragments.TituloHistoricoFragment;
import br.com.cyrerel.inquire.repository.AplicacoesQuestionarios;
import br.com.cyrerel.inquire.repository.Grupos;
import br.com.cyrerel.inquire.repository.Questionarios;

import com.google.gson.Gson;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 11: the calls that no screen reaches. Grupos over the schema that a sync fills, and the
 * history fragments inflating in an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GruposTest {

    /**
     * Holds just the questionarios array of the data file; Gson skips the file's other top-level
     * keys.
     */
    private static class Dados {
        List<Questionario> questionarios;
    }

    @Test
    public void gruposCriteriosEOrdemDosCriterios() throws Exception {
        // The path is relative, so the test must run with the project root as its working
        // directory.
        Dados dados = new Gson().fromJson(new FileReader("stubs/dados.json"), Dados.class);
        new Questionarios(RuntimeEnvironment.getApplication()).salvarQuestionarios(dados.questionarios, "U1");
        Grupos grupos = new Grupos(RuntimeEnvironment.getApplication());

        // Each question's criterion was stored with its own group.
        List<Grupo> todos = grupos.todos();
        // The count and the position of "Qualidade" follow the contents and order of the data
        // file, so editing that file changes these expectations.
        assertEquals(11, todos.size());
        Grupo qualidade = todos.get(1);
        assertEquals("Qualidade", qualidade.getDescricao());
        List<Criterio> criterios = grupos.getCriterios(qualidade);
        assertEquals(1, criterios.size());
        assertEquals("Atendimento", criterios.get(0).toString());

        AplicacaoQuestionario aplicacao = new AplicacoesQuestionarios(RuntimeEnvironment.getApplication()).nova(1);
        // The first criterion of another group is moved to "Qualidade" only in memory. The read
        // below still returns one row, so the group filter goes by what is stored for the
        // criterion, not by this change.
        Criterio outro = grupos.getCriterios(todos.get(2)).get(0);
        outro.setGrupo(qualidade);
        List<OrdemCriterio> ordens = new ArrayList<>();
        // Orders 2 and 1 are given in reverse so that sorting would show, though only the first of
        // them belongs to the group asked for.
        ordens.add(ordem(aplicacao, criterios.get(0), 2));
        ordens.add(ordem(aplicacao, outro, 1));
        grupos.salvarOrdemCriterio(ordens);

        // Only the criteria of the group asked for, sorted by their order.
        List<OrdemCriterio> lidas = grupos.getOrdemCriterios(qualidade, aplicacao);
        assertEquals(1, lidas.size());
        assertEquals("Atendimento", lidas.get(0).getCriterio().getDescricao());
        assertEquals(2, lidas.get(0).getOrdem());

        // Saving again updates the same rows.
        ordens.get(0).setOrdem(0);
        grupos.salvarOrdemCriterio(ordens);
        lidas = grupos.getOrdemCriterios(qualidade, aplicacao);
        assertEquals(1, lidas.size());
        // Equal ids mean the first save wrote the new id back into the object, and the second save
        // updated that row instead of inserting a new one.
        assertEquals(ordens.get(0).getId(), lidas.get(0).getId());
        assertEquals(0, lidas.get(0).getOrdem());
    }

    private static OrdemCriterio ordem(AplicacaoQuestionario aplicacao, Criterio criterio, int posicao) {
        OrdemCriterio ordem = new OrdemCriterio();
        ordem.setAplicacaoQuestionario(aplicacao);
        ordem.setCriterio(criterio);
        ordem.setOrdem(posicao);
        return ordem;
    }

    /** A plain host for the two fragments, which no screen of the app holds. */
    public static class Anfitriao extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout raiz = new FrameLayout(this);
            // The container id is one above android.R.id.content, so it does not clash with the
            // window's own content frame; the transaction below adds both fragments to this id.
            raiz.setId(android.R.id.content + 1);
            setContentView(raiz);
        }
    }

    @Test
    public void fragmentosDeHistoricoInflam() {
        Anfitriao anfitriao = Robolectric.buildActivity(Anfitriao.class).setup().get();
        TituloHistoricoFragment titulo = new TituloHistoricoFragment();
        ItensHistoricoFragment itens = new ItensHistoricoFragment();
        // commitNow runs the transaction at once, so both fragments already have views when the
        // asserts run; both share the one container.
        anfitriao.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content + 1, titulo).add(android.R.id.content + 1, itens).commitNow();

        assertNotNull(titulo.getView().findViewById(R.id.nomeQuestionario));
        assertNotNull(titulo.getView().findViewById(R.id.quantidadeAplicacoes));
        assertNotNull(itens.getView().findViewById(R.id.list_historico));
    }
}
