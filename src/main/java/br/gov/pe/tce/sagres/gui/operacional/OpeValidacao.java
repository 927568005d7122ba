/*
 * Checks every stored row of every mapped entity with the default Bean Validation validator and
 * lists each violation, then a total. valida walks the JPA metamodel and skips classes whose
 * simple name ends in View. It loads each entity's rows through OpeExportacao.listaRegistros on
 * one EntityManager and calls inicializaTransientes on each row before checking it. The report
 * goes to the text area and is also returned.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pe.tce.sagres.entity.v2013.EntityTCE;
import br.gov.pe.tce.sagres.gui.Principal;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.persistence.EntityManager;
import javax.persistence.metamodel.EntityType;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * Validates every stored row of the UG database against the rules of its entity.
 */
public class OpeValidacao extends JPanel {

    public OpeValidacao(JDialog dialog) {
        initComponents();
    }

    private void initComponents() {

        jBValidar = new JButton();
        jSPResultado = new JScrollPane();
        jTAResultado = new JTextArea();

        setLayout(new BorderLayout(5, 5));

        jBValidar.setText("Validar dados cadastrados");
        jBValidar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                valida();
            }
        });
        add(jBValidar, BorderLayout.NORTH);

        jTAResultado.setColumns(80);
        jTAResultado.setRows(20);
        jTAResultado.setEditable(false);
        jSPResultado.setViewportView(jTAResultado);
        add(jSPResultado, BorderLayout.CENTER);
    }

    public String valida() {
        StringBuilder texto = new StringBuilder();
        int inconsistencias = 0;
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        try {
            for (EntityType<?> entidade : em.getMetamodel().getEntities()) {
                // The *View classes map the same rows as the classes they mirror.
                if (entidade.getJavaType().getSimpleName().endsWith("View")) {
                    continue;
                }
                // Rows reached before through a lazy association would come back as proxies, whose
                // own fields the validator reads empty.
                em.clear();
                // Each row must be an EntityTCE; any other type throws ClassCastException, which
                // the catch below turns into a failure message that ends the whole run.
                for (Object registro : OpeExportacao.listaRegistros(em, entidade.getJavaType())) {
                    ((EntityTCE) registro).inicializaTransientes();
                    for (ConstraintViolation<Object> violacao : validator.validate(registro)) {
                        // One line per violation, so a row breaking two constraints appears twice,
                        // each time with its toString.
                        texto.append(registro).append(" - ").append(violacao.getMessage()).append('\n');
                        inconsistencias++;
                    }
                }
            }
            // Reached only if every entity was read; after an exception the report ends with the
            // failure message instead of a total.
            texto.append(inconsistencias == 0 ? "Nenhuma inconsistência encontrada."
                    : "Inconsistências encontradas: " + inconsistencias).append('\n');
        } catch (Exception e) {
            e.printStackTrace();
            texto.append("Não foi possível validar os dados: ").append(e).append('\n');
        } finally {
            em.close();
        }
        // Both the success report and the failure report are shown and returned.
        jTAResultado.setText(texto.toString());
        return texto.toString();
    }

    private JButton jBValidar;
    private JScrollPane jSPResultado;
    private JTextArea jTAResultado;
}
