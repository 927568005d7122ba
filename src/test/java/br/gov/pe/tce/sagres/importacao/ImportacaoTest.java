/*
 * Tests the import of accounting items from a fixed-width text file through OpeImportacao.importa.
 * A class-level setup first enters unit UGIMP for month 6 of 2013 and stores company 61, entries
 * 00000061 and 00000062, and accounts 6101 and 6102. The static helpers linha and arquivo build
 * the lines and the UTF-8 file, and OperacoesTest reuses them. One test checks that good lines are
 * stored in the session's competence with correct totals. The other checks that each faulty line
 * is rejected with its own message while a valid line still imports.
 */
package br.gov.pe.tce.sagres.importacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.Ambiente;
import br.gov.pe.tce.sagres.entity.v2013.Empresa;
import br.gov.pe.tce.sagres.entity.v2013.ItemLancamentoContabilView;
import br.gov.pe.tce.sagres.entity.v2013.LancamentoContabil;
import br.gov.pe.tce.sagres.entity.v2013.PlanoContas;
import br.gov.pe.tce.sagres.entity.v2013.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.gui.Login;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pe.tce.sagres.gui.operacional.OpeImportacao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.persistence.EntityManager;
import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImportacaoTest {

    @BeforeClass
    public static void cadastraEmpresaLancamentosEContas() {
        new Login().conecta();
        // Each test class uses its own unit and numbers (6 here, 7 in the operations test), so the
        // two classes' items can be told apart by company number.
        Ambiente.registraUGsAdm("UGIMP", "6001");
        Ambiente.entra("UGIMP", "6", "2013");
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        UnidadeGestoraAdm ugAdm = em.createQuery("from UnidadeGestoraAdm where numeroUGAdm = '6001'", UnidadeGestoraAdm.class)
                .getSingleResult();
        em.close();
        Empresa empresa = new Empresa();
        empresa.setNumero(61);
        empresa.setDescricao("Empresa de teste");
        empresa.setUgAdm(ugAdm);
        Ambiente.persiste(Principal.entityManagerFactory, empresa);
        // Only these entries and accounts exist, so lines naming 00000069 or 00006109 are rejected
        // as not registered.
        for (String numero : new String[] {"00000061", "00000062"}) {
            LancamentoContabil lancamento = new LancamentoContabil();
            lancamento.setNumeroLancamento(numero);
            Ambiente.persiste(Principal.entityManagerFactory, lancamento);
        }
        for (int codigo : new int[] {6101, 6102}) {
            PlanoContas conta = new PlanoContas();
            conta.setCodigoReduzido(codigo);
            Ambiente.persiste(Principal.entityManagerFactory, conta);
        }
    }

    /**
     * Builds one 185-column record: company 2, entry 8, account 8, nature 1 and history 150, all
     * left-aligned, then the value right-aligned in 16. For example, 1.00 becomes 12 spaces
     * followed by 1.00. A longer value is not cut, so every later field shifts.
     */
    public static String linha(String empresa, String lancamento, String conta, String natureza, String historico, String valor) {
        return String.format("%-2s%-8s%-8s%-1s%-150s%16s", empresa, lancamento, conta, natureza, historico, valor);
    }

    /**
     * Writes each line followed by a newline, in UTF-8, to a new temporary file, which keeps
     * accented histories intact; with no lines the file is empty.
     */
    public static File arquivo(String... linhas) throws IOException {
        File arquivo = File.createTempFile("itens", ".txt");
        Writer escritor = new OutputStreamWriter(new FileOutputStream(arquivo), "UTF-8");
        for (String linha : linhas) {
            escritor.write(linha + "\n");
        }
        escritor.close();
        return arquivo;
    }

    @Test
    public void importaAsLinhasBoasNaCompetenciaEDaOsTotais() throws Exception {
        // The two values give the expected total: 1234.56 plus 100.04 is 1334.60.
        String texto = new OpeImportacao(new JDialog()).importa(arquivo(
                linha("61", "00000061", "00006101", "D", "Pagamento à empresa", "1234.56"),
                linha("61", "00000062", "00006102", "C", "Recebimento", "100.04")));

        assertTrue(texto, texto.contains("Linhas lidas: 2\nLinhas importadas: 2\nLinhas rejeitadas: 0\n"
                + "Total de Valor lançado: 1334.60\n"));
        // The history filter leaves out the Primeira vez item stored by the rejection test,
        // because both tests share the database and run in no fixed order.
        assertEquals(2L, Ambiente.conta("select count(i) from ItemLancamentoContabil i where i.anoReferencia = 2013 "
                + "and i.mesReferencia = 6 and i.empresa.numero = 61 and i.historico <> 'Primeira vez'"));
        assertEquals(1L, Ambiente.conta("select count(i) from ItemLancamentoContabil i where i.historico = 'Pagamento à empresa' "
                + "and i.natureza = 'D' and i.planoContas.codigoReduzido = 6101 and i.lancamentoContabil.numeroLancamento = '00000061'"));
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        // The item's named query, run through the same EntityManager, is expected to return the
        // single number 1.
        ItemLancamentoContabilView item = em.createQuery("from ItemLancamentoContabilView i where i.historico = 'Recebimento'",
                ItemLancamentoContabilView.class).getSingleResult();
        assertEquals(1L, ((Number) item.getNamedQuery(item, em).getSingleResult()).longValue());
        em.close();
    }

    @Test
    public void rejeitaCadaLinhaComErroSemGravarNada() throws Exception {
        // Only the first copy of this line is expected to import; the second repeats entry
        // 00000062 with account 6101 and is rejected as already registered.
        String repetida = linha("61", "00000062", "00006101", "D", "Primeira vez", "1.00");
        // The last raw line holds only company and entry, 10 characters, and ends before the
        // account field does, so it is rejected with the line-length message.
        String texto = new OpeImportacao(new JDialog()).importa(arquivo(
                repetida,
                repetida,
                linha("99", "00000062", "00006101", "D", "Empresa não cadastrada", "1.00"),
                linha("61", "00000069", "00006101", "D", "Lançamento não cadastrado", "1.00"),
                linha("61", "00000062", "00006109", "D", "Conta não cadastrada", "1.00"),
                linha("61", "00000062", "00006102", "D", "Valor ruim", "12,5"),
                linha("61", "00000062", "00006102", "", "Sem natureza", "1.00"),
                "6100000062"));

        // Of eight lines read, seven are rejected. Some messages below are prefixed by the entry
        // and account, others end with the bad value in brackets.
        assertTrue(texto, texto.contains("Linhas lidas: 8\nLinhas importadas: 1\nLinhas rejeitadas: 7\n"));
        String[] esperados = {
            " Lançamento contábil 00000062, Código reduzido 00006101: Registro já cadastrado.",
            ": Código da empresa não cadastrado: [99]",
            ": Número do Lançamento ou Movimento não cadastrado: [00000069]",
            ": Código Reduzido da Conta não cadastrado: [00006109]",
            ": Valor inválido no campo Valor lançado: [12,5]",
            " Lançamento contábil 00000062, Código reduzido 00006102: A natureza do item é obrigatório.",
            "Linha do Arquivo [6100000062]: Linha menor que a posição final do campo Código Reduzido da Conta."};
        for (String esperado : esperados) {
            assertTrue(esperado, texto.contains(esperado));
        }
        // Exactly one item exists for entry 00000062 and account 6101, so the duplicate line was
        // not stored.
        assertEquals(1L, Ambiente.conta("select count(i) from ItemLancamentoContabil i where i.lancamentoContabil.numeroLancamento = '00000062' "
                + "and i.planoContas.codigoReduzido = 6101"));
        // Company 61 has no item outside the three histories from the good lines, so none of the
        // rejected lines was written.
        assertEquals(0L, Ambiente.conta("select count(i) from ItemLancamentoContabil i where i.historico <> 'Primeira vez' "
                + "and i.historico <> 'Recebimento' and i.historico <> 'Pagamento à empresa' and i.empresa.numero = 61"));
    }
}
