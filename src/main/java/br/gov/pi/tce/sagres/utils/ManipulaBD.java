package br.gov.pi.tce.sagres.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A plain JDBC connection in auto-commit mode. consulta keeps its ResultSet for getRs until the
 * next consulta or desconecta.
 */
public class ManipulaBD {

    private final Connection connection;
    private Statement statement;
    private ResultSet rs;

    public ManipulaBD(String usuario, String senha, String url, String driver)
            throws ClassNotFoundException, SQLException {
        Class.forName(driver);
        connection = DriverManager.getConnection(url, usuario, senha);
    }

    public Connection getConnection() {
        return connection;
    }

    public ResultSet consulta(String sql) throws SQLException {
        fechaConsulta();
        statement = connection.createStatement();
        rs = statement.executeQuery(sql);
        return rs;
    }

    public ResultSet getRs() {
        return rs;
    }

    public int executeUpdate(String sql) throws SQLException {
        Statement stm = connection.createStatement();
        try {
            return stm.executeUpdate(sql);
        } finally {
            stm.close();
        }
    }

    // Closing what is already closed does nothing, so this may be called twice.
    public void desconecta() throws SQLException {
        fechaConsulta();
        connection.close();
    }

    private void fechaConsulta() throws SQLException {
        if (rs != null) {
            rs.close();
        }
        if (statement != null) {
            statement.close();
        }
    }
}
