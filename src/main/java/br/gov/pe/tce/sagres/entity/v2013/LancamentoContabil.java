/*
 * JPA entity for table TCE.LANCAMENTOCONTABIL, mapping a generated id and the entry number as
 * text.
 */
package br.gov.pe.tce.sagres.entity.v2013;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The 1.7 schema step puts the unique constraint NUMERO_UNIQUE on NU_NUMEROLANCAMENTO.
 */
@Entity
@Table(schema = "TCE", name = "LANCAMENTOCONTABIL")
public class LancamentoContabil extends EntityTCE {

    public LancamentoContabil() {
        super();
    }

    @Id
    @Column(name = "ID_LANCAMENTOCONTABIL", nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Nullable in the mapping. Uniqueness comes only from the database constraint, so a duplicate
     * is refused at insert time, not by the setter.
     */
    @Column(name = "NU_NUMEROLANCAMENTO")
    private String numeroLancamento;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumeroLancamento() {
        return numeroLancamento;
    }

    public void setNumeroLancamento(String numeroLancamento) {
        this.numeroLancamento = numeroLancamento;
    }

}
