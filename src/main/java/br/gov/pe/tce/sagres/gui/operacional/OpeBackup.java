/*
 * Panel that backs up the embedded UG database. The button opens a folder chooser. backup then
 * opens a JDBC connection through ManipulaBD with the credentials from Login.configDB and the UG
 * URL and driver, and calls Derby's SYSCS_UTIL.SYSCS_BACKUP_DATABASE with the chosen path. The
 * outcome is written in the text area. conectaBancoUG and desconecta are package-level static
 * helpers that other panels in this package can share.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pe.tce.sagres.gui.Login;
import br.gov.pi.tce.sagres.utils.ManipulaBD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Copies the embedded UG database into a folder that the user chooses.
 */
public class OpeBackup extends JPanel {

    /**
     * Parent of the folder chooser.
     */
    private final JDialog dialog;

    public OpeBackup(JDialog dialog) {
        this.dialog = dialog;
        initComponents();
    }

    private void initComponents() {

        jBBackup = new JButton();
        jSPResultado = new JScrollPane();
        jTAResultado = new JTextArea();

        setLayout(new BorderLayout(5, 5));

        jBBackup.setText("Selecionar a pasta e fazer o backup");
        jBBackup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBBackupActionPerformed(evt);
            }
        });
        add(jBBackup, BorderLayout.NORTH);

        jTAResultado.setColumns(60);
        jTAResultado.setRows(5);
        jTAResultado.setEditable(false);
        jSPResultado.setViewportView(jTAResultado);
        add(jSPResultado, BorderLayout.CENTER);
    }

    private void jBBackupActionPerformed(ActionEvent evt) {
        JFileChooser seletor = new JFileChooser();
        // Folders only, because the procedure takes a directory, not a file.
        seletor.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancel or close leaves the panel unchanged.
        if (seletor.showSaveDialog(dialog) == JFileChooser.APPROVE_OPTION) {
            backup(seletor.getSelectedFile());
        }
    }

    public String backup(File pasta) {
        String texto;
        // Stays null when the connection fails, so the finally block knows there is nothing to
        // close.
        ManipulaBD mBD = null;
        try {
            mBD = conectaBancoUG();
            CallableStatement backup = mBD.getConnection().prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
            // Absolute path, so the location does not depend on the working directory. Derby
            // writes the copy into a subfolder named after the database.
            backup.setString(1, pasta.getAbsolutePath());
            backup.execute();
            backup.close();
            texto = "Backup do banco de dados gravado em: " + pasta.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            texto = "Não foi possível fazer o backup: " + e.getMessage();
        } finally {
            // Always runs, so the connection is released after a failed backup too.
            desconecta(mBD);
        }
        jTAResultado.setText(texto);
        return texto;
    }

    /**
     * Requires a successful Login.conecta. User and password come from configDB, and the URL and
     * driver come from the same map Login.entra used for the UG factory.
     */
    static ManipulaBD conectaBancoUG() throws ClassNotFoundException, SQLException {
        Map<String, String> parametros = Login.configDB.getParametrosBancoUG();
        return new ManipulaBD(Login.configDB.getUsuario(), Login.configDB.getSenha(),
                parametros.get("hibernate.connection.url"), parametros.get("hibernate.connection.driver_class"));
    }

    /**
     * Accepts null and only prints an SQLException on close, so the backup's own message is not
     * replaced.
     */
    static void desconecta(ManipulaBD mBD) {
        try {
            if (mBD != null) {
                mBD.desconecta();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private JButton jBBackup;
    private JScrollPane jSPResultado;
    private JTextArea jTAResultado;
}
