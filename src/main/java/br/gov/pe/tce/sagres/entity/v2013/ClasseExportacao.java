/*
 * JPA entity for table TCE.CLASSEEXPORTACAO, with one row per entity class the export may write.
 * OpeExportacao reads the rows and resolves each nomeClasse with Class.forName.
 */
package br.gov.pe.tce.sagres.entity.v2013;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Names an entity class (simple name) whose rows the export writes when indicadorExportacao is "S".
 */
@Entity
@Table(schema = "TCE", name = "CLASSEEXPORTACAO")
public class ClasseExportacao extends EntityTCE {

    /**
     * JPA needs a no-argument constructor to build rows it loads.
     */
    public ClasseExportacao() {
        super();
    }

    /**
     * The database's identity column fills this on insert, so new objects keep it null until then.
     */
    @Id
    @Column(name = "ID_CLASSEEXPORTACAO", nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Must be a simple class name in this package, e.g. "PlanoContas", because the export adds the
     * package prefix; any other value makes Class.forName fail and stops that export.
     */
    @Column(name = "NM_NOMECLASSE", nullable = false)
    private String nomeClasse;

    /**
     * One character; only the exact value "S" is exported, so "s", "N" or null leave the class
     * out.
     */
    @Column(name = "TP_INDICADOREXPORTACAO", length = 1)
    private String indicadorExportacao;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNomeClasse() {
        return nomeClasse;
    }

    public void setNomeClasse(String nomeClasse) {
        this.nomeClasse = nomeClasse;
    }

    public String getIndicadorExportacao() {
        return indicadorExportacao;
    }

    public void setIndicadorExportacao(String indicadorExportacao) {
        this.indicadorExportacao = indicadorExportacao;
    }

}
