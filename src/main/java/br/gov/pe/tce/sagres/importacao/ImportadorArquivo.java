/*
 * Imports a fixed-width text file into one entity class. Each line becomes a new instance whose
 * annotated fields are cut from column ranges, built through a String constructor, or resolved to
 * existing rows by a Criteria query. importa runs every line through importaLinha inside one
 * transaction and commits once the whole file is read. A line is persisted only if parsing, Bean
 * Validation and the MyQuery duplicate check all pass. Counters, errors and Somar totals
 * accumulate across calls.
 */
package br.gov.pe.tce.sagres.importacao;

import br.gov.pe.tce.sagres.entity.v2013.EntityTCE;
import br.gov.pe.tce.sagres.entity.v2013.MyQuery;
import br.gov.pe.tce.sagres.entity.v2013.UnidadeGestora;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * Reads a fixed-width file into the entity class whose fields carry the layout annotations. Every
 * good line is persisted in one transaction; a line with any error stores nothing and each of its
 * errors is kept, prefixed by montaIdentificadorRegistro of the line.
 */
public class ImportadorArquivo {

    private final EntityManager em;
    private final Class<? extends EntityTCE> classe;
    private final Field[] campos;
    private final UnidadeGestora unidadeGestora;
    private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
    private int linhasLidas;
    private int linhasImportadas;
    private final List<String> erros = new ArrayList<String>();
    private final Map<String, BigDecimal> totais = new LinkedHashMap<String, BigDecimal>();

    public ImportadorArquivo(EntityManager em, Class<? extends EntityTCE> classe, UnidadeGestora unidadeGestora) {
        this.em = em;
        this.classe = classe;
        // getDeclaredFields sees only the class's own fields, so annotations on fields of a
        // superclass are not read.
        campos = classe.getDeclaredFields();
        AccessibleObject.setAccessible(campos, true);
        this.unidadeGestora = unidadeGestora;
    }

    /**
     * A bad line is skipped without ending the run. Any exception thrown out of importaLinha or
     * the reader skips the commit, and the finally rolls back, so nothing from the file is stored.
     */
    public void importa(File arquivo) throws IOException, ReflectiveOperationException {
        BufferedReader leitor = new BufferedReader(new InputStreamReader(new FileInputStream(arquivo), "UTF-8"));
        em.getTransaction().begin();
        try {
            String linha;
            while ((linha = leitor.readLine()) != null) {
                linhasLidas++;
                importaLinha(linha);
            }
            em.getTransaction().commit();
        } finally {
            leitor.close();
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
        }
    }

    private void importaLinha(String linha) throws ReflectiveOperationException {
        EntityTCE registro = classe.newInstance();
        List<String> errosLinha = new ArrayList<String>();
        Map<Class<?>, Object> encontrados = new HashMap<Class<?>, Object>();
        // A field is handled by the first of AtributoSimples, AtributoChave and MapeamentoDireto
        // that it carries. An IllegalArgumentException from parsing, or from Field.set with a
        // value of the wrong type, is kept for the line and the next field is tried, so one line
        // can report several errors.
        for (Field campo : campos) {
            AtributoSimples simples = campo.getAnnotation(AtributoSimples.class);
            AtributoChave chave = campo.getAnnotation(AtributoChave.class);
            MapeamentoDireto direto = campo.getAnnotation(MapeamentoDireto.class);
            try {
                if (simples != null) {
                    String texto = texto(linha, simples.inicio(), simples.fim(), simples.nomeCampo());
                    campo.set(registro, converte(texto, campo.getType(), simples.nomeCampo()));
                } else if (chave != null) {
                    String texto = texto(linha, chave.inicio(), chave.fim(), chave.nomeCampo());
                    Object valor = converte(texto, campo.getType(), chave.nomeCampo());
                    campo.set(registro, valor);
                    // Keyed by target class, so a later key field with the same classeAlvo
                    // replaces the earlier row. The key's own value is already set even when the
                    // lookup fails.
                    encontrados.put(chave.classeAlvo(),
                            busca(chave.classeAlvo(), chave.mapeamento(), valor, chave.nomeCampo(), texto));
                } else if (direto != null) {
                    String texto = texto(linha, direto.inicio(), direto.fim(), direto.nomeCampo());
                    Object valor = converte(texto, direto.typeParametroMapeamento(), direto.nomeCampo());
                    campo.set(registro, busca(direto.classeAlvo(), direto.mapeamento(), valor, direto.nomeCampo(), texto));
                }
            } catch (IllegalArgumentException e) {
                errosLinha.add(e.getMessage());
            }
        }
        // A second pass is needed because getDeclaredFields returns fields in no set order, so an
        // indirect field may come before the key field that finds its row. The lookup uses the
        // field's exact type; with no matching key, the field is set to null.
        for (Field campo : campos) {
            if (campo.isAnnotationPresent(MapeamentoIndireto.class)) {
                campo.set(registro, encontrados.get(campo.getType()));
            }
        }
        defineCampo(registro, "anoReferencia", unidadeGestora.getAnoReferencia());
        defineCampo(registro, "mesReferencia", unidadeGestora.getMesReferencia());

        // Validation runs only on a fully parsed line, so a line with parse errors reports just
        // those.
        if (errosLinha.isEmpty()) {
            for (ConstraintViolation<EntityTCE> violacao : validator.validate(registro)) {
                errosLinha.add(violacao.getMessage());
            }
        }
        if (errosLinha.isEmpty() && registro instanceof MyQuery
                && ((Number) ((MyQuery) registro).getNamedQuery(registro, em).getSingleResult()).longValue() > 0) {
            errosLinha.add("Registro já cadastrado.");
        }
        if (!errosLinha.isEmpty()) {
            for (String erro : errosLinha) {
                erros.add(registro.montaIdentificadorRegistro(linha) + ": " + erro);
            }
            return;
        }
        em.persist(registro);
        linhasImportadas++;
        // A Somar field must also carry AtributoSimples, which names its total, and must hold a
        // BigDecimal. For two lines with 10.50 and 2.25 in field valor, totais holds valor=12.75.
        for (Field campo : campos) {
            if (campo.isAnnotationPresent(Somar.class)) {
                String nome = campo.getAnnotation(AtributoSimples.class).nomeCampo();
                BigDecimal total = totais.containsKey(nome) ? totais.get(nome) : BigDecimal.ZERO;
                totais.put(nome, total.add((BigDecimal) campo.get(registro)));
            }
        }
    }

    /**
     * Columns are 1-based and inclusive: inicio 3 and fim 5 on ABCDEFG give CDE, with surrounding
     * spaces trimmed.
     */
    private String texto(String linha, int inicio, int fim, String nomeCampo) {
        if (linha.length() < fim) {
            throw new IllegalArgumentException("Linha menor que a posição final do campo " + nomeCampo + ".");
        }
        return linha.substring(inicio - 1, fim).trim();
    }

    // Every type the layouts use (String, Short, Integer, Long, BigDecimal) has a String constructor.
    private Object converte(String texto, Class<?> tipo, String nomeCampo) {
        // A blank column yields null rather than an error; the entity's constraints decide whether
        // null is allowed.
        if (texto.isEmpty()) {
            return null;
        }
        try {
            // A text such as 12a for an Integer makes the constructor throw, which reflection
            // wraps in InvocationTargetException; it is reported as an invalid value, as is a type
            // with no String constructor.
            return tipo.getConstructor(String.class).newInstance(texto);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Valor inválido no campo " + nomeCampo + ": [" + texto + "]");
        }
    }

    /**
     * Returns the first match in whatever order the query yields, since no ordering is given. A
     * null value from a blank column fails the same way as a value with no match: nomeCampo Conta
     * with text 123 gives Conta não cadastrado: [123].
     */
    private <T> T busca(Class<T> classeAlvo, String mapeamento, Object valor, String nomeCampo, String texto) {
        if (valor != null) {
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<T> consulta = cb.createQuery(classeAlvo);
            Root<T> raiz = consulta.from(classeAlvo);
            consulta.select(raiz).where(cb.equal(raiz.get(mapeamento), valor));
            List<T> lista = em.createQuery(consulta).getResultList();
            if (!lista.isEmpty()) {
                return lista.get(0);
            }
        }
        throw new IllegalArgumentException(nomeCampo + " não cadastrado: [" + texto + "]");
    }

    private void defineCampo(EntityTCE registro, String nome, Object valor) throws IllegalAccessException {
        try {
            Field campo = classe.getDeclaredField(nome);
            campo.setAccessible(true);
            campo.set(registro, valor);
        } catch (NoSuchFieldException e) {
            // The class has no such field to fill from the competência.
        }
    }

    public int getLinhasLidas() {
        return linhasLidas;
    }

    public int getLinhasImportadas() {
        return linhasImportadas;
    }

    /**
     * Returns the list itself, not a copy; getTotais likewise returns the map itself.
     */
    public List<String> getErros() {
        return erros;
    }

    public Map<String, BigDecimal> getTotais() {
        return totais;
    }
}
