/*
 * Test helpers that log in through Login, find Swing windows and components, and read or write the
 * test databases with short-lived EntityManagers. Windows and the static factories of Login and
 * Principal outlive each call, so the lookups filter on displayable windows.
 */
package br.gov.pe.tce.sagres;

import static org.junit.Assert.assertNull;

import br.gov.pe.tce.sagres.entity.v2013.CodigoUGestoraAdm;
import br.gov.pe.tce.sagres.entity.v2013.UnidadeGestora;
import br.gov.pe.tce.sagres.gui.Login;
import br.gov.pe.tce.sagres.gui.Principal;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * Logs in as the README's start does, on the test databases (derby.system.home set by the pom).
 */
public final class Ambiente {

    private Ambiente() {
    }

    public static Principal entra(String codigoUG, String mes, String ano) {
        Login login = new Login();
        login.conecta();
        // Login.entra returns null on a successful entry, as the tests rely on; any message fails
        // the test here.
        assertNull(login.entra("teste", codigoUG, mes, ano));
        return principalAberto();
    }

    /** The main window opened last. */
    public static Principal principalAberto() {
        Principal principal = null;
        // Disposed frames stay in Frame.getFrames, hence the isDisplayable check. Among several
        // displayable frames the last in the array wins, and null comes back if none is open.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof Principal && frame.isDisplayable()) {
                principal = (Principal) frame;
            }
        }
        return principal;
    }

    /** Registers, in the main database, the administrative UGs of a UG. */
    public static void registraUGsAdm(String codigoUG, String... numeros) {
        UnidadeGestora ug = new UnidadeGestora();
        ug.setCodigoUG(codigoUG);
        // Writes to the main database through Login.entityManagerFactory, so that factory must
        // exist first; the calling test runs Login.conecta before this.
        persiste(Login.entityManagerFactory, ug);
        for (String numero : numeros) {
            CodigoUGestoraAdm codigo = new CodigoUGestoraAdm();
            codigo.setNumeroUGAdm(numero);
            codigo.setDescricao("UG administrativa " + numero);
            codigo.setStatus("A");
            codigo.setCodigoUnidadeGestora(ug);
            persiste(Login.entityManagerFactory, codigo);
        }
    }

    /**
     * Commits each entity in its own transaction and returns the same instance, detached once em
     * closes.
     */
    public static <T> T persiste(EntityManagerFactory emf, T entidade) {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        em.persist(entidade);
        em.getTransaction().commit();
        em.close();
        return entidade;
    }

    /**
     * Uses Principal's UG factory, so a login must already have happened; the query must return a
     * single Long, as a count does.
     */
    public static long conta(String jpql) {
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        try {
            return (Long) em.createQuery(jpql).getSingleResult();
        } finally {
            em.close();
        }
    }

    /** Every component of a type inside a window, in layout order. */
    public static <T extends Component> List<T> componentes(Container container, Class<T> tipo) {
        // Depth first: a matching container is listed before its children, which are searched as
        // well.
        List<T> encontrados = new ArrayList<T>();
        for (Component componente : container.getComponents()) {
            if (tipo.isInstance(componente)) {
                encontrados.add(tipo.cast(componente));
            }
            if (componente instanceof Container) {
                encontrados.addAll(componentes((Container) componente, tipo));
            }
        }
        return encontrados;
    }
}
