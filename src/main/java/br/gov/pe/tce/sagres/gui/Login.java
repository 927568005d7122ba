/*
 * Swing entry point that logs a user into a UG. main shows the form and calls conecta, which loads
 * configuracao.properties into the static configDB and opens the main-database factory. The Entrar
 * button calls entra, which opens a second factory on the UG database, records its URL and driver
 * in Principal's statics, finds or creates the UG, saves the competência, then opens Principal and
 * disposes this window. configDB must be loaded before entra and before the backup panel runs,
 * since both read it.
 */
package br.gov.pe.tce.sagres.gui;

import br.gov.pe.tce.sagres.entity.v2013.UnidadeGestora;
import br.gov.pi.tce.sagres.utils.ConfigDB;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The start: asks for the user, the UG and the competência, then opens the main window on the UG
 * database.
 */
public class Login extends JFrame {

    /**
     * Passed to ConfigDB on every conecta.
     */
    public static final String ARQUIVO_CONFIGURACAO = "configuracao.properties";
    /**
     * Both databases use this one unit; only the property map given to createEntityManagerFactory
     * tells them apart.
     */
    public static final String UNIDADE_PERSISTENCIA = "sagresPU";
    /**
     * The main (Login) database, where the administrative UGs of every UG are registered.
     */
    public static EntityManagerFactory entityManagerFactory;
    /**
     * Set by conecta and read by entra and OpeBackup.conectaBancoUG. It stays null if the ConfigDB
     * constructor throws, and entra then fails with an error dialog.
     */
    public static ConfigDB configDB;

    public Login() {
        initComponents();
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        jTFUsuario = new JTextField();
        jLabel2 = new JLabel();
        jTFCodigoUG = new JTextField();
        jLabel3 = new JLabel();
        jTFMes = new JTextField();
        jLabel4 = new JLabel();
        jTFAno = new JTextField();
        jBEntrar = new JButton();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Login - Sagres 2013 v." + Principal.VERSAO_SAGRES);
        setIconImage(new ImageIcon(getClass().getResource("/img/iconeTCE.jpg")).getImage());
        // Five rows of two cells: four label and field pairs, then a blank cell and the button.
        getContentPane().setLayout(new GridLayout(5, 2, 5, 5));
        getRootPane().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        jLabel1.setText("Usuário:");
        getContentPane().add(jLabel1);
        jTFUsuario.setColumns(15);
        getContentPane().add(jTFUsuario);

        jLabel2.setText("Unidade Gestora:");
        getContentPane().add(jLabel2);
        getContentPane().add(jTFCodigoUG);

        jLabel3.setText("Mês:");
        getContentPane().add(jLabel3);
        getContentPane().add(jTFMes);

        jLabel4.setText("Ano:");
        getContentPane().add(jLabel4);
        getContentPane().add(jTFAno);

        jBEntrar.setText("Entrar");
        jBEntrar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBEntrarActionPerformed(evt);
            }
        });
        // The empty label fills the left cell of the last row, so the button sits under the
        // fields.
        getContentPane().add(new JLabel());
        getContentPane().add(jBEntrar);
        // Enter pressed in any field triggers Entrar.
        getRootPane().setDefaultButton(jBEntrar);

        pack();
        setLocationRelativeTo(null);
    }

    public static void main(String[] args) {
        Login login = new Login();
        login.setVisible(true);
        // Runs after the window is shown, so an error dialog has a visible parent. It runs on the
        // main thread, not the Swing event thread.
        login.conecta();
    }

    /**
     * Reads the settings and opens the main database. A factory left by an earlier login is closed.
     */
    public void conecta() {
        try {
            configDB = new ConfigDB(ARQUIVO_CONFIGURACAO);
            // Closes a previous factory before replacing the static reference, so repeated calls
            // keep one main factory open.
            if (entityManagerFactory != null && entityManagerFactory.isOpen()) {
                entityManagerFactory.close();
            }
            entityManagerFactory = Persistence.createEntityManagerFactory(UNIDADE_PERSISTENCIA,
                    configDB.getParametrosBancoPrincipal());
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    "Não foi possível abrir o banco de dados principal: " + e.getMessage(),
                    "Erro...", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens the main window for the UG and competência typed, creating the UG on its first login.
     * Returns the message to show when a field is empty or not a number, and null otherwise.
     */
    public String entra(String usuario, String codigoUG, String mes, String ano) {
        // Each field is trimmed first, so a field of spaces counts as empty.
        if (usuario.trim().isEmpty() || codigoUG.trim().isEmpty() || mes.trim().isEmpty() || ano.trim().isEmpty()) {
            return "Preencha o usuário, a unidade gestora, o mês e o ano da competência.";
        }
        Short mesReferencia;
        Short anoReferencia;
        try {
            // Accepts any value from -32768 to 32767, e.g. " 3 " gives 3. "abc" or "70000" throws
            // NumberFormatException and returns the message below.
            mesReferencia = Short.valueOf(mes.trim());
            anoReferencia = Short.valueOf(ano.trim());
        } catch (NumberFormatException e) {
            return "O mês e o ano da competência devem ser numéricos.";
        }
        Map<String, String> parametros = configDB.getParametrosBancoUG();
        // A new factory on every login. It is not closed here; it is handed to Principal.
        EntityManagerFactory emf = Persistence.createEntityManagerFactory(UNIDADE_PERSISTENCIA, parametros);
        // Taken from the same map as the factory, so Principal can reach the same database outside
        // JPA.
        Principal.URL_BANCO_UG = parametros.get("hibernate.connection.url");
        Principal.DRIVER_BANCO = parametros.get("hibernate.connection.driver_class");

        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        // Exact match on the trimmed code; if several rows match, the first one is used.
        List<UnidadeGestora> lista = em.createQuery("FROM UnidadeGestora where codigoUG = :codigoUG", UnidadeGestora.class)
                .setParameter("codigoUG", codigoUG.trim()).getResultList();
        UnidadeGestora ug;
        // First login with this code: the new UG has only its code, and its descricao stays null.
        if (lista.isEmpty()) {
            ug = new UnidadeGestora();
            ug.setCodigoUG(codigoUG.trim());
            em.persist(ug);
        } else {
            ug = lista.get(0);
        }
        // The entity is managed in both branches, so the commit writes the competência for a new
        // or an existing UG.
        ug.setMesReferencia(mesReferencia);
        ug.setAnoReferencia(anoReferencia);
        em.getTransaction().commit();
        em.close();

        // ug is detached once em is closed. The login window is disposed only after Principal is
        // shown, and null tells the caller the login succeeded.
        new Principal(emf, ug, usuario.trim()).setVisible(true);
        dispose();
        return null;
    }

    /**
     * A returned message appears as a warning. Exceptions, such as a failed factory or query,
     * appear as an error dialog.
     */
    private void jBEntrarActionPerformed(ActionEvent evt) {
        try {
            String mensagem = entra(jTFUsuario.getText(), jTFCodigoUG.getText(), jTFMes.getText(), jTFAno.getText());
            if (mensagem != null) {
                JOptionPane.showMessageDialog(this, mensagem, "Atenção...", JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    "Não foi possível abrir o banco de dados da unidade gestora: " + e.getMessage(),
                    "Erro...", JOptionPane.ERROR_MESSAGE);
        }
    }

    private JButton jBEntrar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JTextField jTFAno;
    private JTextField jTFCodigoUG;
    private JTextField jTFMes;
    private JTextField jTFUsuario;
}
