/*
 * Exercises the program's operational screens against a live database: export, validation, data
 * treatment, backup, Derby maintenance, the general registration form and the internal-tables
 * report. Each test asserts on the text a screen method returns and on row counts. A class-level
 * setup logs in, registers and enters unit UGOPE for month 7 of 2013, and stores one company, two
 * accounting entries and one account in static fields for the tests to reuse. Items reach the
 * database either through the import screen or by raw JDBC, so the tests share database state.
 */
package br.gov.pe.tce.sagres.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.Ambiente;
import br.gov.pe.tce.sagres.entity.v2013.ClasseExportacao;
import br.gov.pe.tce.sagres.entity.v2013.Empresa;
import br.gov.pe.tce.sagres.entity.v2013.LancamentoContabil;
import br.gov.pe.tce.sagres.entity.v2013.PlanoContas;
import br.gov.pe.tce.sagres.entity.v2013.UnidadeGestora;
import br.gov.pe.tce.sagres.entity.v2013.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.entity.v2013.VersaoBanco;
import br.gov.pe.tce.sagres.gui.cadastros.CadCadastroGeral;
import br.gov.pe.tce.sagres.gui.operacional.OpeBackup;
import br.gov.pe.tce.sagres.gui.operacional.OpeExportacao;
import br.gov.pe.tce.sagres.gui.operacional.OpeImportacao;
import br.gov.pe.tce.sagres.gui.operacional.OpeManutencaoDerbyDB;
import br.gov.pe.tce.sagres.gui.operacional.OpeTratamentoDados;
import br.gov.pe.tce.sagres.gui.operacional.OpeValidacao;
import br.gov.pe.tce.sagres.importacao.ImportacaoTest;
import br.gov.pi.tce.sagres.utils.ExibeRelThread;
import br.gov.pi.tce.sagres.utils.ManipulaBD;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JDialog;
import javax.swing.JTextField;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.BeforeClass;
import org.junit.Test;

public class OperacoesTest {

    /**
     * Session returned by Ambiente.entra in the setup; it is handed to the screens whose
     * constructors take a Principal.
     */
    private static Principal principal;
    private static Empresa empresa;
    /**
     * Entries numbered 00000071 and 00000072; insereItem gives each one items as needed, and the
     * treatment test also imports one for 00000071.
     */
    private static LancamentoContabil lancamento71;
    private static LancamentoContabil lancamento72;
    private static PlanoContas conta;

    @BeforeClass
    public static void entraComDadosCadastrados() {
        // Logs in, registers administrative unit 7001 for UGOPE and enters it for month 7 of 2013;
        // the lookup and the persists below go through Principal.entityManagerFactory.
        new Login().conecta();
        Ambiente.registraUGsAdm("UGOPE", "7001");
        principal = Ambiente.entra("UGOPE", "7", "2013");
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        // getSingleResult requires exactly one unit 7001; the company is tied to it so that its
        // items belong to this test's unit.
        UnidadeGestoraAdm ugAdm = em.createQuery("from UnidadeGestoraAdm where numeroUGAdm = '7001'", UnidadeGestoraAdm.class)
                .getSingleResult();
        em.close();
        empresa = new Empresa();
        empresa.setNumero(71);
        empresa.setDescricao("Empresa de operações");
        empresa.setUgAdm(ugAdm);
        Ambiente.persiste(Principal.entityManagerFactory, empresa);
        lancamento71 = new LancamentoContabil();
        lancamento71.setNumeroLancamento("00000071");
        Ambiente.persiste(Principal.entityManagerFactory, lancamento71);
        lancamento72 = new LancamentoContabil();
        lancamento72.setNumeroLancamento("00000072");
        Ambiente.persiste(Principal.entityManagerFactory, lancamento72);
        // Reduced account code 7101 is the one the validation message names and the import line
        // refers to as 00007101.
        conta = new PlanoContas();
        conta.setCodigoReduzido(7101);
        Ambiente.persiste(Principal.entityManagerFactory, conta);
    }

    /** Stores an item over JDBC, as a row written outside the program would be. */
    private static void insereItem(LancamentoContabil lancamento, int ano, int mes) throws Exception {
        // Opens a separate JDBC connection for each call and closes it with desconecta once the
        // insert has run.
        ManipulaBD mBD = new ManipulaBD("usr_tce_sagres", "usr_tce_sagres", Principal.URL_BANCO_UG, Principal.DRIVER_BANCO);
        // Nature D, history and value are fixed; only company, entry, account and the reference
        // year and month vary, so a test can place an item outside the session's competence.
        PreparedStatement insere = mBD.getConnection().prepareStatement("INSERT INTO TCE.ITEMLANCAMENTOCONTABIL "
                + "(ID_CODIGOEMPRESA, ID_LANCAMENTOCONTABIL, ID_PLANOCONTAS, TP_NATUREZA, DT_ANOREFERENCIA, DT_MESREFERENCIA, "
                + "TP_HISTORICO, VL_VALORLANCADO) VALUES (?, ?, ?, 'D', ?, ?, 'Gravado fora', 1)");
        insere.setShort(1, empresa.getId());
        insere.setLong(2, lancamento.getId());
        insere.setLong(3, conta.getId());
        insere.setInt(4, ano);
        insere.setInt(5, mes);
        insere.executeUpdate();
        mBD.desconecta();
    }

    @Test
    public void exportacaoGravaAsClassesMarcadasComS() throws Exception {
        // Marks PlanoContas with N so that the export skips it; the test expects VersaoBanco,
        // marked S, to be the only class written.
        ClasseExportacao naoExportada = new ClasseExportacao();
        naoExportada.setNomeClasse("PlanoContas");
        naoExportada.setIndicadorExportacao("N");
        Ambiente.persiste(Principal.entityManagerFactory, naoExportada);
        File arquivo = File.createTempFile("exportacao", ".tce");

        String texto = new OpeExportacao(new JDialog(), principal).exporta(arquivo);

        // The returned summary begins with one line per exported class, which here is only
        // VersaoBanco with one row.
        assertTrue(texto, texto.startsWith("VersaoBanco: 1 registro(s)\nArquivo gerado: "));
        // The file is a Java serialization stream of pairs: a class name, then the list of its
        // records; 1.7 is the version expected in the single record.
        ObjectInputStream entrada = new ObjectInputStream(new FileInputStream(arquivo));
        assertEquals("VersaoBanco", entrada.readObject());
        List<?> versoes = (List<?>) entrada.readObject();
        assertEquals("1.7", ((VersaoBanco) versoes.get(0)).getNumero());
        // Reading past the last pair must raise EOFException; any further object means another
        // class was exported, and the test fails.
        try {
            entrada.readObject();
            throw new AssertionError("Só VersaoBanco está marcada com S.");
        } catch (EOFException fim) {
            entrada.close();
        }
    }

    @Test
    public void validacaoListaOsRegistrosQueFeremAsRegras() throws Exception {
        // Year 2025 differs from the session's year 2013, so this JDBC-written item is the single
        // inconsistency expected.
        insereItem(lancamento71, 2025, 7);
        OpeValidacao validacao = new OpeValidacao(new JDialog());
        assertEquals("Lançamento Contábil: 00000071,Código reduzido: 7101 - Ano de referência inválido.\n"
                + "Inconsistências encontradas: 1\n", validacao.valida());

        // The 2025 rows are deleted directly and valida is called again on the same instance, so
        // the second result must come from a fresh read of the database.
        ManipulaBD mBD = new ManipulaBD("usr_tce_sagres", "usr_tce_sagres", Principal.URL_BANCO_UG, Principal.DRIVER_BANCO);
        mBD.executeUpdate("DELETE FROM TCE.ITEMLANCAMENTOCONTABIL WHERE DT_ANOREFERENCIA = 2025");
        mBD.desconecta();
        assertEquals("Nenhuma inconsistência encontrada.\n", validacao.valida());
    }

    @Test
    public void tratamentoExcluiSoOsItensDaCompetenciaEOArquivoEntraDeNovo() throws Exception {
        // Imports one item for company 71 using ImportacaoTest's fixed-width format; it lands in
        // the session competence of month 7.
        File arquivo = ImportacaoTest.arquivo(ImportacaoTest.linha("71", "00000071", "00007101", "D", "Item de julho", "5.00"));
        OpeImportacao importacao = new OpeImportacao(new JDialog());
        assertTrue(importacao.importa(arquivo).contains("Linhas importadas: 1\n"));
        // A month-8 item written over JDBC must survive the deletion, which shows that only the
        // current competence is touched.
        insereItem(lancamento72, 2013, 8);

        OpeTratamentoDados tratamento = new OpeTratamentoDados(new JDialog(), principal);
        // mostraQuantidade counts the competence's items before and after; excluiItens returns how
        // many items it removed.
        assertEquals(1L, tratamento.mostraQuantidade());
        assertEquals(1, tratamento.excluiItens());
        assertEquals(0L, tratamento.mostraQuantidade());
        assertEquals(1L, Ambiente.conta("select count(i) from ItemLancamentoContabil i where i.mesReferencia = 8"));
        // Importing the same file again succeeds, so the deletion also cleared the duplicate check
        // that would reject the same entry and account.
        assertTrue(importacao.importa(arquivo).contains("Linhas importadas: 1\n"));
    }

    @Test
    public void backupCopiaOBancoParaAPastaOuMostraOErro() throws Exception {
        // A fresh temporary directory is the backup target; the copy is then opened as a Derby
        // database in its ug subfolder.
        File pasta = Files.createTempDirectory("backup").toFile();
        assertEquals("Backup do banco de dados gravado em: " + pasta, new OpeBackup(new JDialog()).backup(pasta));

        ManipulaBD copia = new ManipulaBD("usr_tce_sagres", "usr_tce_sagres", "jdbc:derby:" + pasta + "/ug", Principal.DRIVER_BANCO);
        ResultSet rs = copia.consulta("SELECT COUNT(*) FROM TCE.UNIDADEGESTORA WHERE NU_CODIGOUG = 'UGOPE'");
        rs.next();
        assertEquals(1, rs.getInt(1));
        copia.desconecta();

        // A regular file cannot hold a subdirectory, so a backup to a path beneath it must fail
        // and return the error text.
        File arquivo = File.createTempFile("naoEPasta", ".txt");
        String erro = new OpeBackup(new JDialog()).backup(new File(arquivo, "backup"));
        assertTrue(erro, erro.startsWith("Não foi possível fazer o backup: "));
    }

    @Test
    public void manutencaoCompactaCadaTabelaSemPerderLinhas() throws Exception {
        // Counting companies before and after shows the compaction keeps every row; the returned
        // text must name each compacted table, including the two checked.
        long empresas = Ambiente.conta("select count(e) from Empresa e");
        String texto = new OpeManutencaoDerbyDB(new JDialog()).executaManutencao();
        assertTrue(texto, texto.contains("Tabela TCE.ITEMLANCAMENTOCONTABIL compactada.\n"));
        assertTrue(texto, texto.contains("Tabela TCE.VERSAOBANCO compactada.\n"));
        assertEquals(empresas, Ambiente.conta("select count(e) from Empresa e"));
    }

    @Test
    public void cadastroDaUnidadeGestoraSalvaADescricaoPreenchida() {
        CadCadastroGeral cadastro = new CadCadastroGeral(new JDialog());
        // A blank description is refused before saving, so no UGOPE unit has a description
        // afterwards.
        assertEquals("Preencha a descrição.", cadastro.salva("  "));
        assertEquals(0L, Ambiente.conta("select count(u) from UnidadeGestora u where u.codigoUG = 'UGOPE' and u.descricao is not null"));

        // A valid save updates Principal.unidadeGestora and persists it; entering again shows the
        // description in the second text field of the new screen.
        assertEquals("Unidade gestora salva.", cadastro.salva("Prefeitura de Teste"));
        assertEquals("Prefeitura de Teste", Principal.unidadeGestora.getDescricao());
        Principal novaEntrada = Ambiente.entra("UGOPE", "7", "2013");
        assertEquals("Prefeitura de Teste", Ambiente.componentes(novaEntrada, JTextField.class).get(1).getText());
    }

    @Test
    public void relatorioTabelasInternasListaAsTabelasDoEsquemaTCE() throws Exception {
        // Fills relListaTabelas from the database with no parameters; every element on the first
        // page is cast to JRPrintText, so that page must hold only text.
        JasperPrint relatorio = new ExibeRelThread("relListaTabelas").exibeRelatorioTabelas("reports/relListaTabelas",
                new HashMap<String, Object>(), Principal.URL_BANCO_UG, Principal.DRIVER_BANCO, "usr_tce_sagres", "usr_tce_sagres");
        StringBuilder textos = new StringBuilder();
        for (JRPrintElement elemento : relatorio.getPages().get(0).getElements()) {
            textos.append(((JRPrintText) elemento).getFullText()).append('\n');
        }
        // The report title comes first, followed by the table names, starting with
        // CLASSEEXPORTACAO.
        assertTrue(textos.toString(), textos.toString().startsWith("Tabelas Internas - Sagres 2013\nCLASSEEXPORTACAO\n"));
        assertTrue(textos.toString(), textos.toString().contains("\nITEMLANCAMENTOCONTABIL\n"));
    }
}
