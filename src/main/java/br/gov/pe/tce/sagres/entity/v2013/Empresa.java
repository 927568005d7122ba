/*
 * Maps each row of TCE.EMPRESAS to a JPA entity with an identity id, a required UnidadeGestoraAdm
 * link, an Integer code numero and a description of at most 30 characters. It declares three JPQL
 * named queries: two list every row ordered by numero or by id, and one counts the rows that have
 * a given numero. getNamedQuery is the MyQuery hook that binds that counting query from the entity
 * passed in. EmpresaView reuses the same query by name.
 */
package br.gov.pe.tce.sagres.entity.v2013;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.validator.constraints.Length;

/**
 * The unique constraint on NU_CODIGOEMPRESA covers the same column that the counting query filters
 * on, numero.
 */
@Entity
@Table(schema = "TCE", name = "EMPRESAS", uniqueConstraints = { @UniqueConstraint(columnNames = "NU_CODIGOEMPRESA") })
@NamedQueries({
        @NamedQuery(name = "Empresa.orderByNumero", query = "select e from Empresa e order by numero "),
        @NamedQuery(name = "Empresa.orderById", query = "select e from Empresa e order by id "),
        @NamedQuery(name = "Empresa.naoDeveExistir", query = "select count(*) from Empresa obj where obj.numero = :numero") })
public class Empresa extends EntityTCE implements MyQuery {

    public Empresa() {
        super();
    }

    @Override
    public Query getNamedQuery(Object obj, EntityManager em) {

        // Reads numero from the argument, not from this instance. The cast throws
        // ClassCastException for any object that is not an Empresa.
        Empresa empresa = (Empresa) obj;
        Query query;

        // The query is only built and bound here and is returned without being run. A count of 0
        // means no stored row has that numero.
        query = em.createNamedQuery("Empresa.naoDeveExistir");
        query.setParameter("numero", empresa.getNumero());

        return query;

    }

    @Id
    @Column(name = "ID_CODIGOEMPRESA", nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Short id;

    // Eager, so loading an Empresa also loads its UnidadeGestoraAdm. The join column is NOT NULL,
    // and @NotNull rejects a missing value during validation.
    @ManyToOne(targetEntity = UnidadeGestoraAdm.class, fetch = FetchType.EAGER)
    @NotNull(message = "A unidade gestora administrativa deve ser preenchida.")
    @ForeignKey(name = "FK_EMPRESA_UNIDADEGESTORA")
    @JoinColumn(name = "ID_UGESTORAADM", referencedColumnName = "ID_UGESTORAADM", nullable = false)
    private UnidadeGestoraAdm ugAdm;

    @Column(name = "NU_CODIGOEMPRESA", nullable = false)
    @NotNull(message = "O código da empresa é obrigatório.")
    private Integer numero;

    @Column(name = "DE_DESCRICAOEMPRESA", nullable = false)
    @NotNull(message = "A descrição da empresa é de preenchimento obrigatório.")
    @Length(max = 30, message = "O tamanho máximo da descrição é: trinta caracteres.")
    private String descricao;

    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Short getId() {
        return id;
    }

    public void setId(Short id) {
        this.id = id;
    }

    public UnidadeGestoraAdm getUgAdm() {
        return ugAdm;
    }

    public void setUgAdm(UnidadeGestoraAdm ugAdm) {
        this.ugAdm = ugAdm;
    }

}
