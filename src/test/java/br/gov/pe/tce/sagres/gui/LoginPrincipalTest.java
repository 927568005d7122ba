/*
 * Drives the Login and Principal windows end to end against the test databases. It covers field
 * checks at entry, the version upgrade to 1.7 and the case that holds it at 1.6, the copy of
 * administrative UGs from the main database, the close confirmation, and switching users. Windows
 * and static state such as Principal.entityManagerFactory and Principal.unidadeGestora carry over
 * between tests, and each test logs in to its own UG code.
 */
package br.gov.pe.tce.sagres.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.Ambiente;
import br.gov.pe.tce.sagres.entity.v2013.UnidadeGestoraAdm;
import br.gov.pi.tce.sagres.utils.ManipulaBD;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LoginPrincipalTest {

    @Test
    public void entradaRecusaCamposVaziosOuNaoNumericosEAbreAJanelaPrincipal() {
        Login login = new Login();
        login.conecta();
        // Each bad input must return a message and open no new main window, which the unchanged
        // principalAberto result confirms.
        Principal anterior = Ambiente.principalAberto();
        assertNotNull(login.entra(" ", "UGLOGIN", "3", "2013"));
        assertNotNull(login.entra("maria", "", "3", "2013"));
        assertNotNull(login.entra("maria", "UGLOGIN", "marco", "2013"));
        assertNotNull(login.entra("maria", "UGLOGIN", "3", "20x3"));
        assertSame(anterior, Ambiente.principalAberto());

        assertEquals(null, login.entra("maria", "UGLOGIN", "3", "2013"));
        Principal principal = Ambiente.principalAberto();
        assertNotSame(anterior, principal);
        assertFalse(login.isDisplayable());
        List<String> textos = new ArrayList<String>();
        for (JTextField campo : Ambiente.componentes(principal, JTextField.class)) {
            textos.add(campo.getText());
        }
        // The main window's text fields in component order: UG code, an empty one, user,
        // competência month/year, and the 1.7 that the version tests check.
        assertEquals("[UGLOGIN, , maria, 3/2013, 1.7]", textos.toString());
    }

    @Test
    public void versaoDoBancoChegaA17UmaSoVez() throws Exception {
        // Two logins on the same UG must still leave one version row and one unique constraint, so
        // the upgrade does not repeat or duplicate anything.
        for (int vez = 0; vez < 2; vez++) {
            Ambiente.entra("UGVERSAO", "1", "2013");
            assertEquals(1L, Ambiente.conta("select count(v) from VersaoBanco v"));
            assertEquals(1L, Ambiente.conta("select count(v) from VersaoBanco v where v.numero = '1.7'"));
            ManipulaBD mBD = new ManipulaBD("usr_tce_sagres", "usr_tce_sagres", Principal.URL_BANCO_UG, Principal.DRIVER_BANCO);
            // Lists the unique constraints (type U) on LANCAMENTOCONTABIL with their index
            // descriptors; exactly one must exist, named NUMERO_UNIQUE.
            ResultSet rs = mBD.consulta("select c.constraintname, k.descriptor from sys.sysconstraints c, sys.systables t, "
                    + "sys.syskeys s, sys.sysconglomerates k where c.tableid = t.tableid and t.tablename = 'LANCAMENTOCONTABIL' "
                    + "and c.type = 'U' and s.constraintid = c.constraintid and k.conglomerateid = s.conglomerateid");
            assertTrue(rs.next());
            assertEquals("NUMERO_UNIQUE", rs.getString(1));
            // Column 2 of LANCAMENTOCONTABIL is NU_NUMEROLANCAMENTO.
            assertTrue(rs.getString(2), rs.getString(2).contains("(2)"));
            assertFalse(rs.next());
            mBD.desconecta();
        }
    }

    @Test
    public void versaoFicaEm16EnquantoONumeroDoLancamentoSeRepete() throws Exception {
        Ambiente.entra("UGVERSAO16", "1", "2013");
        ManipulaBD mBD = new ManipulaBD("usr_tce_sagres", "usr_tce_sagres", Principal.URL_BANCO_UG, Principal.DRIVER_BANCO);
        // Rebuilds a database at 1.6 that holds a repeated lançamento number, which the unique
        // constraint would otherwise reject. ManipulaBD runs in auto-commit mode, so the next
        // login sees the changes.
        mBD.executeUpdate("ALTER TABLE TCE.LANCAMENTOCONTABIL DROP CONSTRAINT NUMERO_UNIQUE");
        mBD.executeUpdate("INSERT INTO TCE.LANCAMENTOCONTABIL (NU_NUMEROLANCAMENTO) VALUES ('REPETIDO'), ('REPETIDO')");
        mBD.executeUpdate("UPDATE TCE.VERSAOBANCO SET NU_NUMERO = '1.6'");
        Ambiente.entra("UGVERSAO16", "1", "2013");
        // While the repeat is present the login leaves the version at 1.6; once the repeat is
        // deleted, the next login reaches 1.7.
        assertEquals(1L, Ambiente.conta("select count(v) from VersaoBanco v where v.numero = '1.6'"));

        mBD.executeUpdate("DELETE FROM TCE.LANCAMENTOCONTABIL WHERE NU_NUMEROLANCAMENTO = 'REPETIDO'");
        mBD.desconecta();
        Ambiente.entra("UGVERSAO16", "1", "2013");
        assertEquals(1L, Ambiente.conta("select count(v) from VersaoBanco v where v.numero = '1.7'"));
    }

    @Test
    public void ugsAdministrativasSaoCopiadasDoBancoPrincipalUmaVezEAsAntigasRemovidas() {
        new Login().conecta();
        Ambiente.registraUGsAdm("UGADM", "5001", "5002");
        UnidadeGestoraAdm antiga = new UnidadeGestoraAdm();
        antiga.setNumeroUGAdm("5999");
        Ambiente.entra("UGADM", "2", "2013");
        // antiga is stored in the UG database with no unidadeGestora, as a leftover that the
        // second login must remove.
        Ambiente.persiste(Principal.entityManagerFactory, antiga);

        Ambiente.entra("UGADM", "2", "2013");
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        // The left join keeps rows with no unidadeGestora, such as antiga, so a 5999 left behind
        // would show up in the list.
        List<?> numeros = em.createQuery("select u.numeroUGAdm from UnidadeGestoraAdm u left join u.unidadeGestora g where g.codigoUG = 'UGADM' "
                + "or u.numeroUGAdm = '5999' order by u.numeroUGAdm").getResultList();
        em.close();
        // Only the two registered numbers remain, each once, after two logins.
        assertEquals("[5001, 5002]", numeros.toString());
        assertEquals(1L, Ambiente.conta("select count(c) from ClasseExportacao c where c.nomeClasse = 'VersaoBanco' "
                + "and c.indicadorExportacao = 'S'"));
    }

    @Test
    public void fecharAJanelaPerguntaEONaoAMantemAberta() throws Exception {
        final Principal principal = Ambiente.entra("UGSAIR", "1", "2013");
        // invokeLater is used because the confirmation dialog is modal, and invokeAndWait would
        // not return until the question was answered.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                principal.dispatchEvent(new WindowEvent(principal, WindowEvent.WINDOW_CLOSING));
            }
        });
        JOptionPane pergunta = null;
        // Polls every 100 ms, for about 10 seconds at most, for a showing dialog; if none appears,
        // pergunta stays null and the test fails at the next line.
        for (int espera = 0; pergunta == null && espera < 100; espera++) {
            Thread.sleep(100);
            for (Window janela : Window.getWindows()) {
                if (janela instanceof JDialog && janela.isShowing()) {
                    pergunta = Ambiente.componentes(janela, JOptionPane.class).get(0);
                }
            }
        }
        assertEquals("Deseja sair do sistema?", pergunta.getMessage());
        // Setting the value answers the dialog as the No button would.
        pergunta.setValue(JOptionPane.NO_OPTION);
        // The empty task returns only after the events queued before it have run, including the
        // rest of the close handling.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertTrue(principal.isDisplayable());
        assertTrue(Principal.entityManagerFactory.isOpen());
    }

    @Test
    public void trocarUsuarioVoltaAoLoginEEntraEmOutraUG() throws Exception {
        Principal principal = Ambiente.entra("UGTROCA1", "1", "2013");
        for (final JButton botao : Ambiente.componentes(principal, JButton.class)) {
            if (botao.getText().equals("Trocar Usuário")) {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        // The click runs on the event thread and is awaited, so the window is
                        // already disposed when the asserts run.
                        botao.doClick();
                    }
                });
            }
        }
        assertFalse(principal.isDisplayable());
        Login login = null;
        // isShowing picks the new Login window and skips Login frames disposed after earlier
        // entries.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof Login && frame.isShowing()) {
                login = (Login) frame;
            }
        }
        assertEquals(null, login.entra("joao", "UGTROCA2", "5", "2014"));
        assertEquals("5/2014", Ambiente.principalAberto().getJTFCompetencia().getText());
        // Principal's static UG now points at the new login's UG.
        assertEquals("UGTROCA2", Principal.unidadeGestora.getCodigoUG());
    }
}
