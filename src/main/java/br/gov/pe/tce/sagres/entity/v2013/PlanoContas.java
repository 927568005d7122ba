/*
 * JPA entity for table TCE.PLANOCONTAS, mapping a generated id and the reduced account code.
 */
package br.gov.pe.tce.sagres.entity.v2013;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(schema = "TCE", name = "PLANOCONTAS")
public class PlanoContas extends EntityTCE {

    public PlanoContas() {
        super();
    }

    @Id
    @Column(name = "ID_PLANOCONTAS", nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Integer rather than int, so an empty NU_CODIGOREDUZIDO reads back as null instead of 0.
     */
    @Column(name = "NU_CODIGOREDUZIDO")
    private Integer codigoReduzido;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCodigoReduzido() {
        return codigoReduzido;
    }

    public void setCodigoReduzido(Integer codigoReduzido) {
        this.codigoReduzido = codigoReduzido;
    }

}
