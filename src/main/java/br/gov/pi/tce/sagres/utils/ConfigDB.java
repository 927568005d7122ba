/*
 * Reads database settings from a properties file and turns the URL of either database into the
 * Hibernate connection properties.
 */
package br.gov.pi.tce.sagres.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The database settings, read from a properties file: user, password, driver and the URLs of the
 * main (Login) database and of the UG database.
 */
public class ConfigDB {

    public static final String DRIVER_EMBUTIDO = "org.apache.derby.jdbc.EmbeddedDriver";
    private final Properties propriedades = new Properties();

    public ConfigDB(String arquivo) throws IOException {
        // Read as UTF-8 through a Reader, so the file is not limited to the ISO-8859-1 that
        // Properties.load(InputStream) assumes.
        Reader leitor = new InputStreamReader(new FileInputStream(arquivo), "UTF-8");
        try {
            propriedades.load(leitor);
        } finally {
            leitor.close();
        }
    }

    /**
     * This getter and the others return null when their key is missing from the file.
     */
    public String getUsuario() {
        return propriedades.getProperty("bd.usuario");
    }

    public String getSenha() {
        return propriedades.getProperty("bd.senha");
    }

    public String getDriver() {
        return propriedades.getProperty("bd.driver");
    }

    public boolean isBancoEmbutido() {
        // An exact, case-sensitive match on the class name; a missing bd.driver gives false.
        return DRIVER_EMBUTIDO.equals(getDriver());
    }

    public Map<String, String> getParametrosBancoPrincipal() {
        return parametros(propriedades.getProperty("bd.url.principal"));
    }

    public Map<String, String> getParametrosBancoUG() {
        return parametros(propriedades.getProperty("bd.url.ug"));
    }

    // Handed as is to Persistence.createEntityManagerFactory.
    private Map<String, String> parametros(String url) {
        // A new map on each call; missing keys become null values, which HashMap allows.
        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("hibernate.connection.url", url);
        parametros.put("hibernate.connection.driver_class", getDriver());
        parametros.put("hibernate.connection.username", getUsuario());
        parametros.put("hibernate.connection.password", getSenha());
        return parametros;
    }
}
