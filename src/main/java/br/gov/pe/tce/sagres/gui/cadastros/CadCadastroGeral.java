/*
 * Panel that edits the name of the logged-in UG. The constructor fills both fields from
 * Principal.unidadeGestora. salva writes the new description through a short transaction on
 * Principal.entityManagerFactory, then copies it into the in-memory UG so other screens see it
 * without a reload.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.entity.v2013.UnidadeGestora;
import br.gov.pe.tce.sagres.gui.Principal;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The name (descrição) of the UG that logged in. Its code is read only.
 */
public class CadCadastroGeral extends JPanel {

    /**
     * Principal.unidadeGestora must be set before this panel is built, or the getters throw
     * NullPointerException.
     */
    public CadCadastroGeral(JDialog dialog) {
        initComponents();
        jTFCodigoUG.setText(Principal.unidadeGestora.getCodigoUG());
        jTFDescricao.setText(Principal.unidadeGestora.getDescricao());
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        jTFCodigoUG = new JTextField();
        jLabel2 = new JLabel();
        jTFDescricao = new JTextField();
        jLbMensagem = new JLabel();
        jBSalvar = new JButton();

        setLayout(new GridLayout(3, 2, 5, 5));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        jLabel1.setText("Unidade Gestora:");
        add(jLabel1);
        // Shown only; salva never reads the code field.
        jTFCodigoUG.setEditable(false);
        add(jTFCodigoUG);

        jLabel2.setText("Descrição:");
        add(jLabel2);
        jTFDescricao.setColumns(30);
        add(jTFDescricao);

        add(jLbMensagem);
        jBSalvar.setText("Salvar");
        jBSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                salva(jTFDescricao.getText());
            }
        });
        add(jBSalvar);
    }

    /**
     * Returns the same message it puts in the label, so callers can check the result without the
     * UI.
     */
    public String salva(String descricao) {
        String mensagem;
        // Rejected before any database access when the text is blank or only spaces.
        if (descricao.trim().isEmpty()) {
            mensagem = "Preencha a descrição.";
        } else {
            EntityManager em = Principal.entityManagerFactory.createEntityManager();
            try {
                em.getTransaction().begin();
                // find loads a managed copy by id, so the change is written on commit; the static
                // object itself is detached and not merged. If the row is gone, find returns null
                // and the NullPointerException is caught below.
                em.find(UnidadeGestora.class, Principal.unidadeGestora.getId()).setDescricao(descricao.trim());
                em.getTransaction().commit();
                // Updated only after the commit succeeds, so a failed save leaves the in-memory
                // name unchanged.
                Principal.unidadeGestora.setDescricao(descricao.trim());
                mensagem = "Unidade gestora salva.";
            } catch (RuntimeException e) {
                e.printStackTrace();
                mensagem = "Não foi possível salvar: " + e.getMessage();
                // rollback on an inactive transaction throws IllegalStateException, e.g. after a
                // failed commit, hence the check.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
            } finally {
                // Runs on success and failure alike, so each save releases its EntityManager.
                em.close();
            }
        }
        jLbMensagem.setText(mensagem);
        return mensagem;
    }

    private JButton jBSalvar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLbMensagem;
    private JTextField jTFCodigoUG;
    private JTextField jTFDescricao;
}
