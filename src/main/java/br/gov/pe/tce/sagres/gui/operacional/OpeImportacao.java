/*
 * Panel that imports a file of accounting items into the UG database. The button opens a file
 * chooser, and importa hands the file, an EntityManager and Principal.unidadeGestora to
 * ImportadorArquivo. importa then reports lines read, imported and rejected, each named total and
 * each error message. The static opeImportacao points at the open panel from construction until
 * its dialog is closed, as in OpeExportacao.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pe.tce.sagres.entity.v2013.ItemLancamentoContabil;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pe.tce.sagres.importacao.ImportadorArquivo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Reads an intermediate file of accounting items into the UG database.
 */
public class OpeImportacao extends JPanel {

    /**
     * The open import, cleared when its dialog closes.
     */
    public static OpeImportacao opeImportacao;
    /**
     * Parent of the open chooser and returned by getJFrame.
     */
    private final JDialog dialog;

    public OpeImportacao(JDialog dialog) {
        this.dialog = dialog;
        // Set before the components are built, so the panel is reachable as soon as it exists.
        opeImportacao = this;
        initComponents();
        // Cleared only when the dialog is disposed, not when it is hidden.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                opeImportacao = null;
            }
        });
    }

    private void initComponents() {

        jBImportar = new JButton();
        jSPResultado = new JScrollPane();
        jTAResultado = new JTextArea();

        setLayout(new BorderLayout(5, 5));

        jBImportar.setText("Selecionar arquivo de itens de lançamento contábil e importar");
        jBImportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBImportarActionPerformed(evt);
            }
        });
        add(jBImportar, BorderLayout.NORTH);

        jTAResultado.setColumns(80);
        jTAResultado.setRows(20);
        jTAResultado.setEditable(false);
        // Wrapping keeps long error lines visible in the 80-column area.
        jTAResultado.setLineWrap(true);
        jSPResultado.setViewportView(jTAResultado);
        add(jSPResultado, BorderLayout.CENTER);
    }

    public JDialog getJFrame() {
        return dialog;
    }

    private void jBImportarActionPerformed(ActionEvent evt) {
        JFileChooser seletor = new JFileChooser();
        // Open dialog, so the user selects an existing file; cancel does nothing.
        if (seletor.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
            importa(seletor.getSelectedFile());
        }
    }

    /**
     * Imports the file into the competência of Principal.unidadeGestora and writes the result in
     * the panel.
     */
    public String importa(File arquivo) {
        // The file name comes first, so it stays in the output even when the import fails.
        StringBuilder texto = new StringBuilder("Arquivo: " + arquivo + "\n");
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        try {
            // Items are imported as ItemLancamentoContabil into the competência held by the
            // logged-in UG, through this panel's own EntityManager.
            ImportadorArquivo importador =
                    new ImportadorArquivo(em, ItemLancamentoContabil.class, Principal.unidadeGestora);
            // The counts, totals and errors below are read only after this call returns.
            importador.importa(arquivo);
            texto.append("Linhas lidas: ").append(importador.getLinhasLidas()).append('\n');
            texto.append("Linhas importadas: ").append(importador.getLinhasImportadas()).append('\n');
            // Derived, not counted: 120 lines read and 117 imported give 3 rejected.
            texto.append("Linhas rejeitadas: ")
                    .append(importador.getLinhasLidas() - importador.getLinhasImportadas()).append('\n');
            // One line per entry, in the map's iteration order, e.g. "Total de <key>: 1500.00".
            for (Map.Entry<String, BigDecimal> total : importador.getTotais().entrySet()) {
                texto.append("Total de ").append(total.getKey()).append(": ").append(total.getValue()).append('\n');
            }
            // Each message the importer collected, one per line.
            for (String erro : importador.getErros()) {
                texto.append(erro).append('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If importa throws, the counts are skipped and only the header and this message are
            // shown.
            texto.append("Não foi possível importar o arquivo: ").append(e).append('\n');
        } finally {
            // Closed on every path, so each import uses a fresh EntityManager.
            em.close();
        }
        jTAResultado.setText(texto.toString());
        return texto.toString();
    }

    private JButton jBImportar;
    private JScrollPane jSPResultado;
    private JTextArea jTAResultado;
}
