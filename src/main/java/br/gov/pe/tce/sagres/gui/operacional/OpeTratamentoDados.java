/*
 * Deletes, after the user confirms, every ItemLancamentoContabil row whose anoReferencia and
 * mesReferencia match Principal.unidadeGestora, and shows how many such rows remain. The count and
 * the delete both go through daCompetencia, so they always filter on the same year and month. Each
 * operation opens its own EntityManager from Principal.entityManagerFactory and closes it before
 * returning. The competência shown in the label and messages is the text of the main window's
 * competência field.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pe.tce.sagres.gui.Principal;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Deletes the accounting items of the login competência, so that a corrected file of that month
 * can be read again. Other months stay.
 */
public class OpeTratamentoDados extends JPanel {

    private final Principal principal;

    public OpeTratamentoDados(JDialog dialog, Principal principal) {
        this.principal = principal;
        initComponents();
        // Runs after initComponents because it writes to jLbCompetencia, which is created there.
        mostraQuantidade();
    }

    private void initComponents() {

        jLbCompetencia = new JLabel();
        jBExcluir = new JButton();
        jSPResultado = new JScrollPane();
        jTAResultado = new JTextArea();

        setLayout(new BorderLayout(5, 5));

        add(jLbCompetencia, BorderLayout.NORTH);

        jTAResultado.setColumns(50);
        jTAResultado.setRows(5);
        jTAResultado.setEditable(false);
        jSPResultado.setViewportView(jTAResultado);
        add(jSPResultado, BorderLayout.CENTER);

        jBExcluir.setText("Excluir os itens de lançamento contábil da competência");
        jBExcluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBExcluirActionPerformed(evt);
            }
        });
        add(jBExcluir, BorderLayout.SOUTH);
    }

    private void jBExcluirActionPerformed(ActionEvent evt) {
        int confirma = JOptionPane.showConfirmDialog(this,
                "Deseja excluir os itens de lançamento contábil da competência "
                + principal.getJTFCompetencia().getText() + "?",
                "Confirme a mensagem.", JOptionPane.YES_NO_OPTION);
        // Only YES deletes; NO, or closing the dialog, leaves the rows alone.
        if (confirma == JOptionPane.YES_OPTION) {
            excluiItens();
        }
    }

    /**
     * Returns the count it displays; the JPQL count comes back as a Long.
     */
    public long mostraQuantidade() {
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        try {
            long quantidade = (Long) daCompetencia(em, "select count(i) from ItemLancamentoContabil i").getSingleResult();
            jLbCompetencia.setText("Competência: " + principal.getJTFCompetencia().getText()
                    + " - itens de lançamento contábil: " + quantidade);
            return quantidade;
        } finally {
            em.close();
        }
    }

    /**
     * Runs the delete as one bulk JPQL statement in its own transaction and returns the number of
     * rows removed. On a RuntimeException it rolls back any transaction still open and returns 0.
     */
    public int excluiItens() {
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        try {
            em.getTransaction().begin();
            int excluidos = daCompetencia(em, "delete from ItemLancamentoContabil i").executeUpdate();
            em.getTransaction().commit();
            jTAResultado.setText(excluidos + " item(ns) de lançamento contábil excluído(s) da competência "
                    + principal.getJTFCompetencia().getText() + ".");
            return excluidos;
        } catch (RuntimeException e) {
            e.printStackTrace();
            jTAResultado.setText("Não foi possível excluir os itens: " + e);
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            return 0;
        } finally {
            em.close();
            // Runs after em.close, on a fresh EntityManager, so the label shows the count left in
            // the database whether or not the delete succeeded.
            mostraQuantidade();
        }
    }

    /**
     * Appends the where clause to jpql, so the caller's query must use the alias i and have no
     * where clause of its own. The year and month of Principal.unidadeGestora, for example 2013
     * and 3, are bound to :ano and :mes.
     */
    private Query daCompetencia(EntityManager em, String jpql) {
        return em.createQuery(jpql + " where i.anoReferencia = :ano and i.mesReferencia = :mes")
                .setParameter("ano", Principal.unidadeGestora.getAnoReferencia())
                .setParameter("mes", Principal.unidadeGestora.getMesReferencia());
    }

    private JButton jBExcluir;
    private JLabel jLbCompetencia;
    private JScrollPane jSPResultado;
    private JTextArea jTAResultado;
}
