/*
 * Reclaims the space of deleted rows in the embedded UG database. A button click lists the base
 * tables of schema TCE from the Derby catalog, compresses each with
 * SYSCS_UTIL.SYSCS_COMPRESS_TABLE, and writes one line per table to the text area.
 * executaManutencao opens its own connection through OpeBackup on each call and hands it back in
 * finally, so no connection outlives a run.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pi.tce.sagres.utils.ManipulaBD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Gives back to the embedded UG database the space of deleted rows, table by table of schema TCE.
 */
public class OpeManutencaoDerbyDB extends JPanel {

    public OpeManutencaoDerbyDB(JDialog dialog) {
        initComponents();
    }

    private void initComponents() {

        jBManutencao = new JButton();
        jSPResultado = new JScrollPane();
        jTAResultado = new JTextArea();

        setLayout(new BorderLayout(5, 5));

        jBManutencao.setText("Compactar as tabelas do banco de dados");
        jBManutencao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                executaManutencao();
            }
        });
        add(jBManutencao, BorderLayout.NORTH);

        jTAResultado.setColumns(60);
        jTAResultado.setRows(15);
        jTAResultado.setEditable(false);
        jSPResultado.setViewportView(jTAResultado);
        add(jSPResultado, BorderLayout.CENTER);
    }

    /**
     * Returns the same report it shows. Tables compressed before a failure keep their lines: with
     * tables A and B where B fails, the text is the line for A, then the failure message, with no
     * closing line.
     */
    public String executaManutencao() {
        StringBuilder texto = new StringBuilder();
        ManipulaBD mBD = null;
        try {
            mBD = OpeBackup.conectaBancoUG();
            // TABLETYPE 'T' keeps user tables and leaves out views and system tables; ORDER BY
            // fixes the order in which tables are compressed and reported.
            PreparedStatement consulta = mBD.getConnection().prepareStatement("SELECT t.TABLENAME "
                    + "FROM SYS.SYSTABLES t, SYS.SYSSCHEMAS s "
                    + "WHERE t.SCHEMAID = s.SCHEMAID AND s.SCHEMANAME = ? AND t.TABLETYPE = 'T' "
                    + "ORDER BY t.TABLENAME");
            consulta.setString(1, "TCE");
            ResultSet rs = consulta.executeQuery();
            // All names are read, and the catalog query's statement is closed, before the first
            // table is compressed.
            List<String> tabelas = new ArrayList<String>();
            while (rs.next()) {
                tabelas.add(rs.getString(1));
            }
            consulta.close();
            // One prepared call is reused for every table; the third argument, 1, selects Derby's
            // sequential mode, which rebuilds one index at a time.
            CallableStatement compacta = mBD.getConnection().prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, 1)");
            for (String tabela : tabelas) {
                compacta.setString(1, "TCE");
                compacta.setString(2, tabela);
                compacta.execute();
                texto.append("Tabela TCE.").append(tabela).append(" compactada.\n");
            }
            compacta.close();
            texto.append("Manutenção concluída.\n");
        } catch (Exception e) {
            e.printStackTrace();
            texto.append("Não foi possível concluir a manutenção: ").append(e.getMessage()).append('\n');
        } finally {
            // Runs even when connecting failed, in which case mBD is still null.
            OpeBackup.desconecta(mBD);
        }
        jTAResultado.setText(texto.toString());
        return texto.toString();
    }

    private JButton jBManutencao;
    private JScrollPane jSPResultado;
    private JTextArea jTAResultado;
}
