/*
 * JPA entity for table TCE.VERSAOBANCO, mapping a generated id, the version number as required
 * text and an optional description.
 */
package br.gov.pe.tce.sagres.entity.v2013;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The single row holding the schema version of the UG database.
 */
@Entity
@Table(schema = "TCE", name = "VERSAOBANCO")
public class VersaoBanco extends EntityTCE {

    public VersaoBanco() {
        super();
    }

    @Id
    @Column(name = "ID_VERSAOBANCO", nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Text, e.g. "1.7", and non-null, so a version row cannot be inserted without a number.
     */
    @Column(name = "NU_NUMERO", nullable = false)
    private String numero;

    /**
     * Optional free text next to the number.
     */
    @Column(name = "DE_DESCRICAO")
    private String descricao;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

}
