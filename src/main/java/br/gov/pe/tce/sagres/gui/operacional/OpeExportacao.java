/*
 * Panel that writes the file sent to the court. exporta lists the ClasseExportacao rows marked "S"
 * and maps each name to a class in the entity package. For each class it loads every row through
 * listaRegistros and writes two objects to one ObjectOutputStream: the name, then an ArrayList of
 * the rows. There is no count header, so a reader must read name and list pairs in that order
 * until end of stream. The static opeExportacao points at the open panel from construction until
 * its dialog is closed.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pe.tce.sagres.entity.v2013.ClasseExportacao;
import br.gov.pe.tce.sagres.entity.v2013.EntityTCE;
import br.gov.pe.tce.sagres.gui.Principal;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaQuery;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Writes the file sent to the court: for each class that a ClasseExportacao row marks with "S",
 * its simple name and then the list of all its rows, with ObjectOutputStream.
 */
public class OpeExportacao extends JPanel {

    /**
     * The open export, cleared when its dialog closes.
     */
    public static OpeExportacao opeExportacao;
    /**
     * Returned by getJFrame.
     */
    private final JDialog dialog;
    /**
     * Parent window of the save chooser.
     */
    private final Principal principal;

    public OpeExportacao(JDialog dialog, Principal principal) {
        this.dialog = dialog;
        this.principal = principal;
        // Set before the components are built, so the panel is reachable as soon as it exists.
        opeExportacao = this;
        initComponents();
        // windowClosed fires when the dialog is disposed, not when it is only hidden; only then is
        // the static reference cleared.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                opeExportacao = null;
            }
        });
    }

    private void initComponents() {

        jBExportar = new JButton();
        jSPResultado = new JScrollPane();
        jTAResultado = new JTextArea();

        setLayout(new BorderLayout(5, 5));

        jBExportar.setText("Gerar arquivo para o TCE");
        jBExportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBExportarActionPerformed(evt);
            }
        });
        add(jBExportar, BorderLayout.NORTH);

        jTAResultado.setColumns(60);
        jTAResultado.setRows(15);
        jTAResultado.setEditable(false);
        jSPResultado.setViewportView(jTAResultado);
        add(jSPResultado, BorderLayout.CENTER);
    }

    public JDialog getJFrame() {
        return dialog;
    }

    private void jBExportarActionPerformed(ActionEvent evt) {
        JFileChooser seletor = new JFileChooser();
        // Save chooser parented on the main window. An existing file is overwritten by the
        // FileOutputStream.
        if (seletor.showSaveDialog(principal) == JFileChooser.APPROVE_OPTION) {
            exporta(seletor.getSelectedFile());
        }
    }

    public String exporta(File arquivo) {
        StringBuilder texto = new StringBuilder();
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        try {
            // No ORDER BY, so the classes appear in the file in whatever order the database
            // returns them.
            List<ClasseExportacao> classes = em.createQuery(
                    "FROM ClasseExportacao where indicadorExportacao = :indicador", ClasseExportacao.class)
                    .setParameter("indicador", "S").getResultList();
            ObjectOutputStream saida = new ObjectOutputStream(new FileOutputStream(arquivo));
            try {
                for (ClasseExportacao classeExportacao : classes) {
                    // E.g. "PlanoContas" becomes "br.gov.pe.tce.sagres.entity.v2013.PlanoContas".
                    // An unknown name throws ClassNotFoundException, which is caught below; the
                    // pairs already written stay in the file.
                    Class<?> classe = Class.forName(
                            EntityTCE.class.getPackage().getName() + "." + classeExportacao.getNomeClasse());
                    // Loaded before anything is written, so a failing query writes neither the
                    // name nor the list of that class.
                    List<?> registros = listaRegistros(em, classe);
                    saida.writeObject(classeExportacao.getNomeClasse());
                    // Copied into a plain ArrayList, so the serialized type does not depend on the
                    // List the provider returned. The rows serialize because EntityTCE is
                    // Serializable.
                    saida.writeObject(new ArrayList<Object>(registros));
                    texto.append(classeExportacao.getNomeClasse()).append(": ")
                            .append(registros.size()).append(" registro(s)\n");
                }
            } finally {
                // Closes the stream even when a class fails, which flushes the pairs written so
                // far.
                saida.close();
            }
            texto.append("Arquivo gerado: ").append(arquivo).append('\n');
        } catch (Exception e) {
            e.printStackTrace();
            // Appends the exception's toString, so the text shows its class as well as its
            // message.
            texto.append("Não foi possível gerar o arquivo: ").append(e).append('\n');
        } finally {
            // The EntityManager is closed on every path, after the stream.
            em.close();
        }
        jTAResultado.setText(texto.toString());
        return texto.toString();
    }

    /**
     * Every stored row of an entity class.
     */
    public static <T> List<T> listaRegistros(EntityManager em, Class<T> classe) {
        // Built with Criteria because the entity class is known only at run time; it selects every
        // row of classe with no filter or order.
        CriteriaQuery<T> consulta = em.getCriteriaBuilder().createQuery(classe);
        consulta.select(consulta.from(classe));
        return em.createQuery(consulta).getResultList();
    }

    private JButton jBExportar;
    private JScrollPane jSPResultado;
    private JTextArea jTAResultado;
}
