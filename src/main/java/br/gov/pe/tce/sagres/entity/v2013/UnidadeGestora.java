/*
 * JPA entity for table TCE.UNIDADEGESTORA. Login.entra looks a row up by codigoUG, creates it on
 * the first login and writes the competência into it. CadCadastroGeral later edits its descricao,
 * both in the database and in the copy held by Principal.
 */
package br.gov.pe.tce.sagres.entity.v2013;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The UG that logs in. mesReferencia and anoReferencia hold the competência of its last login.
 */
@Entity
@Table(schema = "TCE", name = "UNIDADEGESTORA")
public class UnidadeGestora extends EntityTCE {

    public UnidadeGestora() {
        super();
    }

    @Id
    @Column(name = "ID_UNIDADEGESTORA", nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Login saves and searches this trimmed with an exact match, so " 123 " and "123" find the
     * same row.
     */
    @Column(name = "NU_CODIGOUG", nullable = false)
    private String codigoUG;

    /**
     * Null for a UG created at login until CadCadastroGeral saves a name.
     */
    @Column(name = "DE_DESCRICAO")
    private String descricao;

    /**
     * Set from Short.valueOf in Login with no range check, so a typed 13 or 0 is stored as given.
     */
    @Column(name = "DT_MESREFERENCIA")
    private Short mesReferencia;

    /**
     * Same as the month: the year typed, e.g. 2013, is stored without validation.
     */
    @Column(name = "DT_ANOREFERENCIA")
    private Short anoReferencia;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCodigoUG() {
        return codigoUG;
    }

    public void setCodigoUG(String codigoUG) {
        this.codigoUG = codigoUG;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Short getMesReferencia() {
        return mesReferencia;
    }

    public void setMesReferencia(Short mesReferencia) {
        this.mesReferencia = mesReferencia;
    }

    public Short getAnoReferencia() {
        return anoReferencia;
    }

    public void setAnoReferencia(Short anoReferencia) {
        this.anoReferencia = anoReferencia;
    }

}
