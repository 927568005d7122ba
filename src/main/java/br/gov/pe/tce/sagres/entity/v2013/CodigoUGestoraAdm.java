/*
 * JPA entity for table TCE.CODIGOUGESTORAADM. Each row ties an administrative UG number,
 * description and status to one UnidadeGestora through the ID_UNIDADEGESTORA foreign key.
 * UnidadeGestoraAdm has the same columns in the UG database.
 */
package br.gov.pe.tce.sagres.entity.v2013;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Administrative UGs registered for each UG in the main (Login) database.
 */
@Entity
@Table(schema = "TCE", name = "CODIGOUGESTORAADM")
public class CodigoUGestoraAdm extends EntityTCE {

    public CodigoUGestoraAdm() {
        super();
    }

    @Id
    @Column(name = "ID_CODIGOUGESTORAADM", nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Stored as text and required, so leading zeros in the number are kept.
     */
    @Column(name = "NU_CODUGESTORAADM", nullable = false)
    private String numeroUGAdm;

    @Column(name = "DE_DESCRICAO")
    private String descricao;

    /**
     * Free text: no values are checked by this mapping.
     */
    @Column(name = "TP_STATUS")
    private String status;

    /**
     * Many rows can share one UnidadeGestora. ManyToOne fetches eagerly by JPA default, so loading
     * a row also loads its UG.
     */
    @ManyToOne
    @JoinColumn(name = "ID_UNIDADEGESTORA", referencedColumnName = "ID_UNIDADEGESTORA")
    private UnidadeGestora codigoUnidadeGestora;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumeroUGAdm() {
        return numeroUGAdm;
    }

    public void setNumeroUGAdm(String numeroUGAdm) {
        this.numeroUGAdm = numeroUGAdm;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the UnidadeGestora entity the foreign key points to, not a code.
     */
    public UnidadeGestora getCodigoUnidadeGestora() {
        return codigoUnidadeGestora;
    }

    /**
     * Copying to UnidadeGestoraAdm must pair this link with setUnidadeGestora there.
     */
    public void setCodigoUnidadeGestora(UnidadeGestora codigoUnidadeGestora) {
        this.codigoUnidadeGestora = codigoUnidadeGestora;
    }

}
