package br.gov.pi.tce.sagres.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Fills a report in the caller's thread, so that its errors reach the caller, and shows it in the
 * JasperReports viewer when the thread runs.
 */
public class ExibeRelThread extends Thread {

    private JasperPrint jasperPrint;

    public ExibeRelThread(String nome) {
        super(nome);
    }

    public JasperPrint exibeRelatorioTabelas(String caminho, Map parametros, String url, String driver,
            String usuario, String senha) throws ClassNotFoundException, SQLException, JRException {
        Class.forName(driver);
        Connection conexao = DriverManager.getConnection(url, usuario, senha);
        try {
            JasperReport relatorio = JasperCompileManager.compileReport(caminho + ".jrxml");
            jasperPrint = JasperFillManager.fillReport(relatorio, parametros, conexao);
        } finally {
            conexao.close();
        }
        return jasperPrint;
    }

    @Override
    public void run() {
        // false: closing the viewer does not end the program.
        JasperViewer.viewReport(jasperPrint, false);
    }
}
