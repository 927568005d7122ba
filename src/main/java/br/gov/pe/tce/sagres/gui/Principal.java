/*
 * Shows the main window for the management unit chosen at login, with its code, name, reference
 * month/year, user and version in a status bar, and opens each operation from the menus or toolbar
 * as a modal dialog through showJDialog. The constructor runs a fixed sequence against two
 * persistence factories. Administrative units listed for this unit in the database behind
 * Login.entityManagerFactory are copied into the unit's own database, and local ones no longer
 * listed there are deleted over JDBC. It then makes sure an export-class row exists and steps the
 * schema-version row up to 1.7. The unit's factory and the unit itself sit in static fields that
 * the helper methods read, so both must be assigned before any of those steps runs.
 */
package br.gov.pe.tce.sagres.gui;

import br.gov.pe.tce.sagres.entity.v2013.ClasseExportacao;
import br.gov.pe.tce.sagres.entity.v2013.CodigoUGestoraAdm;
import br.gov.pe.tce.sagres.entity.v2013.UnidadeGestora;
import br.gov.pe.tce.sagres.entity.v2013.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.entity.v2013.VersaoBanco;
import br.gov.pe.tce.sagres.gui.cadastros.CadCadastroGeral;
import br.gov.pe.tce.sagres.gui.listener.ListenerGUIPrincipal;
import br.gov.pe.tce.sagres.gui.operacional.OpeBackup;
import br.gov.pe.tce.sagres.gui.operacional.OpeExportacao;
import br.gov.pe.tce.sagres.gui.operacional.OpeImportacao;
import br.gov.pe.tce.sagres.gui.operacional.OpeManutencaoDerbyDB;
import br.gov.pe.tce.sagres.gui.operacional.OpeTratamentoDados;
import br.gov.pe.tce.sagres.gui.operacional.OpeValidacao;
import br.gov.pi.tce.sagres.utils.ExibeRelThread;
import br.gov.pi.tce.sagres.utils.ManipulaBD;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class Principal extends JFrame {

    /**
     * Platform path separator, read once when the class loads from the file.separator system
     * property, for example a backslash on Windows and a slash on Unix-like systems.
     */
    public static final String SEPARADOR_DIRETORIO = System.getProperty("file.separator");
    /**
     * Factory for the logged-in unit's database. It is static and each constructor call overwrites
     * it. Switching user and exiting both close it, so after either action it stays closed until
     * another Principal is built.
     */
    public static EntityManagerFactory entityManagerFactory;
    /**
     * Unit chosen at login, assigned by the constructor before the synchronization steps. Those
     * steps read its code through getCodigoUG and link newly copied administrative units to it.
     */
    public static UnidadeGestora unidadeGestora;
    /**
     * Connection URL handed to the internal-tables report together with DRIVER_BANCO and Login's
     * credentials. Only that report handler reads the two fields.
     */
    public static String URL_BANCO_UG;
    public static String DRIVER_BANCO;
    /**
     * Shown in the status bar's version field and appended to every dialog and frame title by
     * showJDialog and showJFrame. It equals the last number that verificaAtualizacaoBanco writes,
     * 1.7.
     */
    public static String VERSAO_SAGRES = "1.7";

    /**
     * Creates new form principal
     */
    public Principal(EntityManagerFactory entityManagerFactory, UnidadeGestora ug, String usuario) {
        // Stored in the static field before initComponents and the synchronization calls, because
        // each of those calls builds its EntityManager from this field rather than from the
        // parameter.
        Principal.entityManagerFactory = entityManagerFactory;
        initComponents();
        jTFCodigoUG.setText(ug.getCodigoUG());
        jTFNomeUG.setText(ug.getDescricao());
        jTFCompetencia.setText(ug.getMesReferencia() + "/" + ug.getAnoReferencia());
        jTFUsuario.setText(usuario);
        jTFVersao.setText(VERSAO_SAGRES);
        // Maximizes after pack has given the frame its preferred size, so the maximized state is
        // the one the user sees.
        setExtendedState(MAXIMIZED_BOTH);
        addWindowListener(new ListenerGUIPrincipal(this));
        // Must come before the four calls below: the copy and existence checks filter by this
        // unit's code, and the persisted UnidadeGestoraAdm rows link to this object.
        unidadeGestora = ug;
        // Together the next two calls make the local set of administrative unit numbers follow the
        // list kept for this unit in Login's database. For example, with 001 and 002 listed there
        // and 002 and 009 stored locally, 001 is inserted and 009 deleted, leaving 001 and 002.
        atualizaUGsAdministrativas();
        atualizaUGsAdministrativasBDPrincipal();
        atualizaClasseExportacao();
        // Runs last. Any upgrade failure is caught and logged inside, so the window still opens
        // and the stored version number stays at its previous value.
        verificaAtualizacaoBanco();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        barraMenu = new JToolBar();
        botaoSairSistema = new JButton();
        botaoTrocarUsuario = new JButton();
        janelaPrincipal = new JPanel();
        jLbLogoTce = new JLabel();
        jPanel2 = new JPanel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jTFCodigoUG = new JTextField();
        jTFNomeUG = new JTextField();
        jLabel2 = new JLabel();
        jTFUsuario = new JTextField();
        jLabel3 = new JLabel();
        jTFCompetencia = new JTextField();
        jLabel4 = new JLabel();
        jTFVersao = new JTextField();
        jMbMenuPrincipal = new JMenuBar();
        MenuSistema = new JMenu();
        jMIAlteracaoUsuarioUG = new JMenuItem();
        menuItemSairSistema = new JMenuItem();
        MenuInformes = new JMenu();
        jMNInformesGerais = new JMenu();
        jMIUnidadeGestora = new JMenuItem();
        MenuDados = new JMenu();
        jMIArquivosIntermediarios = new JMenuItem();
        jSeparator4 = new JSeparator();
        jMIGerarInformacoesTCE = new JMenuItem();
        jSeparator5 = new JSeparator();
        jMIValidarDados = new JMenuItem();
        jMITratamentoDados = new JMenuItem();
        jMIBackup = new JMenuItem();
        jMIManutencao = new JMenuItem();
        MenuRelatorios = new JMenu();
        jMNRelEspeciais = new JMenu();
        jMITabelasInternas = new JMenuItem();
        MenuAjuda = new JMenu();
        jMISiteTCE = new JMenuItem();

        // Closing the window does nothing by itself. ListenerGUIPrincipal, registered in the
        // constructor, asks through sair() and ends the program on Yes.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setTitle("SAGRES RECON 2013 - Tribunal de Contas do Estado de Pernambuco");
        setBackground(new Color(255, 255, 255));
        setIconImage(new ImageIcon(getClass().getResource("/img/iconeTCE.jpg")).getImage());
        // PAGE_AXIS stacks the children top to bottom in the order they are added below: the
        // toolbar, the logo area, then the status bar.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

        barraMenu.setFloatable(false);
        barraMenu.setRollover(true);

        botaoSairSistema.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        botaoSairSistema.setText("Sair do Sistema");
        botaoSairSistema.setFocusable(false);
        botaoSairSistema.setHorizontalTextPosition(SwingConstants.RIGHT);
        botaoSairSistema.setVerticalTextPosition(SwingConstants.BOTTOM);
        botaoSairSistema.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                botaoSairSistemaActionPerformed(evt);
            }
        });
        barraMenu.add(botaoSairSistema);

        botaoTrocarUsuario.setIcon(new ImageIcon(getClass().getResource("/img/trocausuario.png"))); // NOI18N
        botaoTrocarUsuario.setText("Trocar Usuário");
        botaoTrocarUsuario.setFocusable(false);
        botaoTrocarUsuario.setHorizontalTextPosition(SwingConstants.RIGHT);
        botaoTrocarUsuario.setVerticalTextPosition(SwingConstants.BOTTOM);
        botaoTrocarUsuario.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                botaoTrocarUsuarioActionPerformed(evt);
            }
        });
        barraMenu.add(botaoTrocarUsuario);

        getContentPane().add(barraMenu);

        janelaPrincipal.setBackground(new Color(255, 255, 255));
        // With default GridBagConstraints and no weights, the logo sits centered in whatever room
        // this 1024x800 preferred area gets.
        janelaPrincipal.setPreferredSize(new Dimension(1024, 800));
        janelaPrincipal.setLayout(new GridBagLayout());

        jLbLogoTce.setIcon(new ImageIcon(getClass().getResource("/img/logoTCEPEInterno.png")));
        janelaPrincipal.add(jLbLogoTce, new GridBagConstraints());
        janelaPrincipal.add(jPanel2, new GridBagConstraints());

        getContentPane().add(janelaPrincipal);

        // Status bar: read-only fields laid out left to right in one row. The constructor fills
        // them from the unit and the user name.
        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel1.setText("Unidade Gestora:");
        jPanel1.add(jLabel1);

        jTFCodigoUG.setColumns(7);
        jTFCodigoUG.setEditable(false);
        jPanel1.add(jTFCodigoUG);

        jTFNomeUG.setColumns(20);
        jTFNomeUG.setEditable(false);
        jPanel1.add(jTFNomeUG);

        jLabel2.setText("Usuário:");
        jPanel1.add(jLabel2);

        jTFUsuario.setColumns(10);
        jTFUsuario.setEditable(false);
        jPanel1.add(jTFUsuario);

        jLabel3.setText("Competência:");
        jPanel1.add(jLabel3);

        jTFCompetencia.setColumns(7);
        jTFCompetencia.setEditable(false);
        jPanel1.add(jTFCompetencia);

        jLabel4.setText("Versão:");
        jPanel1.add(jLabel4);

        jTFVersao.setColumns(5);
        jTFVersao.setEditable(false);
        jTFVersao.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder only; the constructor replaces it with VERSAO_SAGRES right after
        // initComponents returns.
        jTFVersao.setText("1.0");
        jTFVersao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTFVersaoActionPerformed(evt);
            }
        });
        jPanel1.add(jTFVersao);

        getContentPane().add(jPanel1);

        MenuSistema.setMnemonic('S');
        MenuSistema.setText("Sistema");

        jMIAlteracaoUsuarioUG.setIcon(new ImageIcon(getClass().getResource("/img/trocausuario.png"))); // NOI18N
        jMIAlteracaoUsuarioUG.setText("Trocar usuário / Unidade Gestora");
        jMIAlteracaoUsuarioUG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMIAlteracaoUsuarioUGActionPerformed(evt);
            }
        });
        MenuSistema.add(jMIAlteracaoUsuarioUG);

        menuItemSairSistema.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        menuItemSairSistema.setText("Sair do Sistema");
        menuItemSairSistema.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemSairSistemaActionPerformed(evt);
            }
        });
        MenuSistema.add(menuItemSairSistema);

        jMbMenuPrincipal.add(MenuSistema);

        MenuInformes.setMnemonic('I');
        MenuInformes.setText("Informes");

        jMNInformesGerais.setIcon(new ImageIcon(getClass().getResource("/img/menuInformes.png")));
        jMNInformesGerais.setText("Informes Gerais");

        jMIUnidadeGestora.setIcon(new ImageIcon(getClass().getResource("/img/menuInformes.png")));
        jMIUnidadeGestora.setText("Unidade Gestora");
        jMIUnidadeGestora.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMIUnidadeGestoraActionPerformed(evt);
            }
        });
        jMNInformesGerais.add(jMIUnidadeGestora);

        MenuInformes.add(jMNInformesGerais);

        jMbMenuPrincipal.add(MenuInformes);

        MenuDados.setMnemonic('D');
        MenuDados.setText("Dados");

        jMIArquivosIntermediarios.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png"))); // NOI18N
        jMIArquivosIntermediarios.setText("Ler Arquivos Intermediários");
        jMIArquivosIntermediarios.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMIArquivosIntermediariosActionPerformed(evt);
            }
        });
        MenuDados.add(jMIArquivosIntermediarios);
        MenuDados.add(jSeparator4);

        jMIGerarInformacoesTCE.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png"))); // NOI18N
        jMIGerarInformacoesTCE.setText("Gerar Informações para o TCE");
        jMIGerarInformacoesTCE.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMIGerarInformacoesTCEActionPerformed(evt);
            }
        });
        MenuDados.add(jMIGerarInformacoesTCE);
        MenuDados.add(jSeparator5);

        jMIValidarDados.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png"))); // NOI18N
        jMIValidarDados.setText("Validar dados cadastrados");
        jMIValidarDados.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMIValidarDadosActionPerformed(evt);
            }
        });
        MenuDados.add(jMIValidarDados);

        jMITratamentoDados.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png"))); // NOI18N
        jMITratamentoDados.setText("Tratamento de Dados");
        jMITratamentoDados.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMITratamentoDadosActionPerformed(evt);
            }
        });
        MenuDados.add(jMITratamentoDados);

        jMIBackup.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png")));
        jMIBackup.setText("Backup");
        jMIBackup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMIBackupActionPerformed(evt);
            }
        });
        MenuDados.add(jMIBackup);

        jMIManutencao.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png")));
        jMIManutencao.setText("Manutenção (Derby)");
        jMIManutencao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMIManutencaoActionPerformed(evt);
            }
        });
        MenuDados.add(jMIManutencao);

        jMbMenuPrincipal.add(MenuDados);

        MenuRelatorios.setMnemonic('R');
        MenuRelatorios.setText("Relatórios");

        jMNRelEspeciais.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png")));
        jMNRelEspeciais.setText("Relatórios Especiais");
        jMNRelEspeciais.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jMNRelEspeciaisItemStateChanged(evt);
            }
        });

        jMITabelasInternas.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png")));
        jMITabelasInternas.setText("Tabelas Internas");
        jMITabelasInternas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMITabelasInternasActionPerformed(evt);
            }
        });
        jMNRelEspeciais.add(jMITabelasInternas);

        MenuRelatorios.add(jMNRelEspeciais);

        jMbMenuPrincipal.add(MenuRelatorios);

        MenuAjuda.setMnemonic('A');
        MenuAjuda.setText("Ajuda");

        jMISiteTCE.setIcon(new ImageIcon(getClass().getResource("/img/browser.png"))); // NOI18N
        jMISiteTCE.setText("Site do TCE");
        jMISiteTCE.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMISiteTCEActionPerformed(evt);
            }
        });
        MenuAjuda.add(jMISiteTCE);

        jMbMenuPrincipal.add(MenuAjuda);

        setJMenuBar(jMbMenuPrincipal);

        // Sizes the frame to its children's preferred sizes. The constructor maximizes it
        // afterwards.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jMIArquivosIntermediariosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMIArquivosIntermediariosActionPerformed

        // Reuses the import screen held in OpeImportacao's static field when there is one,
        // bringing its frame to the front instead of building a second screen. Otherwise a new
        // modal dialog is opened, and this call blocks until it closes.
        if (OpeImportacao.opeImportacao != null) {
            OpeImportacao.opeImportacao.setVisible(true);
            OpeImportacao.opeImportacao.getJFrame().toFront();
        } else {
            JDialog dialog = new JDialog(this, "Importação de Dados - Sagres 2013", true);
            showJDialog(new OpeImportacao(dialog), dialog, getClass());
        }

    }//GEN-LAST:event_jMIArquivosIntermediariosActionPerformed

    private void jMNRelEspeciaisItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jMNRelEspeciaisItemStateChanged
    }//GEN-LAST:event_jMNRelEspeciaisItemStateChanged

    private void jMIBackupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMIBackupActionPerformed
        // Backup is offered only for the embedded database. With any other configuration the user
        // gets an information notice and nothing else runs.
        if (!Login.configDB.isBancoEmbutido()) {
            JOptionPane.showMessageDialog(this,
                    "O Backup do banco de dados para usuários do Sagres Folha 2013 em Sql Server\n"
                    + "é de responsabilidade do DBA da instituição onde o sistema está instalado.",
                    "Operação não disponível...", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JDialog dialog = new JDialog(this, "Backup - Sagres 2013", true);
        showJDialog(new OpeBackup(dialog), dialog, getClass());
    }//GEN-LAST:event_jMIBackupActionPerformed

    private void jMIAlteracaoUsuarioUGActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMIAlteracaoUsuarioUGActionPerformed
        // Closes the unit's factory before disposing this window, then hands control to a fresh
        // Login that connects again. This window is not reused afterwards.
        entityManagerFactory.close();
        this.dispose();
        Login login = new Login();
        login.setVisible(true);
        login.conecta();
    }//GEN-LAST:event_jMIAlteracaoUsuarioUGActionPerformed

    private void menuItemSairSistemaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItemSairSistemaActionPerformed
        // Asks for confirmation first; on No the window and the factory stay as they are.
        sair();
    }//GEN-LAST:event_menuItemSairSistemaActionPerformed

    private void jMIGerarInformacoesTCEActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMIGerarInformacoesTCEActionPerformed

        // Same reuse rule as the import screen, keyed on OpeExportacao's static field. A new
        // export panel also receives this frame.
        if (OpeExportacao.opeExportacao != null) {
            OpeExportacao.opeExportacao.setVisible(true);
            OpeExportacao.opeExportacao.getJFrame().toFront();
        } else {
            JDialog dialog = new JDialog(this, "Exportação dos dados para o TCE - Sagres 2013", true);
            showJDialog(new OpeExportacao(dialog, this), dialog, getClass());
        }

    }//GEN-LAST:event_jMIGerarInformacoesTCEActionPerformed

    private void jMITratamentoDadosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMITratamentoDadosActionPerformed
        JDialog dialog = new JDialog(this, "Tratamento de Dados - Sagres 2013", true);
        // Unlike the validation panel, this one receives the main frame as well as its dialog.
        showJDialog(new OpeTratamentoDados(dialog, this), dialog, getClass());
    }//GEN-LAST:event_jMITratamentoDadosActionPerformed

    private void botaoSairSistemaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_botaoSairSistemaActionPerformed
        // Same confirmation and exit path as the Sair do Sistema menu item.
        sair();
    }//GEN-LAST:event_botaoSairSistemaActionPerformed

    private void botaoTrocarUsuarioActionPerformed(ActionEvent evt) {//GEN-FIRST:event_botaoTrocarUsuarioActionPerformed
        // Same sequence as the Trocar usuário / Unidade Gestora menu item: close the factory,
        // dispose, then start a new Login.
        entityManagerFactory.close();
        this.dispose();
        Login login = new Login();
        login.setVisible(true);
        login.conecta();
    }//GEN-LAST:event_botaoTrocarUsuarioActionPerformed

    private void jMIValidarDadosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMIValidarDadosActionPerformed

        // Modal, so this handler returns only after the validation dialog is closed.
        JDialog dialog = new JDialog(this, "Validação dos dados cadastrados - Sagres 2013", true);
        showJDialog(new OpeValidacao(dialog), dialog, getClass());

    }//GEN-LAST:event_jMIValidarDadosActionPerformed

    private void jMISiteTCEActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMISiteTCEActionPerformed

        try {
            // The address is a fixed literal, so the URISyntaxException branch below can only come
            // from the URI constructor's parsing.
            URI uri = new URI("http://www.tce.pe.gov.br");
            Desktop desktop = null;
            // Opens the default browser only where java.awt.Desktop is available. Otherwise, and
            // on I/O or URI errors, nothing happens and no message is shown.
            if (Desktop.isDesktopSupported()) {
                desktop = Desktop.getDesktop();
            }
            if (desktop != null) {
                desktop.browse(uri);
            }
        } catch (IOException ignorar) {
        } catch (URISyntaxException ignorar) {
        }

    }//GEN-LAST:event_jMISiteTCEActionPerformed

    private void jTFVersaoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTFVersaoActionPerformed
    }//GEN-LAST:event_jTFVersaoActionPerformed

    private void jMIManutencaoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMIManutencaoActionPerformed
        // Same gate as backup: maintenance runs only for the embedded database, and any other
        // configuration only shows a notice.
        if (!Login.configDB.isBancoEmbutido()) {
            JOptionPane.showMessageDialog(this,
                    "A manutenção do banco de dados para usuários do Sagres 2013 em Sql Server\n"
                    + "é de responsabilidade do DBA da instituição onde o sistema está instalado.",
                    "Operação não disponível...", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JDialog dialog = new JDialog(this, "Manutenção - Sagres 2013", true);
        showJDialog(new OpeManutencaoDerbyDB(dialog), dialog, getClass());
    }//GEN-LAST:event_jMIManutencaoActionPerformed

    private void jMITabelasInternasActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMITabelasInternasActionPerformed

        try {
            // Parameters for the report: SUBREPORT_DIR points at the reports folder through a
            // relative path.
            Map parametros = new HashMap();
            parametros.put("SUBREPORT_DIR", "reports/");
            ExibeRelThread exibeRel =new ExibeRelThread("relListaTabelas");
            // Runs against URL_BANCO_UG and DRIVER_BANCO with the credentials from Login's
            // configuration. Any exception raised while preparing or starting is printed and
            // reported in an error dialog.
            exibeRel.exibeRelatorioTabelas("reports/relListaTabelas",
                    parametros, 
                    URL_BANCO_UG, 
                    DRIVER_BANCO, 
                    Login.configDB.getUsuario(), Login.configDB.getSenha());
            exibeRel.start();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, 
                    "Não foi possível criar o arquivo com os dados. Verifique a exceção gerada na saída do console.", 
                    "Erro...", 
                    JOptionPane.ERROR_MESSAGE);
        }
        
        
    }//GEN-LAST:event_jMITabelasInternasActionPerformed

    private void jMIUnidadeGestoraActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMIUnidadeGestoraActionPerformed

        // Opens the unit registration panel in a modal dialog; the handler resumes only after it
        // closes.
        JDialog dialog = new JDialog(this, "Cadastro de Unidade Gestora - Sagres 2013", true);
        showJDialog(new CadCadastroGeral(dialog), dialog, getClass());
        
    }//GEN-LAST:event_jMIUnidadeGestoraActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JMenu MenuAjuda;
    private JMenu MenuDados;
    private JMenu MenuInformes;
    private JMenu MenuRelatorios;
    private JMenu MenuSistema;
    private JToolBar barraMenu;
    private JButton botaoSairSistema;
    private JButton botaoTrocarUsuario;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLbLogoTce;
    private JMenuItem jMIAlteracaoUsuarioUG;
    private JMenuItem jMIArquivosIntermediarios;
    private JMenuItem jMIBackup;
    private JMenuItem jMIGerarInformacoesTCE;
    private JMenuItem jMISiteTCE;
    private JMenuItem jMITratamentoDados;
    private JMenuItem jMIUnidadeGestora;
    private JMenu jMNInformesGerais;
    private JMenu jMNRelEspeciais;
    private JMenuBar jMbMenuPrincipal;
    private JMenuItem jMITabelasInternas;
    private JMenuItem jMIValidarDados;
    private JMenuItem jMIManutencao;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JTextField jTFCodigoUG;
    private JTextField jTFCompetencia;
    private JTextField jTFNomeUG;
    private JTextField jTFUsuario;
    private JTextField jTFVersao;
    private JPanel janelaPrincipal;
    private JMenuItem menuItemSairSistema;
    // End of variables declaration//GEN-END:variables

    public static JDialog showJDialog(JPanel jPanel, JDialog dialog, Class<?> classe) {
        // Makes the panel the dialog's whole content, sizes it with pack and centers it on the
        // screen, since the reference component is null. The title gains the version, so "Backup -
        // Sagres 2013" becomes "Backup - Sagres 2013 v.1.7". For a modal dialog, setVisible blocks
        // until the dialog is hidden or disposed, so such callers get it back already closed.
        dialog.setContentPane(jPanel);
        dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        dialog.setTitle(dialog.getTitle() + " v." + VERSAO_SAGRES);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        return dialog;
    }

    public static JFrame showJFrame(JPanel jPanel, JFrame frame, Class<?> classe) {
        // Same steps as showJDialog, but for a frame. Showing a frame never blocks, so this
        // returns while the frame is still open. The icon is loaded through the given class's
        // resources and set after the frame is visible.
        frame.setContentPane(jPanel);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setTitle(frame.getTitle() + " v." + VERSAO_SAGRES);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        frame.setIconImage(new ImageIcon(classe.getResource("/img/iconeTCE.jpg")).getImage());
        return frame;
    }

    /**
     * Gives callers the competence field, which the constructor filled as month/year, for example
     * 5/2013.
     */
    public JTextField getJTFCompetencia() {
        return jTFCompetencia;
    }

    private void atualizaUGsAdministrativas() {
        // Reads from the database behind Login's factory and writes to this unit's database, using
        // one EntityManager for each.
        EntityManager emPrinc = Login.entityManagerFactory.createEntityManager();
        EntityManager em = entityManagerFactory.createEntityManager();

        // Lists the administrative unit codes registered for the current unit's code. This query
        // runs outside the try, so a failure here propagates out of the constructor.
        List<CodigoUGestoraAdm> lista =
                emPrinc.createQuery("From CodigoUGestoraAdm"
                + " where codigoUnidadeGestora.codigoUG = :codigoUG")
                .setParameter("codigoUG", unidadeGestora.getCodigoUG()).getResultList();
        try {
            // All inserts share one transaction. A failure in any of them rolls back every insert
            // of this pass; this includes existeUgAdm throwing NonUniqueResultException on a
            // duplicated number.
            em.getTransaction().begin();
            for (CodigoUGestoraAdm c : lista) {
                // The check matches on the number alone, so a number already stored locally for
                // any unit is not copied again.
                if (!existeUgAdm(c.getNumeroUGAdm(), em)) {
                    UnidadeGestoraAdm unidadeGestoraAdm = new UnidadeGestoraAdm();
                    unidadeGestoraAdm.setDescricao(c.getDescricao());
                    unidadeGestoraAdm.setNumeroUGAdm(c.getNumeroUGAdm());
                    unidadeGestoraAdm.setStatus(c.getStatus());
                    // Links the copy to the static unit set by the constructor, not to the unit
                    // referenced by the source code row.
                    unidadeGestoraAdm.setUnidadeGestora(unidadeGestora);
                    em.persist(unidadeGestoraAdm);
                }
            }
            em.getTransaction().commit();
            em.close();
            emPrinc.close();
        } catch (Exception e) {
            e.printStackTrace();
            em.getTransaction().rollback();
        }
    }

    private void atualizaUGsAdministrativasBDPrincipal() {
        EntityManager emPrinc = Login.entityManagerFactory.createEntityManager();
        EntityManager em = entityManagerFactory.createEntityManager();
        // Takes every administrative unit in this unit's database, whatever unit it is linked to.
        List<UnidadeGestoraAdm> lista = em.createQuery("From UnidadeGestoraAdm").getResultList();
        try {
            for (UnidadeGestoraAdm c : lista) {
                // A local number with no matching code for this unit is deleted through
                // removeUGAdministrativa's own JDBC connection rather than through em, so the
                // entities already loaded here are not updated.
                if (!existeCodigoUgAdm(c.getNumeroUGAdm(), emPrinc)) {
                    removeUGAdministrativa(c.getNumeroUGAdm());
                }
            }
            em.close();
            emPrinc.close();
        } catch (Exception e) {
            e.printStackTrace();
            em.getTransaction().rollback();
        }
    }

    private boolean existeUgAdm(String numeroUGAdm, EntityManager em) {
        // Uses getSingleResult as an existence test. One row gives true and NoResultException
        // gives false. Two or more rows throw NonUniqueResultException, which is not caught here
        // and goes to the caller.
        boolean existeUgAdm = false;
        try {
            em.createQuery("From UnidadeGestoraAdm"
                    + " where numeroUGAdm = :numeroUGAdm")
                    .setParameter("numeroUGAdm", numeroUGAdm).getSingleResult();
            existeUgAdm = true;
        } catch (NoResultException e) {
            existeUgAdm = false;
        }
        return existeUgAdm;
    }

    private boolean existeCodigoUgAdm(String numeroUGAdm, EntityManager em) {
        // Same test as existeUgAdm, but against Login's database and restricted to the current
        // unit's code. A number listed only under another unit therefore counts as absent.
        boolean existeUgAdm = false;
        try {
            em.createQuery("From CodigoUGestoraAdm"
                    + " where numeroUGAdm = :numeroUGAdm and "
                    + " codigoUnidadeGestora.codigoUG = :codigoUG")
                    .setParameter("numeroUGAdm", numeroUGAdm)
                    .setParameter("codigoUG", unidadeGestora.getCodigoUG()).getSingleResult();
            existeUgAdm = true;
        } catch (NoResultException e) {
            existeUgAdm = false;
        }
        return existeUgAdm;
    }

    private void verificaAtualizacaoBanco() {
        // The whole upgrade runs in one transaction on this unit's database. The version row is
        // read or created, the steps run, and the new number is stored only by the commit at the
        // end.
        EntityManager em = entityManagerFactory.createEntityManager();
        em.getTransaction().begin();
        try {
            VersaoBanco versaoBanco = null;
            // If several version rows exist, only the first one returned is read and updated.
            List lista = em.createQuery("FROM VersaoBanco").getResultList();
            // An empty table means a fresh install: a 1.0 row is created so that every step below
            // runs. On failure the rollback discards that new row as well.
            if (lista.size() > 0) {
                versaoBanco = (VersaoBanco) lista.get(0);
            } else {
                versaoBanco = new VersaoBanco();
                versaoBanco.setNumero("1.0");
                versaoBanco.setDescricao("Instalação do Sistema.");
                em.persist(versaoBanco);
            }
            // The schema steps open their own connection through ManipulaBD rather than using this
            // EntityManager. Each one logs its own errors and rethrows them, so a failed step rolls
            // the number back and runs again at the next login.
            if (versaoBanco.getNumero().equals("1.0")) {
                removeConstraintItemLancamentoContabil();
                versaoBanco.setNumero("1.1");
            }
            // The 1.1 branch runs the 1.2 and 1.3 steps together and jumps straight to 1.3. So the
            // 1.2 branch below is entered only when 1.2 was the stored value.
            if (versaoBanco.getNumero().equals("1.1")) {
                atualizaSistemaVersao1_2();
                atualizaSistemaVersao1_3();
                versaoBanco.setNumero("1.3");
            }
            if (versaoBanco.getNumero().equals("1.2")) {
                atualizaSistemaVersao1_3();
                versaoBanco.setNumero("1.3");
            }
            // These are plain if statements, not else-if, so one call climbs several versions.
            // Traced from 1.0, the number becomes 1.1, 1.3, 1.4, 1.5, 1.6 and 1.7. A stored value
            // outside the tested ones, such as 1.7, skips every branch.
            if (versaoBanco.getNumero().equals("1.3")) {
                atualizaSistemaVersao1_4();
                versaoBanco.setNumero("1.4");
            }
            if (versaoBanco.getNumero().equals("1.4")) {
                atualizaSistemaVersao1_5();
                versaoBanco.setNumero("1.5");
            }
            if (versaoBanco.getNumero().equals("1.5")) {
                atualizaSistemaVersao1_6();
                versaoBanco.setNumero("1.6");
            }
            if (versaoBanco.getNumero().equals("1.6")) {
                atualizaSistemaVersao1_7();
                versaoBanco.setNumero("1.7");
            }
        } catch (Exception e) {
            e.printStackTrace();
            em.getTransaction().rollback();
            em.close();
            return;
        }
        // Commits the new number on the managed VersaoBanco. No merge is needed because the entity
        // was either loaded or persisted through em.
        em.getTransaction().commit();
        em.close();
    }

    public void sair() {
        // The null parent centers the question on the screen. Answering No or closing the question
        // returns something other than YES_OPTION, so nothing changes.
        int confirma =
                JOptionPane.showConfirmDialog(
                null,
                "Deseja sair do sistema?",
                "Confirme a mensagem.",
                JOptionPane.YES_NO_OPTION);
        if (confirma == JOptionPane.YES_OPTION) {
            // Closes the unit's factory and the window before ending the process with status 0.
            entityManagerFactory.close();
            dispose();
            System.exit(0);
        }
    }

    private void removeUGAdministrativa(String codigoUGAdm) {
        PreparedStatement stm = null;
        ManipulaBD mBD = null;
        try {
            // Opens a separate connection using Login's credentials and the URL and driver from
            // the unit's Hibernate settings. The schema steps use the same source.
            mBD = new ManipulaBD(Login.configDB.getUsuario(), Login.configDB.getSenha(),
                    Login.configDB.getParametrosBancoUG().get("hibernate.connection.url"),
                    Login.configDB.getParametrosBancoUG().get("hibernate.connection.driver_class"));
            // The number is bound as a parameter. Every row with that nu_CodUGestoraAdm is
            // deleted, whatever unit it belongs to.
            stm = mBD.getConnection().prepareStatement(
                    "DELETE FROM tce.UGestoraAdm WHERE nu_CodUGestoraAdm = ?");

            stm.setString(1, codigoUGAdm);
            stm.executeUpdate();
            mBD.desconecta();
        } catch (SQLException ex) {
            // Failures are logged and not rethrown, so atualizaUGsAdministrativasBDPrincipal moves
            // on to the next number.
            Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closes again in finally. Any error here is discarded, including one caused by stm or
            // mBD still being null after an early failure.
            try {
                stm.close();
                mBD.desconecta();
            } catch (SQLException ex) {
            } catch (Exception ex) {
            }
        }
    }

    private void atualizaClasseExportacao() {
        EntityManager em = entityManagerFactory.createEntityManager();
        // Makes sure a ClasseExportacao row named VersaoBanco with indicator S exists. When one is
        // already present nothing is written, so repeated logins add no duplicates.
        List lista = em.createQuery("FROM ClasseExportacao where nomeClasse = 'VersaoBanco'").getResultList();
        if (lista.isEmpty()) {
            try {
                em.getTransaction().begin();
                ClasseExportacao classeExportacao = new ClasseExportacao();
                classeExportacao.setIndicadorExportacao("S");
                classeExportacao.setNomeClasse("VersaoBanco");
                em.persist(classeExportacao);
                em.getTransaction().commit();
                em.close();
            } catch (Exception e) {
                e.printStackTrace();
                em.getTransaction().rollback();
            }
        }
    }

    private void atualizaVersao1_1() {
        // Performs the same constraint removal as the 1.0 step of verificaAtualizacaoBanco.
        removeConstraintItemLancamentoContabil();
    }

    private void atualizaSistemaVersao1_2() {
    }

    private void atualizaSistemaVersao1_3() {
    }

    private void atualizaSistemaVersao1_4() {
    }

    private void atualizaSistemaVersao1_5() {
    }

    private void atualizaSistemaVersao1_6() {
    }

    private void atualizaSistemaVersao1_7() {
        ManipulaBD mBD = null;
        try {
            // Connects with Login's credentials and the unit's Hibernate URL and driver, the same
            // source removeUGAdministrativa uses.
            mBD = new ManipulaBD(Login.configDB.getUsuario(), Login.configDB.getSenha(),
                    Login.configDB.getParametrosBancoUG().get("hibernate.connection.url"),
                    Login.configDB.getParametrosBancoUG().get("hibernate.connection.driver_class"));
            // Looks up a unique constraint, which Derby marks as type U, on LANCAMENTOCONTABIL
            // through Derby's system catalogs. Only the first one found is dropped; when none
            // exists the drop is skipped and only the ADD below runs.
            mBD.consulta("select constraintname "
                    + "from sys.SYSCONSTRAINTS "
                    + "where tableid = (select TABLEID from sys.SYSTABLES where tablename = 'LANCAMENTOCONTABIL') and "
                    + "type = 'U' ");
            if (mBD.getRs().next()) {
                String constraintname = mBD.getRs().getString("constraintname");
                // The constraint name comes from the catalog and is concatenated into the
                // statement, because identifiers cannot be bound as statement parameters.
                mBD.executeUpdate("ALTER TABLE TCE.LANCAMENTOCONTABIL DROP CONSTRAINT " + constraintname);
            }

            // The ADD fails if NU_NUMEROLANCAMENTO already holds duplicate values. It also fails
            // if NUMERO_UNIQUE already exists. Either error stops the upgrade at 1.6.
            mBD.executeUpdate("ALTER TABLE TCE.LANCAMENTOCONTABIL "
                    + "ADD CONSTRAINT NUMERO_UNIQUE UNIQUE (NU_NUMEROLANCAMENTO)");

        } catch (Exception ex) {
            Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
            // Wrapped in an unchecked exception because the method declares none. The caller's
            // single catch then handles it like any other step failure.
            throw new IllegalStateException(ex);
        } finally {
            try {
                // Runs whether the updates succeeded or not. A null mBD after a failed connect
                // only raises an exception, which is ignored here.
                mBD.desconecta();
            } catch (SQLException ex) {
            } catch (Exception ex) {
            }
        }
    }

    private void removeConstraintItemLancamentoContabil() {
        ManipulaBD mBD = null;
        try {
            // Drops at most one unique constraint on ITEMLANCAMENTOCONTABIL, the first the catalog
            // returns. When the table has none, nothing changes and the step still counts as done,
            // so the caller advances the version to 1.1.
            mBD = new ManipulaBD(Login.configDB.getUsuario(), Login.configDB.getSenha(),
                    Login.configDB.getParametrosBancoUG().get("hibernate.connection.url"),
                    Login.configDB.getParametrosBancoUG().get("hibernate.connection.driver_class"));
            mBD.consulta("select constraintname "
                    + "from sys.SYSCONSTRAINTS "
                    + "where tableid = (select TABLEID from sys.SYSTABLES where tablename = 'ITEMLANCAMENTOCONTABIL') and "
                    + "type = 'U' ");
            if (mBD.getRs().next()) {
                String constraintname = mBD.getRs().getString("constraintname");
                mBD.executeUpdate("ALTER TABLE TCE.ITEMLANCAMENTOCONTABIL DROP CONSTRAINT " + constraintname);
            }
        } catch (Exception ex) {
            Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
            // Rethrown unchecked so the 1.0 step in verificaAtualizacaoBanco fails instead of
            // recording 1.1.
            throw new IllegalStateException(ex);
        } finally {
            try {
                // Always attempted, even after a failed connect. Any error it raises, including
                // one from a null mBD, is discarded.
                mBD.desconecta();
            } catch (SQLException ex) {
            } catch (Exception ex) {
            }
        }
    }
}
