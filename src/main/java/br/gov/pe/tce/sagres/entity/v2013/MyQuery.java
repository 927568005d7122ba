package br.gov.pe.tce.sagres.entity.v2013;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * The import runs this count before each persist and rejects the row when it is above zero.
 */
public interface MyQuery {

    Query getNamedQuery(Object obj, EntityManager em);
}
